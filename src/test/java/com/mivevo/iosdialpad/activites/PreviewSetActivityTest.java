/*
 * Tests the theme preview screen under Robolectric against a local CatalogueServer. The checks
 * cover downloading a video or photo theme into the app's private theme directory, previewing it,
 * and saving it either for everyone through Preference or per contact in the "VideoSave" shared
 * preferences. Each test builds the intent a gallery tile would send and opens the screen through
 * open(), which records its controller so tearDown can destroy it. preview() then polls until the
 * progress layout disappears, because the download runs on a real background thread and reports
 * back through the main looper. Dialog choices are clicked through ShadowDialog, and results of
 * started activities are handed back with receiveResult. Further tests cover the default-dialer
 * role, an already applied theme, a failed download, the report mail, torch blinking, player reset
 * and the back ad.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.CallerId.utils.Preference;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;

import catalogue.CatalogueServer;
import testsupport.AdOrder;
import testsupport.SystemProviders;

@RunWith(RobolectricTestRunner.class)
public class PreviewSetActivityTest {

    /**
     * One server serves every test in the class; it is started before the first test and stopped
     * after the last, so it must be static for the class-level hooks.
     */
    private static CatalogueServer server;
    /**
     * URL prefix of that server; intents and expected preference values are built from it, so they
     * match whatever port was picked.
     */
    private static String base;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of every activity a test opens; JUnit makes a new instance per test, so this
     * list only ever holds the current test's screens.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the server take any free port, which is read back through getPort.
        server = CatalogueServer.start(0);
        base = "http://127.0.0.1:" + server.getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Runs before every test; the stats give the data directory 1000 blocks, 500 of them free and
     * 500 available.
     */
    @Before
    public void setUp() {
        // Robolectric reports 0 of 0 blocks free, which the screen takes for a full disk.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 500);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Screens that are already destroyed are skipped; a screen that only called finish()
            // is not destroyed under Robolectric, so it is still taken down here.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent CatListAdapter builds for a video tile. */
    private Intent videoIntent(String cat, String name, String number) {
        // Example: videoIntent("Love", "l1", n) gives path base/video/Love/l1.mp4 and thumb
        // base/video/Love/thum/l1.jpg; the tests pass "checkNum" when no single contact is
        // targeted.
        return new Intent(app, PreviewSetActivity.class).putExtra("title", name)
                .putExtra("path", base + "/video/" + cat + "/" + name + ".mp4")
                .putExtra("thumb", base + "/video/" + cat + "/thum/" + name + ".jpg")
                .putExtra("ext", ".mp4").putExtra("ContactNumber", number);
    }

    /** The intent ImageThumbAdapter builds for a photo tile. */
    private Intent photoIntent(int n, String number) {
        // Example: photoIntent(2, n) gives title "2", path base/photo/2.jpg and thumb
        // base/photo/thum/2.jpg.
        return new Intent(app, PreviewSetActivity.class).putExtra("title", "" + n)
                .putExtra("path", base + "/photo/" + n + ".jpg").putExtra("thumb", base + "/photo/thum/" + n + ".jpg")
                .putExtra("ContactNumber", number).putExtra("ext", ".jpg");
    }

    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume, and the idle that follows
        // runs work posted during those steps.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        idle();
        return c.get();
    }

    /** Opens the preview and waits until the download (io thread) has ended. */
    private PreviewSetActivity preview(Intent intent) throws InterruptedException {
        PreviewSetActivity a = open(PreviewSetActivity.class, intent);
        View progress = a.findViewById(R.id.loutProgressBar);
        // Polls at most 500 times with a 20 ms real sleep, about 10 s in all; each idle lets the
        // download thread's posted UI updates run.
        for (int i = 0; i < 500 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            idle();
        }
        // Fails here if the download never ended within the polling window.
        assertEquals(View.GONE, progress.getVisibility());
        return a;
    }

    private File themeFile(String name) {
        // Downloads land in this private directory, as the length checks below show, under the
        // name of the served file.
        return new File(app.getDir(app.getString(R.string.app_dir), Context.MODE_PRIVATE), name);
    }

    private static File served(String path) {
        // Relative to the working directory; these are the files the server delivers, so equal
        // lengths mean a complete download.
        return new File("stubs/catalogue/themes", path);
    }

    private static void chooseInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The option must be clicked in a dialog that is still on screen; idle() afterwards runs
        // the work the click posts.
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        idle();
    }

    @Test
    public void videoThemeIsDownloadedPreviewedAndAppliedToEveryone() throws Exception {
        PreviewSetActivity a = preview(videoIntent("Love", "l1", "checkNum"));
        File file = themeFile("l1.mp4");
        assertEquals(served("video/Love/l1.mp4").length(), file.length());
        // videoUri holds the local copy's absolute path, not the remote URL.
        assertEquals(file.getAbsolutePath(), a.videoUri);
        assertEquals(View.VISIBLE, a.findViewById(R.id.loutBottom).getVisibility());
        // The blur button is only offered for photos.
        assertEquals(View.GONE, a.findViewById(R.id.btnBlur).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.exoPlayerView).getVisibility());

        // A tap on the screen hides the bars, the next one brings them back.
        a.findViewById(R.id.incomingLay).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ivBack).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.loutBottom).getVisibility());
        a.findViewById(R.id.incomingLay).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.loutBottom).getVisibility());

        // The "set" button opens a chooser dialog; picking all contacts writes the global keys
        // checked below.
        a.findViewById(R.id.btnSetForAll).performClick();
        chooseInDialog(R.id.loutAllContacts);
        Preference pref = new Preference(app);
        assertEquals(file.getAbsolutePath(), pref.getString("videouri"));
        assertEquals(base + "/video/Love/thum/l1.jpg", pref.getString("videoThumb"));
        assertTrue(pref.getBoolean("alvideo"));
        // Applying ends the screen with RESULT_OK for the gallery that opened it.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void photoThemeIsDownloadedBlurredAndAppliedToEveryone() throws Exception {
        PreviewSetActivity a = preview(photoIntent(1, "checkNum"));
        assertEquals(served("photo/1.jpg").length(), themeFile("1.jpg").length());
        // Advances the looper clock by 600 ms so the photo's delayed UI steps have run before the
        // visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnBlur).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.exoPlayerView).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.maskView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.pbar).getVisibility());
        // Blur is switched on before applying, so the saved theme becomes a separate "_blur" file.
        a.findViewById(R.id.btnBlur).performClick();
        a.findViewById(R.id.btnSetForAll).performClick();
        chooseInDialog(R.id.loutAllContacts);

        File blurred = themeFile("1_blur.jpg");
        assertEquals(blurred.getAbsolutePath(), new Preference(app).getString("videouri"));
        assertTrue(new Preference(app).getBoolean("isBlur"));
        Bitmap original = BitmapFactory.decodeFile(themeFile("1.jpg").getAbsolutePath());
        Bitmap saved = BitmapFactory.decodeFile(blurred.getAbsolutePath());
        assertNotNull(saved);
        // Compared against an unfiltered rescale of the original to the same size: a mismatch
        // shows the pixels were changed, not just resized.
        assertFalse(saved.sameAs(Bitmap.createScaledBitmap(original, saved.getWidth(), saved.getHeight(), false)));
    }

    @Test
    public void themeIsAppliedToTwoPickedContacts() throws Exception {
        // Registers the contacts provider and adds three contacts, which the picker reads in the
        // order added.
        SystemProviders.register();
        SystemProviders.addContact("Ann", false, "555-0101");
        SystemProviders.addContact("Bob", false, "555-0102");
        SystemProviders.addContact("Cid", false, "555-0103");
        PreviewSetActivity a = preview(videoIntent("Trending", "t2", "checkNum"));
        a.findViewById(R.id.btnSetForAll).performClick();
        chooseInDialog(R.id.loutAnIndividual);

        // Choosing "individual" starts ContactListActivity for a result instead of saving
        // anything.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ContactListActivity.class.getName(), pick.getComponent().getClassName());
        ContactListActivity list = open(ContactListActivity.class, pick);
        ListView lv = list.findViewById(R.id.lvContacts);
        // The contact list fills in the background; waits up to 250 polls of 20 ms for all three
        // rows.
        for (int i = 0; i < 250 && lv.getAdapter().getCount() < 3; i++) {
            Thread.sleep(20);
            idle();
        }
        // Rows 0 and 2 are Ann and Cid, so Bob at row 1 is left out.
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 2, 0);
        list.findViewById(R.id.btnDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Hands the picker's result intent back to the preview as if the picker had returned.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        String path = themeFile("t2.mp4").getAbsolutePath();
        assertEquals(path, app.getSharedPreferences("VideoSave", 0).getString("555-0101", null));
        assertEquals(path, app.getSharedPreferences("VideoSave", 0).getString("555-0103", null));
        assertFalse(app.getSharedPreferences("VideoSave", 0).contains("555-0102"));
        // Per-contact saving leaves the global theme key unset.
        assertNull(new Preference(app).getString("videouri", null));
        assertTrue(a.isFinishing());
    }

    @Test
    public void selectingEveryContactClearsContactThemesAndAppliesToEveryone() throws Exception {
        SystemProviders.register();
        SystemProviders.addContact("Ann", false, "555-0101");
        // An entry for a number that is not among the contacts, to show select-all clears every
        // entry, not only listed ones.
        app.getSharedPreferences("VideoSave", 0).edit().putString("555-0199", "/old.mp4").commit();
        PreviewSetActivity a = preview(videoIntent("Love", "l2", "checkNum"));
        a.findViewById(R.id.btnSetForAll).performClick();
        chooseInDialog(R.id.loutAnIndividual);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        ContactListActivity list = open(ContactListActivity.class, pick);
        ListView lv = list.findViewById(R.id.lvContacts);
        for (int i = 0; i < 250 && lv.getAdapter().getCount() < 1; i++) {
            Thread.sleep(20);
            idle();
        }
        list.findViewById(R.id.txtSelectAll).performClick();
        list.findViewById(R.id.btnDone).performClick();
        // Select-all is reported through the CheckAllSelect extra rather than a list of numbers.
        assertTrue(shadowOf(list).getResultIntent().getBooleanExtra("CheckAllSelect", false));
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());

        // Both the old "555-0199" entry and any others are gone, and the theme went to the global
        // key instead.
        assertTrue(app.getSharedPreferences("VideoSave", 0).getAll().isEmpty());
        assertEquals(themeFile("l2.mp4").getAbsolutePath(), new Preference(app).getString("videouri"));
    }

    @Test
    public void blurredPhotoIsAppliedToOneContact() throws Exception {
        // A real number in place of "checkNum" makes the button read Apply, and the click saves at
        // once with no chooser dialog.
        PreviewSetActivity a = preview(photoIntent(2, "555-0101"));
        assertEquals(app.getString(R.string.Apply), ((android.widget.Button) a.findViewById(R.id.btnSetForAll)).getText().toString());
        a.findViewById(R.id.btnBlur).performClick();
        a.findViewById(R.id.btnSetForAll).performClick();

        String saved = app.getSharedPreferences("VideoSave", 0).getString("555-0101", null);
        assertEquals(themeFile("2_blur.jpg").getAbsolutePath(), saved);
        assertNotNull(BitmapFactory.decodeFile(saved));
        assertNull(new Preference(app).getString("videouri", null));
        // Finishing only happens after delayed work, so the clock is moved 2000 ms before the
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(a.isFinishing());
    }

    @Test
    public void notBeingTheDefaultDialerAsksForTheRoleAndSavesNothing() throws Exception {
        // Another package holds the default dialer role.
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage("com.other.dialer");
        PreviewSetActivity a = preview(videoIntent("Love", "l3", "checkNum"));
        a.findViewById(R.id.btnSetForAll).performClick();
        chooseInDialog(R.id.loutAllContacts);

        // Applying then starts a role request with code 320 instead of saving, and the screen
        // stays open.
        assertEquals(320, shadowOf(a).getNextStartedActivityForResult().requestCode);
        assertNull(new Preference(app).getString("videouri", null));
        assertFalse(a.isFinishing());
    }

    @Test
    public void theAppliedThemeIsMarkedCurrentAndNotOfferedAgain() throws Exception {
        Preference pref = new Preference(app);
        // These two keys mark l1's thumb as the theme already applied, which the screen recognises
        // on open.
        pref.setBoolean("result", true);
        pref.setString("listData", base + "/video/Love/thum/l1.jpg");
        PreviewSetActivity a = preview(videoIntent("Love", "l1", "checkNum"));
        android.widget.Button set = a.findViewById(R.id.btnSetForAll);
        assertEquals(app.getString(R.string.Current_Theme), set.getText().toString());
        // Dialog count before the click; it must not grow, so only the toast appears.
        int dialogs = ShadowDialog.getShownDialogs().size();
        set.performClick();
        assertEquals("Current Applied Theme", ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void downloadFromUnreachableServerShowsTheFailureDialog() throws Exception {
        int port;
        // Takes a free port and closes it again, so nothing listens there and the download is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Intent intent = videoIntent("Love", "l1", "checkNum")
                .putExtra("path", "http://127.0.0.1:" + port + "/video/Love/l1.mp4");
        PreviewSetActivity a = preview(intent);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.please_check_your_internet_connection), shadowOf(dialog).getMessage().toString());
        // A failed download leaves no partial file behind.
        assertFalse(themeFile("l1.mp4").exists());
        // The dialog's positive button closes the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void reportOpensTheReportFormThatMailsTheFileName() throws Exception {
        PreviewSetActivity a = preview(videoIntent("Love", "l1", "checkNum"));
        a.findViewById(R.id.imgMailReport).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener with the report_issue item, as a tap on that menu entry
        // would.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.report_issue));
        Intent report = shadowOf(a).getNextStartedActivity();
        // The file name is the last segment of the path, extension included.
        assertEquals("l1.mp4", report.getStringExtra("fileName"));

        ContactUsActivity form = open(ContactUsActivity.class, report);
        ((android.widget.EditText) form.findViewById(R.id.edtMessage)).setText("It stutters");
        form.findViewById(R.id.btnSend).performClick();
        Intent mail = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.contact_us_email), mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("l1.mp4"));
        assertEquals("It stutters", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void flashBlinksWhenSetAndStopsOnBack() throws Exception {
        // Builds a camera "0" that reports a flash unit, so the torch can be switched.
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", chars);
        new Preference(app).setBoolean("flash", true);
        PreviewSetActivity a = preview(videoIntent("Love", "l1", "checkNum"));

        // Reads the torch, moves the clock 400 ms and expects the opposite state: the blink
        // toggles at least once in that span.
        boolean on = shadowOf(cameras).getTorchMode("0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertNotEquals(on, shadowOf(cameras).getTorchMode("0"));
        // Back must switch the torch off, and it stays off 1200 ms later, so no queued toggle
        // survives.
        a.onBackPressed();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void legacyFlashBlinkStopsOnBack() throws Exception {
        new Preference(app).setBoolean("flash", true);
        int sdk = Build.VERSION.SDK_INT;
        // SDK 23 sends the screen down its legacy flash path; the static field is put back in
        // finally so later tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            PreviewSetActivity a = preview(videoIntent("Love", "l1", "checkNum"));
            // On that path the blink is a runnable repeatedly queued on the activity's handler.
            assertTrue(a.handler.hasCallbacks(a.flashRunnable));
            a.onBackPressed();
            assertFalse(a.handler.hasCallbacks(a.flashRunnable));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void switchingFromAVideoToAPhotoStopsTheVideo() throws Exception {
        PreviewSetActivity a = preview(videoIntent("Love", "l1", "checkNum"));
        Player player = ((PlayerView) a.findViewById(R.id.exoPlayerView)).getPlayer();
        // Once a video is loaded the player has left the idle state.
        assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());
        // Loading a jpg path resets the player to idle, so the video no longer plays.
        a.videoPlayer.setVideoPath(served("photo/1.jpg").getAbsolutePath(), false);
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
    }

    @Test
    public void backShowsTheAdBeforeTheScreenCloses() throws Exception {
        // AdOrder fills this array when the ad is shown; index 0 must stay false while the screen
        // ends up finishing.
        boolean[] finishingAtAd = AdOrder.recordFinishingAtAd();
        PreviewSetActivity a = preview(videoIntent("Love", "l1", "checkNum"));
        a.findViewById(R.id.ivBack).performClick();
        assertFalse(finishingAtAd[0]);
        assertTrue(a.isFinishing());
    }
}
