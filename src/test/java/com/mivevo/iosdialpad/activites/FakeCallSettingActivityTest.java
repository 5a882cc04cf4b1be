/*
 * Robolectric tests for the fake call feature, from the settings screen through the scheduled
 * alarm, the notification and the ringing screen. Caller name, number, photo and ringtone path
 * pass between these screens through Preference keys from Constants, so each test seeds or reads
 * those keys directly. Playback is observed through ShadowMediaPlayer, whose info provider logs
 * each data source into a list, and MediaStore audio comes from a nested ContentProvider
 * registered under the MediaStore authority. Child activity results are carried back by hand with
 * receiveResult, and the fake call notification is removed after each test.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ContactsFixture.idle;
import static testsupport.ContactsFixture.waitUntil;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.CallerId.extra.Constants;
import com.mivevo.CallerId.main.FakeCallActivity;
import com.mivevo.CallerId.main.NotificationHandlerService;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.iosdialpad.customGallery.ImagesSelectorActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import testsupport.ContactsFixture;

/** Fake call (C12-C15): caller info, ringtone, schedule and the ringing screen. */
@RunWith(RobolectricTestRunner.class)
public class FakeCallSettingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each data source set on a MediaPlayer is appended here, so the last entry is the file that
     * most recently started ringing.
     */
    private final List<DataSource> played = new ArrayList<>();
    /**
     * Built on the application in setUp; the tests rely on it seeing the keys the screens store.
     */
    private Preference preference;

    /** MediaStore audio stand-in: the rows given by each test ({_id, _data, title}, sorted by title). */
    public static class AudioProvider extends ContentProvider {
        /**
         * Static, so a test sets it before the provider is registered; each row is {_id, _data,
         * title}, and a later openPicker call replaces it for the next query.
         */
        static Object[][] rows = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Projection, selection, arguments and sort order are ignored: the cursor always has
            // these three columns and the rows in array order.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE});
            for (Object[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported here: insert returns null, and delete and update report zero
         * rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // The contacts fixture is set up first and torn down only after the notification is
        // removed.
        ContactsFixture.setUp();
        preference = new Preference(app);
        // MediaInfo(30000, 0) gives every source a 30 s duration with no preparation delay, so any
        // path plays without real audio data.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(30000, 0);
        });
    }

    @After
    public void tearDown() {
        // Removing the fake call notification keeps one test's notification out of the next.
        NotificationHandlerService.removeFakeNotification(app, preference);
        ContactsFixture.tearDown();
    }

    /** Settings tab -> the given row; returns the screen it opens, built from the row's intent. */
    private Intent fromSettings(int row) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work MainActivity posts while starting, before any click.
        idle();
        main.findViewById(R.id.loutSetting).performClick();
        // Earlier started intents are cleared so the next one returned is the intent fired by the
        // given row.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(row).performClick();
        idle();
        return shadowOf(main).getNextStartedActivity();
    }

    private FakeCallSettingActivity open() {
        // Opens the settings screen with a plain intent, without going through the main screen.
        return Robolectric.buildActivity(FakeCallSettingActivity.class, new Intent(app, FakeCallSettingActivity.class)).setup().get();
    }

    private static void writePng(File file, int width, int height) throws Exception {
        // TYPE_INT_RGB pixels start at zero, so this writes a black PNG of exactly the given size,
        // letting tests check dimensions after decoding.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    /**
     * For MediaStore audio row id, registers the duration the metadata retriever reports and the
     * bytes the content resolver returns, which the picker copies; the duration is a string
     * because metadata values are strings.
     */
    private void addAudio(long id, String data, String title, String durationMs, String content) {
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content.getBytes()));
    }

    private MusicPickerActivity openPicker(Object[][] rows) {
        AudioProvider.rows = rows;
        // Registering under MediaStore.AUTHORITY sends the picker's MediaStore queries to
        // AudioProvider with the rows just set.
        Robolectric.setupContentProvider(AudioProvider.class, MediaStore.AUTHORITY);
        return Robolectric.buildActivity(MusicPickerActivity.class, new Intent(app, MusicPickerActivity.class)).setup().get();
    }

    /**
     * A RecyclerView here has no view holders until it is measured to 1080 x 1920 and laid out; a
     * position still not bound after that gives null, and the itemView access throws.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** C14 + C15: a call set for 10 s fires, shows the stored caller with photo, rings, is answered and ended. */
    @Test
    public void scheduledFakeCallRingsAndIsAnsweredAndEnded() throws Exception {
        // The photo is written where the screens keep it, and caller details are seeded as if
        // saved earlier.
        File photo = new File(app.getFilesDir(), "fake_call_image.jpg");
        writePng(photo, 40, 40);
        preference.setString(Constants.PREF_FC_NAME, "Ann Lee");
        preference.setString(Constants.PREF_FC_NUMBER, "5550101");
        preference.setString(Constants.PREF_FC_IMAGE, photo.getAbsolutePath());
        // The settings screen is built from the exact intent the Settings row fires, which also
        // proves that row opens it.
        FakeCallSettingActivity settings = Robolectric.buildActivity(FakeCallSettingActivity.class, fromSettings(R.id.loutFakeCall)).setup().get();

        settings.findViewById(R.id.loutSetSchedule).performClick();
        LinearLayout rows = settings.findViewById(R.id.scheduleLout);
        // The schedule list has six rows, and row 0 fires 10 s ahead.
        assertEquals(6, rows.getChildCount());
        // now is taken before the click, so the trigger is expected at now + 10000, within 1000 ms
        // either way.
        long now = System.currentTimeMillis();
        rows.getChildAt(0).findViewById(R.id.textView).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutOption).getVisibility());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Activity.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(now + 10000, alarm.getTriggerAtMs(), 1000);

        // fireAlarm delivers the alarm's pending intent; idling lets the notification and the
        // ringing start.
        alarms.fireAlarm(alarm);
        idle();
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE))
                .getNotification(NotificationHandlerService.FAKE_CALL_NOTIFICATION_ID);
        assertEquals(Notification.CATEGORY_CALL, notification.category);
        // The ringing screen is built from the intent saved in the notification's full-screen
        // intent.
        Intent ringing = shadowOf(notification.fullScreenIntent).getSavedIntent();
        assertTrue(NotificationHandlerService.isRinging());
        // No custom ringtone is stored, so the last source played is the bundled tone copied into
        // files as fake_def_ring_tone.mp3.
        assertEquals(DataSource.toDataSource(new File(app.getFilesDir(), "fake_def_ring_tone.mp3").getAbsolutePath()), played.get(played.size() - 1));

        FakeCallActivity call = Robolectric.buildActivity(FakeCallActivity.class, ringing).setup().get();
        assertEquals("Ann Lee", ((TextView) call.findViewById(R.id.tv_contactName)).getText().toString());
        assertEquals("5550101", ((TextView) call.findViewById(R.id.tv_contactNumber)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) call.findViewById(R.id.user_img)).getDrawable()).getBitmap();
        // A width of 40 matches the photo written above, showing this is that file.
        assertEquals(40, shown.getWidth());

        // Accepting stops the ring and swaps the incoming controls for the in-call layout with the
        // chronometer shown.
        call.findViewById(R.id.accept).performClick();
        assertFalse(NotificationHandlerService.isRinging());
        assertEquals(View.GONE, call.findViewById(R.id.lay_incoming).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.lay_outgoing).getVisibility());
        assertEquals(View.VISIBLE, call.findViewById(R.id.chronometer).getVisibility());
        // loutDecline ends the answered call: the screen finishes and every notification is gone.
        call.findViewById(R.id.loutDecline).performClick();
        assertTrue(call.isFinishing());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    /** C12: name, number and a photo picked in the gallery and cropped 1:1 are saved. */
    @Test
    public void callerInfoSavesNameNumberAndCroppedPhoto() throws Exception {
        // An 80 x 60 picture; the 1:1 crop keeps the shorter side, so 80 x 60 becomes the 60 x 60
        // asserted after save.
        File picked = new File(app.getCacheDir(), "picked.png");
        writePng(picked, 80, 60);
        FakeCallSettingActivity settings = open();
        settings.findViewById(R.id.loutCallerInfo).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.text_save).getVisibility());
        // With no name stored, the field starts as XYZ.
        assertEquals("XYZ", ((EditText) settings.findViewById(R.id.edt_name)).getText().toString());
        ((EditText) settings.findViewById(R.id.edt_name)).setText("Ann Lee");
        ((EditText) settings.findViewById(R.id.edt_number)).setText("5550101");

        settings.findViewById(R.id.iv_edit).performClick();
        // The edit icon starts ImagesSelectorActivity, which in turn starts a gallery pick; each
        // hop is built and answered by hand.
        Intent selectorIntent = shadowOf(settings).getNextStartedActivity();
        ImagesSelectorActivity selector = Robolectric.buildActivity(ImagesSelectorActivity.class, selectorIntent).setup().get();
        Intent gallery = shadowOf(selector).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery answers with a file URI, after which the selector finishes and its result
        // code and intent are forwarded to the settings screen.
        shadowOf(selector).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(selector.isFinishing());
        shadowOf(settings).receiveResult(selectorIntent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

        // Receiving the picked image makes the settings screen start CropImageActivity; button1 is
        // clicked there and its result forwarded back.
        Intent cropIntent = shadowOf(settings).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        crop.findViewById(android.R.id.button1).performClick();
        shadowOf(settings).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The delete button shows once a photo is set.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_delete).getVisibility());

        // Save stores name, number and the cropped image path and returns to the option list.
        settings.findViewById(R.id.text_save).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layoutOption).getVisibility());
        assertEquals("Ann Lee", preference.getString(Constants.PREF_FC_NAME));
        assertEquals("5550101", preference.getString(Constants.PREF_FC_NUMBER));
        // The saved file is decoded from the stored path; 60 x 60 shows the crop was square.
        Bitmap saved = BitmapFactory.decodeFile(preference.getString(Constants.PREF_FC_IMAGE));
        assertEquals(60, saved.getWidth());
        assertEquals(60, saved.getHeight());
    }

    /** C12: a contact chosen through the picker replaces name and number; a deleted photo is cleared on save. */
    @Test
    public void chosenContactAndDeletedPhotoAreSaved() throws Exception {
        File photo = new File(app.getFilesDir(), "fake_call_image.jpg");
        writePng(photo, 40, 40);
        // A photo is stored first so the delete button has something to clear.
        preference.setString(Constants.PREF_FC_IMAGE, photo.getAbsolutePath());
        FakeCallSettingActivity settings = open();
        settings.findViewById(R.id.loutCallerInfo).performClick();
        // Deleting hides the button at once; the stored path is cleared only on save.
        settings.findViewById(R.id.btn_delete).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.btn_delete).getVisibility());

        settings.findViewById(R.id.loutChooseContact).performClick();
        // FavActivity is started with from set to FavActivity.fromFakeCaller, and its result's
        // name and number extras fill the fields.
        Intent fav = shadowOf(settings).getNextStartedActivity();
        assertEquals(FavActivity.fromFakeCaller, fav.getStringExtra("from"));
        shadowOf(settings).receiveResult(fav, Activity.RESULT_OK, new Intent().putExtra("name", "Bob Stone").putExtra("number", "555-0200"));
        assertEquals("Bob Stone", ((EditText) settings.findViewById(R.id.edt_name)).getText().toString());
        settings.findViewById(R.id.text_save).performClick();
        assertEquals("Bob Stone", preference.getString(Constants.PREF_FC_NAME));
        assertEquals("555-0200", preference.getString(Constants.PREF_FC_NUMBER));
        // After save the image key reads null.
        assertNull(preference.getString(Constants.PREF_FC_IMAGE));
    }

    /** C13: of two MediaStore tracks, the one picked is copied, marked custom, and is what the fake call rings. */
    @Test
    public void pickedCustomRingtoneIsTheOneThatRings() throws Exception {
        // Two tracks of 30 s and 45 s with different bytes, so the copy can be matched to the one
        // picked.
        addAudio(1, "/sdcard/Music/Alpha.mp3", "Alpha", "30000", "alpha-sound");
        addAudio(2, "/sdcard/Music/Beta.ogg", "Beta", "45000", "beta-sound");
        FakeCallSettingActivity settings = open();
        settings.findViewById(R.id.loutSetRingTone).performClick();
        // Before any custom choice the ringtone screen shows the default tick.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_default).getVisibility());
        settings.findViewById(R.id.loutCustom).performClick();
        Intent pickerIntent = shadowOf(settings).getNextStartedActivity();
        assertEquals(MusicPickerActivity.class.getName(), pickerIntent.getComponent().getClassName());

        // Rows are listed Alpha then Beta, so Beta is adapter position 1.
        MusicPickerActivity picker = openPicker(new Object[][]{{1, "/sdcard/Music/Alpha.mp3", "Alpha"}, {2, "/sdcard/Music/Beta.ogg", "Beta"}});
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        // The rows appear asynchronously, so the test waits for both.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        View beta = row(list, 1);
        assertEquals("Beta", ((TextView) beta.findViewById(R.id.tv_title)).getText().toString());
        // 45000 ms shows as 00:45: 45 s is zero minutes and 45 seconds.
        assertEquals("00:45", ((TextView) beta.findViewById(R.id.tv_duration)).getText().toString());
        beta.performClick();
        // The picker does not finish within the click, so the test waits for it.
        waitUntil(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The copy keeps the source extension, .ogg from Beta.ogg, and holds the exact bytes
        // registered for row 2.
        File copy = new File(app.getFilesDir(), "fake_ring_tone.ogg");
        assertEquals(copy.getAbsolutePath(), preference.getString(Constants.PREF_FC_RINGTONE));
        assertEquals("beta-sound", new String(Files.readAllBytes(copy.toPath())));
        // The settings screen gets RESULT_OK with no data and still moves the tick to custom, from
        // the stored path.
        shadowOf(settings).receiveResult(pickerIntent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_custom).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.iv_default).getVisibility());

        // A ringing screen built with a plain intent starts ringing on its own and plays the
        // stored copy.
        Robolectric.buildActivity(FakeCallActivity.class, new Intent(app, FakeCallActivity.class)).setup();
        assertTrue(NotificationHandlerService.isRinging());
        assertEquals(DataSource.toDataSource(copy.getAbsolutePath()), played.get(played.size() - 1));
    }

    /** Tracks of 5 s or less are left out, a path without an extension still copies, an empty list shows the empty text. */
    @Test
    public void pickerSkipsShortTracksAndShowsEmptyText() {
        // A 5000 ms track is left out and a 6000 ms one kept, so only Song is listed.
        addAudio(3, "/sdcard/Music/beep.mp3", "Beep", "5000", "beep");
        addAudio(4, "/sdcard/Music/song", "Song", "6000", "song");
        MusicPickerActivity picker = openPicker(new Object[][]{{3, "/sdcard/Music/beep.mp3", "Beep"}, {4, "/sdcard/Music/song", "Song"}});
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        waitUntil(picker::isFinishing);
        // Song's path has no extension, yet the copy is named fake_ring_tone.mp3.
        assertEquals(new File(app.getFilesDir(), "fake_ring_tone.mp3").getAbsolutePath(), preference.getString(Constants.PREF_FC_RINGTONE));

        // With only the short track left, nothing is listed, so the empty text shows and the list
        // is hidden.
        MusicPickerActivity empty = openPicker(new Object[][]{{3, "/sdcard/Music/beep.mp3", "Beep"}});
        waitUntil(() -> empty.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.findViewById(R.id.recyclerView).getVisibility());
    }

    /** The bundled ringtone is copied on first open; a custom choice shows as custom until Default is tapped. */
    @Test
    public void defaultRingtoneIsCopiedAndRestoredByDefaultRow() throws Exception {
        // The first open copies the raw incoming_call_ringtone resource byte for byte into
        // fake_def_ring_tone.mp3 and stores that path.
        open();
        File def = new File(app.getFilesDir(), "fake_def_ring_tone.mp3");
        assertEquals(def.getAbsolutePath(), preference.getString(Constants.PREF_FC_RINGTONE));
        try (InputStream raw = app.getResources().openRawResource(R.raw.incoming_call_ringtone)) {
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(def.toPath()));
        }
        // A path to fake_ring_tone.ogg, a file this test never creates, is enough to show the
        // custom tick.
        preference.setString(Constants.PREF_FC_RINGTONE, new File(app.getFilesDir(), "fake_ring_tone.ogg").getAbsolutePath());
        FakeCallSettingActivity settings = open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_custom).getVisibility());
        // Tapping Default stores the copied default path again.
        settings.findViewById(R.id.loutDefault).performClick();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_default).getVisibility());
        assertEquals(def.getAbsolutePath(), preference.getString(Constants.PREF_FC_RINGTONE));
    }

    /** A second schedule replaces the first alarm. */
    @Test
    public void newScheduleReplacesTheAlarm() {
        FakeCallSettingActivity settings = open();
        settings.findViewById(R.id.loutSetSchedule).performClick();
        LinearLayout rows = settings.findViewById(R.id.scheduleLout);
        rows.getChildAt(0).findViewById(R.id.textView).performClick();
        // now is taken between the two picks; row 5 sets 1800000 ms, 30 minutes ahead, within 1000
        // ms.
        long now = System.currentTimeMillis();
        settings.findViewById(R.id.loutSetSchedule).performClick();
        rows.getChildAt(5).findViewById(R.id.textView).performClick();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Activity.ALARM_SERVICE)).getScheduledAlarms();
        // Only one alarm remains, so the second schedule replaced the first.
        assertEquals(1, alarms.size());
        assertEquals(now + 1800000, alarms.get(0).getTriggerAtMs(), 1000);
    }

    /** Declining the ringing call stops the ring and removes the notification; nothing stored shows the defaults. */
    @Test
    public void declineStopsRingingAndShowsDefaults() {
        // tone.mp3 is never written; the MediaPlayer shadow accepts the path anyway, so ringing
        // starts.
        preference.setString(Constants.PREF_FC_RINGTONE, new File(app.getFilesDir(), "tone.mp3").getAbsolutePath());
        // The notification is posted directly, with no alarm, before the ringing screen is built.
        NotificationHandlerService.showFakeCall(app, preference);
        ActivityController<FakeCallActivity> controller = Robolectric.buildActivity(FakeCallActivity.class, new Intent(app, FakeCallActivity.class)).setup();
        FakeCallActivity call = controller.get();
        // With no caller stored, the screen shows XYZ and 0123456789.
        assertEquals("XYZ", ((TextView) call.findViewById(R.id.tv_contactName)).getText().toString());
        assertEquals("0123456789", ((TextView) call.findViewById(R.id.tv_contactNumber)).getText().toString());
        assertTrue(NotificationHandlerService.isRinging());
        call.findViewById(R.id.decline).performClick();
        assertTrue(call.isFinishing());
        // Ringing is checked only after the controller has taken the screen through pause, stop
        // and destroy.
        controller.pause().stop().destroy();
        assertFalse(NotificationHandlerService.isRinging());
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }
}
