/*
 * Walks from MainActivity's settings to CallAnnouncerActivity and turns the announcer on with text
 * before and after the name and a repeat count of 2. The spoken lines are checked through
 * Robolectric's TextToSpeech shadow. Both the Test button and ICallApplication.startTTS, for a
 * ringing caller, produce the before text, the name and the after text, spoken once per count.
 * After the switch is turned off and the screen paused, startTTS speaks nothing.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ContactsFixture.idle;

import android.app.AlertDialog;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.CallerId.application.ICallApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.List;

import testsupport.ContactsFixture;

/** Call announcer (C16): the settings screen and what a ringing caller then hears. */
@RunWith(RobolectricTestRunner.class)
public class CallAnnouncerActivityTest {

    /**
     * The cast works only because the test application is ICallApplication; any other application
     * class would throw here.
     */
    private final ICallApplication app = (ICallApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ContactsFixture.setUp();
    }

    @After
    public void tearDown() {
        ContactsFixture.tearDown();
    }

    /**
     * Reports a successful init to the listener of the most recent TextToSpeech instance and
     * returns the text that instance has spoken. Calling it right after each trigger reads that
     * trigger's instance.
     */
    private static List<String> spoken() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts.getSpokenTextList();
    }

    /** Switched on with texts and a count of 2, a ringing caller is announced twice; switched off, nothing. */
    @Test
    public void announcesCallerWithStoredTextsAndStaysSilentWhenOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.loutSetting).performClick();
        // Clears the activities started by the settings click, so the next one read is the
        // announcer screen.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.loutCallAnnouncer).performClick();
        idle();
        ActivityController<CallAnnouncerActivity> screen = Robolectric.buildActivity(CallAnnouncerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        CallAnnouncerActivity announcer = screen.get();

        announcer.findViewById(R.id.switchSpeakName).performClick();
        ((EditText) announcer.findViewById(R.id.edtBefore)).setText("Call from");
        ((EditText) announcer.findViewById(R.id.edtAfter)).setText("please answer");
        announcer.findViewById(R.id.loutCount).performClick();
        AlertDialog counts = (AlertDialog) ShadowDialog.getLatestDialog();
        // The item at position 1 of the count list selects 2, as the count label then shows.
        counts.getListView().performItemClick(null, 1, 1);
        assertEquals("2", ((TextView) announcer.findViewById(R.id.txtCount)).getText().toString());

        announcer.findViewById(R.id.btnTest).performClick();
        // The Test button uses a sample name, joins the before text, the name and the after text
        // with spaces, and repeats the line for a count of 2.
        assertEquals(Arrays.asList("Call from John Smith please answer", "Call from John Smith please answer"), spoken());
        // startTTS is only called while the screen is paused, the state the screen is in when a
        // call arrives over it.
        screen.pause();

        ICallApplication.startTTS(app, "Ann Lee", "5550101");
        assertEquals(Arrays.asList("Call from Ann Lee please answer", "Call from Ann Lee please answer"), spoken());

        screen.resume();
        // A second tap on the switch turns the announcer off again.
        announcer.findViewById(R.id.switchSpeakName).performClick();
        screen.pause();
        ICallApplication.startTTS(app, "Ann Lee", "5550101");
        assertTrue(spoken().isEmpty());
    }
}
