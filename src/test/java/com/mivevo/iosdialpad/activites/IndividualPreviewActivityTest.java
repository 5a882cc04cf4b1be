/*
 * Robolectric tests for IndividualPreviewActivity, which previews and edits the theme assigned to
 * one contact. setUp registers the system providers, adds one contact with NUMBER and reports free
 * space for the data directory. open() stores a path under that number in the "VideoSave"
 * preferences and then launches the activity with the same path, number and name. The tests cover
 * a video theme being shown and removed, and a photo shown as a still background. They also check
 * that Change Theme hands the contact back with result code 902. The last test follows a picked
 * photo through cropping into PreviewSetActivity, where applying it writes the cropped file's path
 * back under the contact's number.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitra.icall.dialer.callscreen.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import testsupport.SystemProviders;

@RunWith(RobolectricTestRunner.class)
public class IndividualPreviewActivityTest {

    /**
     * NUMBER is both the contact's phone number and the key of its entry in the "VideoSave"
     * preferences.
     */
    private static final String NUMBER = "555-0101";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        SystemProviders.register();
        SystemProviders.addContact("Ann", false, NUMBER);
        // The stat arguments are 1000 total blocks, 500 free and 500 available, so any free-space
        // query on the data directory reports room rather than zero.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
    }

    private static void idle() {
        // Runs every task already queued on the paused main looper without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the Mine panel's tile builds for a contact with its own theme. */
    private IndividualPreviewActivity open(String path) {
        // commit() writes synchronously, so the theme entry is already stored when the activity is
        // created.
        app.getSharedPreferences("VideoSave", 0).edit().putString(NUMBER, path).commit();
        Intent intent = new Intent(app, IndividualPreviewActivity.class).putExtra("VideoPath", path)
                .putExtra("ContNumber", NUMBER).putExtra("ContName", "Ann");
        IndividualPreviewActivity a = Robolectric.buildActivity(IndividualPreviewActivity.class, intent).setup().get();
        idle();
        return a;
    }

    @Test
    public void contactThemeIsShownAndRemoved() {
        // A video path puts the preview in video mode. The test checks that the name, number,
        // video view and answer slider are all visible.
        IndividualPreviewActivity a = open(app.getFilesDir() + "/themes/l1.mp4");
        assertEquals("Ann", ((TextView) a.findViewById(R.id.nameTV)).getText().toString());
        assertEquals(NUMBER, ((TextView) a.findViewById(R.id.numberTV)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.videoWallpaper).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.slide_to_answer).getVisibility());

        a.findViewById(R.id.btnRemoveTheme).performClick();
        // The preference entry is checked straight after the click, before the clock moves, so
        // removal happens synchronously.
        assertFalse(app.getSharedPreferences("VideoSave", 0).contains(NUMBER));
        // The finish is only asserted after advancing the looper clock by two seconds, which
        // allows it to be posted with a delay of up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(a.isFinishing());
    }

    @Test
    public void photoThemeShowsAsStillBackground() throws Exception {
        File photo = new File(app.getFilesDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 9x16 JPEG is written so the activity has a decodable image at the path it is
            // given.
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        IndividualPreviewActivity a = open(photo.getAbsolutePath());
        // For a photo, the video view is hidden and the image is drawn into themeBG instead.
        assertEquals(View.GONE, a.findViewById(R.id.videoWallpaper).getVisibility());
        assertNotNull(((ImageView) a.findViewById(R.id.themeBG)).getDrawable());
    }

    @Test
    public void changeThemeHandsTheContactToTheGallery() {
        IndividualPreviewActivity a = open(app.getFilesDir() + "/themes/l1.mp4");
        a.findViewById(R.id.btnChangeTheme).performClick();
        // The most recently created dialog is the sheet opened by Change Theme.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.loutTheme).performClick();
        // Result code 902 plus the "ContactNumber" extra is how the contact is handed back to the
        // launching screen's gallery.
        assertEquals(902, shadowOf(a).getResultCode());
        assertEquals(NUMBER, shadowOf(a).getResultIntent().getStringExtra("ContactNumber"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void ownPhotoIsCroppedPreviewedAndAppliedToTheContact() throws Exception {
        File picture = new File(app.getCacheDir(), "pick.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 90x90 image is written to the cache directory, and Uri.fromFile turns it into the
            // file URI a gallery pick would return.
            Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Uri picked = Uri.fromFile(picture);
        IndividualPreviewActivity a = open(app.getFilesDir() + "/themes/l1.mp4");
        a.findViewById(R.id.btnChangeTheme).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.loutDiyPhoto).performClick();
        // getNextStartedActivityForResult also removes the intent from the shadow's queue, so the
        // next call at 230 sees the crop request.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // receiveResult delivers the pick result to the activity's onActivityResult under the
        // request code that intent was started with.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The crop request has to use the library's own request code, or the activity would not
        // treat the returned result as a crop.
        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The real CropImageActivity runs on the crop intent. Its result code and intent are then
        // delivered back to the preview activity, as the system would after cropping.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(android.R.id.button1).performClick();
        idle();
        shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewSetActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(preview.getBooleanExtra("custom", false));
        // With FLAG_ACTIVITY_FORWARD_RESULT, PreviewSetActivity's result goes to whoever launched
        // this activity. That matches the activity finishing as soon as the preview starts.
        assertNotEquals(0, preview.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        assertTrue(a.isFinishing());

        PreviewSetActivity set = Robolectric.buildActivity(PreviewSetActivity.class, preview).setup().get();
        idle();
        // The "custom" image preview hides the video layout.
        assertEquals(View.GONE, set.findViewById(R.id.videoLay).getVisibility());
        set.findViewById(R.id.btnSetForAll).performClick();
        // Applying the theme stores the cropped file's path under the contact's number. The next
        // line checks that the file at that path is non-empty.
        assertEquals(preview.getStringExtra("ImageCropPath"), app.getSharedPreferences("VideoSave", 0).getString(NUMBER, null));
        assertTrue(new File(preview.getStringExtra("ImageCropPath")).length() > 0);
    }
}
