/*
 * Settings screen for the call announcer, reading and writing through Preference. onCreate fills
 * each control from its stored value or its default. bindSwitch stores each toggle as it changes,
 * and the count dialog stores a pick immediately. The two texts and the rate and pitch sliders are
 * written only by saveFields, which runs in onPause and before the Test button starts
 * ICallApplication.startTTS; onPause also stops any phrase still speaking.
 */
package com.mivevo.iosdialpad.activites;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.SwitchCompat;

import com.mivevo.CallerId.application.ICallApplication;
import com.mivevo.CallerId.extra.Constants;
import com.mivevo.CallerId.main.TTSClass;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.iosdialpad.utils.DialogUtils;
import com.mitra.icall.dialer.callscreen.R;

/**
 * Call announcer settings (the Constants.PREF_CA_* keys); switches and the count are stored at
 * once, texts, rate and pitch when the screen is left or the test phrase is played.
 */
public class CallAnnouncerActivity extends AppCompatActivity {

    /**
     * The choices offered in the count dialog; each one parses as an int, so Integer.parseInt on a
     * picked value cannot fail.
     */
    private static final String[] COUNTS = {"1", "2", "3", "4", "5"};
    private Preference preference;
    private TextView txtCount;
    private AppCompatEditText edtBefore, edtAfter;
    private SeekBar seekRate, seekPitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_announcer);
        preference = new Preference(this);

        txtCount = findViewById(R.id.txtCount);
        edtBefore = findViewById(R.id.edtBefore);
        edtAfter = findViewById(R.id.edtAfter);
        seekRate = findViewById(R.id.seekRate);
        seekPitch = findViewById(R.id.seekPitch);

        bindSwitch(R.id.switchSpeakName, Constants.PREF_CA_SPEAK_NAME, false);
        // Announcing unknown callers is the only switch that is on by default.
        bindSwitch(R.id.switchSpeakUnknown, Constants.PREF_CA_SPEAK_UNKNOWN, true);
        bindSwitch(R.id.switchVibrate, Constants.PREF_CA_SPEAK_VIBRATE, false);
        bindSwitch(R.id.switchSilent, Constants.PREF_CA_SPEAK_SILENT, false);
        txtCount.setText(String.valueOf(preference.getInteger(Constants.PREF_CA_SPEAK_COUNT, 1)));
        edtBefore.setText(preference.getString(Constants.PREF_CA_TXT_BEFORE, TTSClass.DEF_TXT_BEFORE));
        edtAfter.setText(preference.getString(Constants.PREF_CA_TXT_AFTER, TTSClass.DEF_TXT_AFTER));
        // Rate and pitch run from 0.5 to 2.0 in steps of 0.1.
        seekRate.setProgress(Math.round(preference.getFloat(Constants.PREF_CA_SPEECH_RATE, 1f) * 10) - 5);
        // Worked value: a stored pitch of 1.0 becomes progress 5 and 1.3 becomes 8; an unset key
        // reads as 1.0, giving 5.
        seekPitch.setProgress(Math.round(preference.getFloat(Constants.PREF_CA_SPEECH_PITCH, 1f) * 10) - 5);

        findViewById(R.id.back_layout).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.loutCount).setOnClickListener(v ->
                DialogUtils.sortDialog(this, COUNTS, txtCount.getText().toString(), count -> {
                    preference.setInteger(Constants.PREF_CA_SPEAK_COUNT, Integer.parseInt(count));
                    txtCount.setText(count);
                }));
        findViewById(R.id.btnTest).setOnClickListener(v -> {
            // Saving first makes the stored texts, rate and pitch match the screen when speech
            // starts.
            saveFields();
            ICallApplication.startTTS(getApplicationContext());
        });
    }

    private void bindSwitch(int id, String key, boolean def) {
        SwitchCompat switchCompat = findViewById(id);
        switchCompat.setChecked(preference.getBoolean(key, def));
        // Each toggle is stored the moment it changes, unlike the text fields.
        switchCompat.setOnCheckedChangeListener((button, checked) -> preference.setBoolean(key, checked));
    }

    private void saveFields() {
        preference.setString(Constants.PREF_CA_TXT_BEFORE, String.valueOf(edtBefore.getText()).trim());
        preference.setString(Constants.PREF_CA_TXT_AFTER, String.valueOf(edtAfter.getText()).trim());
        // Inverse of the onCreate mapping: progress 7 stores 1.2 and progress 0 stores 0.5. The
        // texts above are trimmed before storing.
        preference.putFloat(Constants.PREF_CA_SPEECH_RATE, (seekRate.getProgress() + 5) / 10f);
        preference.putFloat(Constants.PREF_CA_SPEECH_PITCH, (seekPitch.getProgress() + 5) / 10f);
    }

    @Override
    protected void onPause() {
        super.onPause();
        saveFields();
        // Stops speech so a test phrase does not keep playing after the screen is left.
        ICallApplication.stopTTS(getApplicationContext());
    }
}
