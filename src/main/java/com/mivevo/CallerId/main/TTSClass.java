package com.mivevo.CallerId.main;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.mivevo.CallerId.extra.Constants;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.CallerId.utils.Utility;
import com.mitra.icall.dialer.callscreen.R;

/**
 * Call announcer: speaks "text before + caller + text after" through TextToSpeech with the
 * Constants.PREF_CA_* settings once the engine is ready.
 */
public class TTSClass implements TextToSpeech.OnInitListener {

    /**
     * These defaults apply when the texts were never set. A name "Sam" then gives "Sam is
     * calling".
     */
    public static final String DEF_TXT_BEFORE = "";
    public static final String DEF_TXT_AFTER = "is calling";

    private final Context context;
    private final Preference preference;
    private final boolean test;
    private final String name, number;
    /**
     * Null when idle or after shutTTS(). onInit checks it, so a shutdown before init finishes
     * means nothing is spoken.
     */
    private TextToSpeech tts;

    /**
     * Idle instance: no engine is started, stop and shut do nothing.
     */
    public TTSClass(Context context, Preference preference) {
        this.context = context;
        this.preference = preference;
        this.test = false;
        this.name = null;
        this.number = null;
    }

    /**
     * Speaks a sample phrase with the current settings (the announcer screen's test button).
     */
    public TTSClass(Context context, Preference preference, boolean test) {
        this(context, preference, test, context.getString(R.string.ca_sample_name), null);
    }

    /**
     * Announces a ringing caller; name is null for a number not in the contacts, number is null
     * for a hidden caller.
     */
    public TTSClass(Context context, Preference preference, String name, String number) {
        this(context, preference, false, name, number);
    }

    private TTSClass(Context context, Preference preference, boolean test, String name, String number) {
        this.context = context;
        this.preference = preference;
        this.test = test;
        this.name = name;
        this.number = number;
        // Nothing is queued until the engine calls onInit.
        tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS || tts == null || !shouldSpeak()) return;
        tts.setLanguage(Utility.getLanguageCode());
        tts.setSpeechRate(preference.getFloat(Constants.PREF_CA_SPEECH_RATE, 1f));
        tts.setPitch(preference.getFloat(Constants.PREF_CA_SPEECH_PITCH, 1f));
        String text = getPhrase();
        // A stored count of 0 or less still speaks once. A count of 3 queues the phrase three
        // times in a row.
        int count = Math.max(1, preference.getInteger(Constants.PREF_CA_SPEAK_COUNT, 1));
        for (int i = 0; i < count; i++) {
            // QUEUE_ADD plays each repeat after the one before, and each repeat gets its own
            // utterance id.
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, "announce" + i);
        }
    }

    /**
     * The test phrase always plays; a ringing caller only when the announcer is on, the caller is
     * known (or unknown numbers are on) and the ringer mode is allowed.
     */
    private boolean shouldSpeak() {
        if (test) return true;
        if (!preference.getBoolean(Constants.PREF_CA_SPEAK_NAME, false)) return false;
        // Unknown numbers are announced by default once the announcer is on.
        if (name == null && !preference.getBoolean(Constants.PREF_CA_SPEAK_UNKNOWN, true)) return false;
        int mode = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        if (mode == AudioManager.RINGER_MODE_VIBRATE) {
            return preference.getBoolean(Constants.PREF_CA_SPEAK_VIBRATE, false);
        }
        if (mode == AudioManager.RINGER_MODE_SILENT) {
            return preference.getBoolean(Constants.PREF_CA_SPEAK_SILENT, false);
        }
        // In normal ringer mode the announcement always plays.
        return true;
    }

    /**
     * The caller is the name, else the number read digit by digit, else "unknown caller".
     */
    String getPhrase() {
        String who;
        if (!TextUtils.isEmpty(name)) {
            who = name;
        } else if (!TextUtils.isEmpty(number)) {
            // Each character is followed by a space so the number is read digit by digit: "+123"
            // becomes "+ 1 2 3".
            who = number.replaceAll("(.)", "$1 ").trim();
        } else {
            who = context.getString(R.string.ca_unknown_caller);
        }
        String before = preference.getString(Constants.PREF_CA_TXT_BEFORE, DEF_TXT_BEFORE);
        String after = preference.getString(Constants.PREF_CA_TXT_AFTER, DEF_TXT_AFTER);
        // trim() drops the space left by an empty text before: "" + " Sam " + "is calling" becomes
        // "Sam is calling".
        return (before + " " + who + " " + after).trim();
    }

    public void stopTTS() {
        if (tts != null) tts.stop();
    }

    public void shutTTS() {
        if (tts != null) {
            tts.stop();
            // A shut-down engine cannot be reused; a new TTSClass is needed.
            tts.shutdown();
            tts = null;
        }
    }
}
