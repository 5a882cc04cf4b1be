/*
 * Robolectric tests of the application class, which the runner has already created for each test.
 * The first test checks the quick replies stored at start-up and that a screen-off broadcast stops
 * speech. The second checks that a stored theme value sets dark mode and survives the permission
 * activity. NightModeIsolation is called before each test, and the default night mode is reset
 * after each one.
 */
package com.mivevo.CallerId.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import androidx.appcompat.app.AppCompatDelegate;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.iosdialpad.activites.ColorCallPermissionActivity;
import com.mivevo.iosdialpad.model.QuickResponseModel;
import com.mivevo.iosdialpad.utils.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;

import testsupport.NightModeIsolation;

@RunWith(RobolectricTestRunner.class)
public class ICallApplicationTest {

    /**
     * The cast holds only while ICallApplication is the application class Robolectric builds from
     * the manifest.
     */
    private final ICallApplication app = (ICallApplication) RuntimeEnvironment.getApplication();

    @Before
    public void forgetActivitiesOfEarlierTests() throws Exception {
        NightModeIsolation.forgetActivitiesOfEarlierTests();
    }

    @After
    public void resetNightMode() {
        // The default night mode is static, so it goes back to follow-system to keep it from
        // carrying into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void startSeedsTheQuickRepliesAndScreenOffStopsSpeech() {
        assertSame(app, ICallApplication.getApplication());
        ArrayList<QuickResponseModel> replies = new TinyDB(app).getListObject("quickResList", QuickResponseModel.class);
        // Start-up is expected to store four replies under quickResList. The first and last
        // messages come from string resources, and the last one cannot be deleted.
        assertEquals(4, replies.size());
        assertEquals(app.getString(R.string.meeting_right_now), replies.get(0).msg);
        assertEquals(app.getString(R.string.not_convenient), replies.get(3).msg);
        assertFalse(replies.get(3).canDelete);

        ICallApplication.startTTS(app, "Anna", "5550100");
        // The shadow returns the most recently created TextToSpeech, which is the one startTTS
        // just built.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling the main looper delivers the broadcast to its receivers before the assertion
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(tts).isStopped());
    }

    @Test
    public void aStoredDarkThemeIsAppliedAtStartAndKeptByTheLaunchScreen() {
        // The test stores 102 under systemTheme and expects onCreate, called again here, to turn
        // it into MODE_NIGHT_YES.
        new Preference(app).setInteger("systemTheme", 102);
        app.onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Launching the permission activity must leave the stored dark mode in place.
        Robolectric.buildActivity(ColorCallPermissionActivity.class).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
