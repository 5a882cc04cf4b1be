/*
 * Drives the call screen end to end under Robolectric. Each test has a TelecomDriver add a call,
 * takes the activity intent the in-call service starts, and builds the activity from that intent.
 * It then checks the views, dialogs, notifications, alarms, audio state and the requests the
 * screen sends back to Telecom. setUp stores one contact with number 555-0101 and turns the screen
 * off, so adding a call starts the call screen at once. The helpers open, text, waitText and shown
 * wrap the launch and the view reads; waitText polls and, on timeout, fails through assertEquals
 * so both strings appear in the report.
 */
package com.mivevo.CallerId.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TelecomDriver.idle;
import static testsupport.TelecomDriver.nextStarted;
import static testsupport.TelecomDriver.waitUntil;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.CallerId.service.notification.ColorCallNotificationListenerService;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.iosdialpad.activites.MainActivity;
import com.ncorti.slidetoact.SlideToActView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import systemproviders.ContactsStubProvider;
import testsupport.SystemProviders;
import testsupport.TelecomDriver;
import testsupport.Telephony;

/** The call screen as Telecom drives it through CallService (E2-E15). */
@RunWith(RobolectricTestRunner.class)
public class ParentCallActivityTest {

    private Application app;
    private TelecomDriver telecom;
    /**
     * Contact id returned by SystemProviders.addContact; the ongoing-notification test uses it to
     * attach a photo row to this contact.
     */
    private long alice;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        telecom = new TelecomDriver();
        // The contact is stored as 555-0101 while the calls below use 5550101, so every name shown
        // on screen depends on the lookup matching the two forms.
        alice = SystemProviders.addContact("Alice Brown", false, "555-0101");
        // Screen off: Telecom's new call opens the call screen at once.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
    }

    /** The call screen the service starts for the call Telecom adds. */
    private ParentCallActivity open(Call call) {
        telecom.add(call);
        // nextStarted yields the activity intent the service launched; the assertion fails the
        // test if the service started anything other than the call screen.
        Intent intent = nextStarted();
        assertEquals(ParentCallActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from that exact intent so its extras reach onCreate; setup carries
        // it through create, start and resume.
        ParentCallActivity activity = Robolectric.buildActivity(ParentCallActivity.class, intent).setup().get();
        // Runs the main-looper work the activity posted during setup before any view is read.
        idle();
        return activity;
    }

    /**
     * Has the driver create a call with this id, number and state, then opens it as above.
     */
    private ParentCallActivity open(String id, String number, int state) {
        return open(telecom.call(id, number, state));
    }

    /**
     * Reads a TextView's current text; an id that is not a TextView throws ClassCastException.
     */
    private static String text(ParentCallActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the view shows the expected text; on timeout the AssertionError from waitUntil
     * is replaced by an assertEquals failure that shows expected and actual.
     */
    private static void waitText(ParentCallActivity a, int id, String expected) {
        try {
            waitUntil(() -> expected.equals(text(a, id)));
        } catch (AssertionError e) {
            assertEquals(expected, text(a, id));
        }
    }

    /**
     * Works only when the ImageView's drawable is a BitmapDrawable; any other drawable type fails
     * with ClassCastException.
     */
    private static Bitmap shown(ParentCallActivity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void contactRingsOnItsOwnThemeAndSlideAnswers() throws Exception {
        // A 7x5 PNG gives the custom theme a width that the later check can tell apart from the
        // default wallpaper.
        File picture = new File(app.getFilesDir(), "alice.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The VideoSave key keeps the contact's dashed form while the ringing number has no dash,
        // so the theme is found through the contact rather than the raw number.
        app.getSharedPreferences("VideoSave", Context.MODE_PRIVATE).edit()
                .putString("555-0101", picture.getAbsolutePath()).apply();

        ParentCallActivity a = open("c1", "5550101", Call.STATE_RINGING);
        waitText(a, R.id.tv_contactName, "Alice Brown");
        // The number line is the SIM label, a separator character and the number exactly as
        // Telecom reported it.
        assertEquals("SIM1 \u2981 5550101", text(a, R.id.tv_contactNumber));
        assertEquals(a.getString(R.string.ringing), text(a, R.id.chronometer));
        assertEquals(7, shown(a, R.id.themeBG).getWidth());
        assertEquals(View.GONE, a.findViewById(R.id.lay_outgoing).getVisibility());

        SlideToActView slider = a.findViewById(R.id.slide_to_answer);
        assertEquals(View.VISIBLE, slider.getVisibility());
        // The slide listener is invoked directly instead of simulating a drag; the request carries
        // id c1 and video state 0, the audio-only state of Call.answer.
        slider.getOnSlideCompleteListener().onSlideComplete(slider);
        assertEquals(List.of("answerCall c1 0"), telecom.requests("answer"));
    }

    @Test
    public void unknownCallerShowsNumberOnDefaultThemeAndSwappedButtonsDecline() {
        // Both button images point at asset paths, and AnswerLeft is false, which swaps the roles
        // of the left and right buttons.
        Preference preference = new Preference(app);
        preference.setString(Constant.cgreen, "file:///android_asset/call/c1/0.png");
        preference.setString(Constant.cred, "file:///android_asset/call/c1/1.png");
        preference.setBoolean("AnswerLeft", false);

        ParentCallActivity a = open("c1", "5559999", Call.STATE_RINGING);
        waitText(a, R.id.tv_contactName, "5559999");
        // With no contact match, the name line shows the number, so the number line carries only
        // the SIM label.
        assertEquals("SIM1", text(a, R.id.tv_contactNumber));
        // sameAs compares pixels, so the theme must be the wp_0 drawable decoded the same way.
        assertTrue(shown(a, R.id.themeBG).sameAs(((BitmapDrawable) a.getDrawable(R.drawable.wp_0)).getBitmap()));
        // Once button images are set, the slider is hidden and the two-button row is shown.
        assertEquals(View.GONE, a.findViewById(R.id.slide_to_answer).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.linearbtn).getVisibility());

        // With "AnswerLeft" off the left image is the red one.
        a.findViewById(R.id.accept).performClick();
        assertEquals(List.of("rejectCall c1 false null"), telecom.requests("reject"));
    }

    @Test
    public void messageRejectsWithTheChosenQuickResponse() {
        ParentCallActivity a = open("c1", "5550101", Call.STATE_RINGING);
        a.findViewById(R.id.loutMessage).performClick();
        ListView replies = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The reply dialog offers four quick responses; position 1 is the driving reply.
        assertEquals(4, replies.getAdapter().getCount());
        replies.performItemClick(null, 1, 1);
        // A message rejection sends true and the text, where a plain decline sends false and null.
        assertEquals(List.of("rejectCall c1 true " + a.getString(R.string.driving_right_now)), telecom.requests("reject"));
    }

    @Test
    public void remindMeDeclinesAndTheReminderCallsBack() throws Exception {
        ParentCallActivity a = open("c1", "5550101", Call.STATE_RINGING);
        a.findViewById(R.id.loutRemind).performClick();
        ListView delays = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // Three delay choices; position 1 gives the 30-minute reminder checked below.
        assertEquals(3, delays.getAdapter().getCount());
        // now is read just before the click, so the alarm must fall within one second of now plus
        // 1,800,000 ms.
        long now = System.currentTimeMillis();
        delays.performItemClick(null, 1, 1);
        assertEquals(List.of("rejectCall c1 false null"), telecom.requests("reject"));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Only the first scheduled alarm is checked, so the reminder must be the first alarm the
        // screen set.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(now + 30 * 60000, alarm.getTriggerAtMs(), 1000);
        // Firing runs the alarm's PendingIntent; idle then lets the reminder notification post.
        alarms.fireAlarm(alarm);
        idle();
        Notification reminder = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .filter(n -> ColorCallNotificationListenerService.REMINDER_CHANNEL.equals(n.getChannelId())).findFirst().get();
        assertEquals("Call back Alice Brown", reminder.extras.getString(Notification.EXTRA_TITLE));

        // Starting MainActivity with the notification's saved intent must place a call to the
        // reminded number, as Telephony.lastCall records.
        Robolectric.buildActivity(MainActivity.class, shadowOf(reminder.contentIntent).getSavedIntent()).setup();
        assertEquals(Uri.parse("tel:5550101"), Telephony.lastCall().address);
    }

    @Test
    public void aBlankCustomReminderSetsNothing() {
        ParentCallActivity a = open("c1", "5550101", Call.STATE_RINGING);
        a.findViewById(R.id.loutRemind).performClick();
        // txtCustomizeSms opens a second dialog that asks for a number of minutes.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtCustomizeSms).performClick();
        AlertDialog minutes = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is pressed with the minutes field still empty.
        minutes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On blank input the dialog stays open, and neither an alarm nor a reject request results.
        assertTrue(minutes.isShowing());
        assertTrue(shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms().isEmpty());
        assertTrue(telecom.requests("reject").isEmpty());
    }

    @Test
    public void answeredCallShowsTimerAndEndHangsUpAndCloses() {
        ParentCallActivity a = open("c1", "5550101", Call.STATE_RINGING);
        Call call = telecom.service.getCalls().get(0);
        // Making the call active swaps the incoming layout for the in-call layout.
        telecom.setState(call, Call.STATE_ACTIVE);
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_outgoing).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.lay_incoming).getVisibility());
        // Connected 90 s before (plus the seconds this test takes).
        waitUntil(() -> text(a, R.id.chronometer).matches("01:[3-5]\\d"));

        // Once the call is active, loutDecline sends disconnectCall; the screen finishes after the
        // driver removes the call, as Telecom would.
        a.findViewById(R.id.loutDecline).performClick();
        assertEquals(List.of("disconnectCall c1"), telecom.requests("disconnect"));
        telecom.remove(call);
        waitUntil(a::isFinishing);
    }

    @Test
    public void ongoingCallNotificationShowsTheCallerAndHangsUp() throws Exception {
        // A 9x6 PNG becomes the contact's photo row; the icon width of 6 checked below is the
        // shorter side, 6 of 9 by 6, cut out of it.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(9, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues photo = new ContentValues();
        photo.put(ContactsContract.Data.CONTACT_ID, alice);
        photo.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
        photo.put(ContactsContract.CommonDataKinds.Photo.PHOTO, png.toByteArray());
        app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);

        open("c1", "5550101", Call.STATE_ACTIVE);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The call notification is looked up by id 1010 and polled, because it is posted
        // asynchronously.
        waitUntil(() -> shadowOf(manager).getNotification(1010) != null);
        Notification n = shadowOf(manager).getNotification(1010);
        assertEquals("Alice Brown", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("5550101", n.extras.getString(Notification.EXTRA_TEXT));
        // the contact's photo, cut to a circle
        assertEquals(6, ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap().getWidth());
        // FLAG_ONGOING_EVENT keeps the user from swiping the notification away while the call
        // lasts.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Tapping the notification carries the fromNotification extra.
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().getBooleanExtra("fromNotification", false));
        assertEquals("Hang up", n.actions[0].title.toString());
        // Sends the first action's PendingIntent directly; idle delivers it before the disconnect
        // request is checked.
        n.actions[0].actionIntent.send();
        idle();
        assertEquals(List.of("disconnectCall c1"), telecom.requests("disconnect"));
    }

    @Test
    public void withheldNumberIsUnknownOnTheScreenTheNotificationAndTheHoldBanner() {
        // A null number makes the call a withheld one.
        ParentCallActivity a = open("c1", null, Call.STATE_RINGING);
        waitText(a, R.id.tv_contactName, "Unknown");

        Call withheld = telecom.service.getCalls().get(0);
        telecom.setState(withheld, Call.STATE_ACTIVE);
        idle();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Polls until notification 1010 has moved to the ongoing channel with an Unknown title,
        // since the ringing version may still be posted.
        waitUntil(() -> {
            Notification n = shadowOf(manager).getNotification(1010);
            return n != null && ColorCallNotificationListenerService.ONGOING_CHANNEL.equals(n.getChannelId())
                    && "Unknown".equals(n.extras.getString(Notification.EXTRA_TITLE));
        });

        // The withheld call is held and a second active call is opened; the swap banner for the
        // held call must still read Unknown.
        telecom.setState(withheld, Call.STATE_HOLDING);
        ParentCallActivity b = open("c2", "5550200", Call.STATE_ACTIVE);
        waitText(b, R.id.swapContactName, "Unknown");
    }

    @Test
    public void keypadCallShowsTheDialingScreen() {
        // Screen on and unlocked, so the outgoing call below must open the call screen even in
        // that state.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:5550101"))).setup().get();
        // The keypad's call button places the call, which Telephony.lastCall then reports.
        main.findViewById(R.id.btn_call).performClick();
        assertEquals(Uri.parse("tel:5550101"), testsupport.Telephony.lastCall().address);

        // Telecom then hands the outgoing call to the app, which opens the call screen although unlocked.
        ParentCallActivity a = open("o1", "5550101", Call.STATE_DIALING);
        waitText(a, R.id.tv_contactName, "Alice Brown");
        assertEquals(a.getString(R.string.dialing), text(a, R.id.chronometer));
        assertEquals(View.VISIBLE, a.findViewById(R.id.lay_outgoing).getVisibility());
        // Hold stays disabled while the call is still dialing.
        assertFalse(a.findViewById(R.id.loutHold).isEnabled());
    }

    @Test
    public void muteAndSpeakerSwitchTheCallAudio() {
        ParentCallActivity a = open("c1", "5550101", Call.STATE_ACTIVE);
        // Each tap changes the service's call audio state; a second speaker tap returns the route
        // from speaker to earpiece.
        a.findViewById(R.id.loutMute).performClick();
        assertTrue(telecom.service.getCallAudioState().isMuted());
        a.findViewById(R.id.loutSpeaker).performClick();
        assertEquals(CallAudioState.ROUTE_SPEAKER, telecom.service.getCallAudioState().getRoute());
        a.findViewById(R.id.loutSpeaker).performClick();
        assertEquals(CallAudioState.ROUTE_EARPIECE, telecom.service.getCallAudioState().getRoute());
    }

    @Test
    public void keypadSendsTonesToTheActiveCall() {
        ParentCallActivity a = open("c1", "5550101", Call.STATE_ACTIVE);
        a.findViewById(R.id.loutKeypad).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.dialerView).getVisibility());
        // One key press sends a playDtmfTone and a stopDtmfTone for the same call, and echoes the
        // digit in the keypad field.
        a.findViewById(R.id.loutNum5).performClick();
        assertEquals(List.of("playDtmfTone c1 5"), telecom.requests("playDtmf"));
        assertEquals(List.of("stopDtmfTone c1"), telecom.requests("stopDtmf"));
        assertEquals("5", text(a, R.id.txtKeypadDial));
    }

    @Test
    public void holdAddSecondCallThenSwapAndMerge() {
        ParentCallActivity a = open("c1", "5550101", Call.STATE_ACTIVE);
        Call first = telecom.service.getCalls().get(0);
        // Hold sends holdCall; the driver then reports STATE_HOLDING, as Telecom would after
        // accepting the request.
        a.findViewById(R.id.loutHold).performClick();
        assertEquals(List.of("holdCall c1"), telecom.requests("hold"));
        telecom.setState(first, Call.STATE_HOLDING);

        a.findViewById(R.id.loutAddCall).performClick();
        // Add Call starts MainActivity with checkAddCall set instead of placing a call itself.
        Intent dialer = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), dialer.getComponent().getClassName());
        assertTrue(dialer.getBooleanExtra("checkAddCall", false));

        Call second = telecom.call("c2", "5550200", Call.STATE_ACTIVE);
        // link fills the second call's mConferenceableCalls with the first call, so the screen
        // offers a merge.
        TelecomDriver.link(second, "mConferenceableCalls", first);
        ParentCallActivity b = open(second);
        // With a held call present, the swap banner shows the held contact and the swap button
        // takes the place of hold.
        waitUntil(() -> b.findViewById(R.id.swapContactName).getVisibility() == View.VISIBLE
                && "Alice Brown".equals(text(b, R.id.swapContactName)));
        assertEquals(View.VISIBLE, b.findViewById(R.id.loutSwap).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.loutHold).getVisibility());

        // Swap unholds the held call; merge sends conference with the current call first and the
        // held call second.
        b.findViewById(R.id.loutSwap).performClick();
        assertEquals(List.of("unholdCall c1"), telecom.requests("unhold"));
        b.findViewById(R.id.loutMerge).performClick();
        assertEquals(List.of("conference c2 c1"), telecom.requests("conference"));
    }

    @Test
    public void conferenceShowsItsTitleAndItsLegs() {
        // A null-numbered call marked PROPERTY_CONFERENCE, with two child calls linked through
        // mChildren.
        Call conference = telecom.call("conf", null, Call.STATE_ACTIVE);
        telecom.setProperties(conference, Call.Details.PROPERTY_CONFERENCE);
        TelecomDriver.link(conference, "mChildren", telecom.call("l1", "5550101", Call.STATE_ACTIVE),
                telecom.call("l2", "5550300", Call.STATE_ACTIVE));
        ParentCallActivity a = open(conference);
        // The title comes from the conference property, because the call has no number.
        waitText(a, R.id.tv_contactName, "Conference Call");
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnConferenceInfo).getVisibility());

        a.findViewById(R.id.btnConferenceInfo).performClick();
        ViewGroup legs = ShadowDialog.getLatestDialog().findViewById(R.id.lout_conference_call);
        // The info dialog gets one row per child call, filled asynchronously, hence the polling.
        waitUntil(() -> legs.getChildCount() == 2);
    }

    @Test
    public void videoHandsTheCallOverOnlyWhereTheAppCanTakeIt() {
        // Installing two video-call packages gives the sheet at least two rows to choose from.
        for (String pkg : new String[]{"com.whatsapp", "com.google.android.apps.tachyon"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ParentCallActivity a = open("c1", "5550101", Call.STATE_ACTIVE);
        a.findViewById(R.id.loutVideoCall).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup apps = sheet.findViewById(R.id.lout_video_call);
        // Alice has no WhatsApp video row: the call is kept.
        apps.getChildAt(0).findViewById(R.id.imageView).performClick();
        assertTrue(telecom.requests("disconnect").isEmpty());

        // The second row hands the call over: the call is disconnected first and the dial intent
        // follows later, so the looper is advanced 500 ms before the started activity is read.
        a.findViewById(R.id.loutVideoCall).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lout_video_call)).getChildAt(1)
                .findViewById(R.id.imageView).performClick();
        assertEquals(List.of("disconnectCall c1"), telecom.requests("disconnect"));
        ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent duo = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.apps.tachyon.action.DIAL", duo.getAction());
        assertEquals(Uri.parse("tel:5550101"), duo.getData());
    }

    @Test
    public void earpieceRouteBlanksTheScreenNearTheEar() {
        open("c1", "5550101", Call.STATE_ACTIVE);
        // routes is the supported-route mask given to both CallAudioState updates; only the
        // selected route differs between them.
        int routes = CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER;
        telecom.service.onCallAudioStateChanged(new CallAudioState(false, CallAudioState.ROUTE_EARPIECE, routes));
        // Earpiece routing acquires a wake lock carrying the tag below, and switching to speaker
        // releases it.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals("color:Salut_ddd", shadowOf(lock).getTag());
        telecom.service.onCallAudioStateChanged(new CallAudioState(false, CallAudioState.ROUTE_SPEAKER, routes));
        assertFalse(lock.isHeld());
    }

    /** The Contacts provider as it answers an app whose contacts access was taken back. */
    public static class ContactsWithoutAccess extends ContactsStubProvider {
        /**
         * Every query throws SecurityException, so any contact lookup through this provider fails.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            throw new SecurityException("READ_CONTACTS");
        }
    }

    @Test
    public void withoutContactsAccessTheCallIsShownByItsNumber() {
        // Registers the failing provider under the contacts authority in place of the normal one.
        Robolectric.setupContentProvider(ContactsWithoutAccess.class, ContactsContract.AUTHORITY);
        ParentCallActivity a = open("c1", "5550101", Call.STATE_ACTIVE);
        // When the lookup throws, the screen and the notification both fall back to the number.
        waitText(a, R.id.tv_contactName, "5550101");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitUntil(() -> shadowOf(manager).getNotification(1010) != null);
        assertEquals("5550101", shadowOf(manager).getNotification(1010).extras.getString(Notification.EXTRA_TITLE));
    }
}
