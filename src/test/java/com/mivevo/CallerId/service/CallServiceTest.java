/*
 * Exercises the in-call service through a TelecomDriver that adds, changes and removes calls, and
 * checks what the service does in response. The checks cover which activity it starts, the call
 * notification with id 1010, the torch blinking, the spoken caller name, the post-call screen and
 * the recorder's cleanup. Started activities are read one at a time with nextStarted, and
 * notifications are polled with waitUntil because they appear asynchronously. DeviceRecorder
 * replaces the MediaRecorder shadow in one test, so that prepare and stop can fail there as they
 * do on a device.
 */
package com.mivevo.CallerId.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TelecomDriver.idle;
import static testsupport.TelecomDriver.nextStarted;
import static testsupport.TelecomDriver.waitUntil;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaRecorder;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.telecom.Call;
import android.widget.TextView;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.CallerId.extra.Constants;
import com.mivevo.CallerId.extra.Recorder;
import com.mivevo.CallerId.main.ParentCallActivity;
import com.mivevo.CallerId.main.PostCallActivity;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.CallerId.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.IOException;
import java.util.List;

import testsupport.SystemProviders;
import testsupport.TelecomDriver;

/** What the in-call service does with the calls Telecom hands it (E1, E16, E18-E20). */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    private Application app;
    private TelecomDriver telecom;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        telecom = new TelecomDriver();
        SystemProviders.addContact("Alice Brown", false, "555-0101");
    }

    /**
     * Waits for the notification with id 1010 and returns it; the test fails if it never appears.
     */
    private Notification callNotification() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitUntil(() -> shadowOf(manager).getNotification(1010) != null);
        return shadowOf(manager).getNotification(1010);
    }

    @Test
    public void ringingOpensTheCallScreenOnlyWhenLockedOrScreenOff() {
        // setUp leaves the screen on and unlocked, so a ringing call starts no activity.
        Call first = telecom.add("c1", "5550101", Call.STATE_RINGING);
        assertNull(nextStarted());

        telecom.remove(first);
        nextStarted(); // the post-call screen
        // With the keyguard reporting restricted input mode, the next ringing call must open the
        // call screen.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        telecom.add("c2", "5550101", Call.STATE_RINGING);
        Intent screen = nextStarted();
        assertEquals(ParentCallActivity.class.getName(), screen.getComponent().getClassName());
        // The intent carries the number, isNew and FLAG_ACTIVITY_NEW_TASK, which Android needs
        // when a service starts an activity.
        assertEquals("5550101", screen.getStringExtra("incomingNumber"));
        assertTrue(screen.getBooleanExtra("isNew", false));
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void headsUpShowsTheCallerAndAnswers() throws Exception {
        telecom.add("c1", "5550101", Call.STATE_RINGING);
        Notification n = callNotification();
        assertEquals("Alice Brown", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Notification.CATEGORY_CALL, n.category);
        // The full-screen intent opens the call screen with fromNotification set; the actions come
        // in Decline, Answer order.
        Intent full = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertEquals(ParentCallActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(full.getBooleanExtra("fromNotification", false));
        assertEquals("Decline", n.actions[0].title.toString());
        assertEquals("Answer", n.actions[1].title.toString());

        // Sending Answer records answerCall and then starts the call screen.
        n.actions[1].actionIntent.send();
        idle();
        assertEquals(List.of("answerCall c1 0"), telecom.requests("answer"));
        assertEquals(ParentCallActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withheldNumberRingsAsUnknown() {
        // With the screen off, the withheld call opens the call screen at once.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        telecom.add("c1", null, Call.STATE_RINGING);
        Intent screen = nextStarted();
        // The withheld number leaves the incomingNumber extra unset, while the notification titles
        // the call Unknown.
        assertNull(screen.getStringExtra("incomingNumber"));
        assertEquals("Unknown", callNotification().extras.getString(Notification.EXTRA_TITLE));

        ParentCallActivity a = Robolectric.buildActivity(ParentCallActivity.class, screen).setup().get();
        // The activity built from that intent must still reach the incoming layout despite the
        // missing number.
        waitUntil(() -> a.findViewById(R.id.lay_incoming).isShown());
    }

    @Test
    public void torchBlinksWhileRingingAndStopsOnAnswer() {
        // led_flash enables blinking while ringing, and the one camera registered has a flash.
        PreferenceUtils.getInstance().putPreference("led_flash", true);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", flash);

        Call call = telecom.add("c1", "5550101", Call.STATE_RINGING);
        // The torch is compared before and after 800 ms, so the test holds whether blinking starts
        // with the torch on or off.
        boolean before = shadowOf(cameras).getTorchMode("0");
        ShadowLooper.idleMainLooper(800, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertNotEquals(before, shadowOf(cameras).getTorchMode("0"));

        telecom.setState(call, Call.STATE_ACTIVE);
        // After answering, two separate 2000 ms waits show the torch stays off rather than being
        // caught between toggles.
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void callerNameIsSpokenWithTheStoredWordsUntilAnswered() {
        Preference preference = new Preference(app);
        preference.setBoolean(Constants.PREF_CA_SPEAK_NAME, true);
        preference.setString(Constants.PREF_CA_TXT_BEFORE, "Call from");
        preference.setString(Constants.PREF_CA_TXT_AFTER, "now");
        // The engine that exists before the call is kept, so the wait can recognise the new one
        // the ringing call creates.
        TextToSpeech idleEngine = ShadowTextToSpeech.getLastTextToSpeechInstance();

        Call call = telecom.add("c1", "5550101", Call.STATE_RINGING);
        waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != idleEngine);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The spoken line is the before text, the contact name and the after text, joined by
        // spaces.
        assertEquals(List.of("Call from Alice Brown now"), shadowOf(tts).getSpokenTextList());

        telecom.setState(call, Call.STATE_ACTIVE);
        // Answering the call stops the engine mid-announcement.
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void postCallScreenFollowsTheLastCallUnlessSwitchedOff() {
        Call call = telecom.add("c1", "5550101", Call.STATE_RINGING);
        callNotification();
        telecom.setState(call, Call.STATE_ACTIVE);
        telecom.remove(call);
        // Removing the call clears notification 1010 and starts PostCallActivity with the number.
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1010));
        Intent after = nextStarted();
        assertEquals(PostCallActivity.class.getName(), after.getComponent().getClassName());
        assertEquals("5550101", after.getStringExtra("number"));
        PostCallActivity screen = Robolectric.buildActivity(PostCallActivity.class, after).setup().get();
        assertEquals("Alice Brown", ((TextView) screen.findViewById(R.id.tv_post_name)).getText().toString());

        // With PostCallScreen false, a later call that ends starts no activity at all.
        new Preference(app).setBoolean("PostCallScreen", false);
        Call next = telecom.add("c2", "5550101", Call.STATE_RINGING);
        telecom.remove(next);
        assertNull(nextStarted());
    }

    @Test
    public void anOutgoingCallWaitingForItsSimOpensTheCallScreenWhileUnlocked() {
        // A call waiting for a SIM choice opens the call screen even though the screen is on and
        // unlocked.
        telecom.add("o1", "5550101", Call.STATE_SELECT_PHONE_ACCOUNT);
        assertEquals(ParentCallActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** MediaRecorder as a device runs it: prepare fails without storage; stop fails unless started, or with no data yet. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Switches the test sets before each recorder call; last keeps the shadow from the latest
         * prepare so that its final state can be read.
         */
        static boolean noStorage, noData;
        static DeviceRecorder last;

        @Implementation
        @Override
        protected void prepare() {
            last = this;
            // raise throws the checked IOException from an override that declares none, the way a
            // device's prepare fails without storage.
            if (noStorage) DeviceRecorder.<RuntimeException>raise(new IOException("no storage"));
            super.prepare();
        }

        @Implementation
        @Override
        protected void stop() {
            // stop throws unless the recorder is recording, and also whenever noData is set.
            if (getState() != STATE_RECORDING) throw new IllegalStateException();
            if (noData) throw new RuntimeException("stop failed");
            super.stop();
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> void raise(Throwable t) throws T {
            throw (T) t;
        }
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void recorderReleasesTheMicrophoneWhenStartOrStopFails() {
        Recorder recorder = new Recorder();
        DeviceRecorder.noData = false;
        // The first start fails at prepare; the second start, with storage back, must succeed and
        // leave the recorder started.
        DeviceRecorder.noStorage = true;
        recorder.startRecording();
        DeviceRecorder.noStorage = false;
        recorder.startRecording();
        assertTrue(recorder.isStarted());
        // Here stop fails, and the last recorder must still end in STATE_RELEASED.
        DeviceRecorder.noData = true;
        recorder.stopRecording();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, DeviceRecorder.last.getState());
    }
}
