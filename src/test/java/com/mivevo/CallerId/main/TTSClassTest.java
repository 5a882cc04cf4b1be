/*
 * Checks which words the ring-time announcer speaks, depending on the stored preferences and the
 * ringer mode. announce builds a new TTSClass, completes the engine's start-up by hand with
 * SUCCESS, and returns what the latest engine spoke. Each call therefore tests a fresh announcer
 * against the preferences as they stand at that moment.
 */
package com.mivevo.CallerId.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

import com.mivevo.CallerId.extra.Constants;
import com.mivevo.CallerId.utils.Preference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;
import java.util.List;

/** The announcer's ring-time rules: who is spoken, and when it keeps quiet. */
@RunWith(RobolectricTestRunner.class)
public class TTSClassTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Preference preference;

    @Before
    public void setUp() {
        preference = new Preference(app);
        // Name announcement is switched on for every test; each test then changes the other
        // switches.
        preference.setBoolean(Constants.PREF_CA_SPEAK_NAME, true);
    }

    private List<String> announce(String name, String number) {
        new TTSClass(app, preference, name, number);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine does not finish its start-up by itself, so the test delivers SUCCESS,
        // and the text is spoken only after that.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts.getSpokenTextList();
    }

    @Test
    public void unknownNumbersAreReadDigitByDigitOrKeptQuiet() {
        // A number with no name is spoken digit by digit, 55501 becoming "5 5 5 0 1"; with no
        // number at all, the words are "unknown caller".
        assertEquals(Collections.singletonList("5 5 5 0 1 is calling"), announce(null, "55501"));
        assertEquals(Collections.singletonList("unknown caller is calling"), announce(null, null));
        preference.setBoolean(Constants.PREF_CA_SPEAK_UNKNOWN, false);
        // With PREF_CA_SPEAK_UNKNOWN off, callers without a name are not announced, while named
        // callers still are.
        assertTrue(announce(null, "55501").isEmpty());
        assertEquals(Collections.singletonList("Ann is calling"), announce("Ann", "55501"));
    }

    @Test
    public void vibrateAndSilentModesSpeakOnlyWhenAllowed() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode keeps quiet until PREF_CA_SPEAK_VIBRATE is set, and silent mode likewise
        // needs PREF_CA_SPEAK_SILENT.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertTrue(announce("Ann", "55501").isEmpty());
        preference.setBoolean(Constants.PREF_CA_SPEAK_VIBRATE, true);
        assertEquals(1, announce("Ann", "55501").size());
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertTrue(announce("Ann", "55501").isEmpty());
        preference.setBoolean(Constants.PREF_CA_SPEAK_SILENT, true);
        assertEquals(1, announce("Ann", "55501").size());
    }
}
