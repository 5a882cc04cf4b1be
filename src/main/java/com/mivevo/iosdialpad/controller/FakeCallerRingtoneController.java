/*
 * Drives a two-option ringtone chooser for the fake-call screen and stores the chosen file path
 * under the preference key PREF_FC_RINGTONE. The constructor binds the views and attaches the
 * click handlers. On first run it copies a bundled raw sound into app storage as the default, then
 * marks the matching option. Choosing the default rewrites that copy and its path, while choosing
 * custom opens a music picker and marks custom only when the picker returns RESULT_OK.
 */
package com.mivevo.iosdialpad.controller;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.widget.AppCompatImageView;

import com.mivevo.CallerId.utils.Preference;
import com.mivevo.iosdialpad.activites.MusicPickerActivity;
import com.mivevo.iosdialpad.activityResult.BetterActivityResult;
import com.mitra.icall.dialer.callscreen.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FakeCallerRingtoneController {

    private final Activity activity;
    private final Preference preference;
    private final BetterActivityResult<Intent, ActivityResult> activityLauncher;

    private RelativeLayout loutDefault, loutCustom;
    private AppCompatImageView iv_default, iv_custom;

    public FakeCallerRingtoneController(Activity activity, Preference preference, BetterActivityResult<Intent, ActivityResult> activityLauncher) {
        this.activity = activity;
        this.preference = preference;
        this.activityLauncher = activityLauncher;

        // findByID must run before setOnClick and showView, since both read the view fields it
        // fills.
        findByID();
        setOnClick();

        String ringtone_uri = preference.getString("PREF_FC_RINGTONE", null);
        // When no path is stored yet, the default file is created and its path saved; ringtone_uri
        // stays null, so the check below takes the default branch.
        if (ringtone_uri == null) {
            File file = new File(activity.getFilesDir(), "fake_def_ring_tone.mp3");
            preference.setString("PREF_FC_RINGTONE", file.getAbsolutePath());
            copyRawToFile(R.raw.incoming_call_ringtone, file);
        }
        // A stored path counts as custom only when it lacks the default file name, so the copied
        // default still marks the default option.
        if (ringtone_uri != null && !ringtone_uri.contains("fake_def_ring_tone.mp3")) {
            showView(iv_custom);
        } else {
            showView(iv_default);
        }
    }

    /**
     * Streams the raw resource into target in 1 KB chunks and overwrites any existing file; an
     * IOException is printed and dropped, not passed to the caller.
     */
    private void copyRawToFile(int id, File target) {
        try (InputStream in = activity.getResources().openRawResource(id);
             FileOutputStream out = new FileOutputStream(target.getAbsolutePath())) {
            byte[] buff = new byte[1024];
            int read;
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void findByID() {
        loutDefault = activity.findViewById(R.id.loutDefault);
        loutCustom = activity.findViewById(R.id.loutCustom);

        iv_default = activity.findViewById(R.id.iv_default);
        iv_custom = activity.findViewById(R.id.iv_custom);
    }

    private void setOnClick() {
        loutDefault.setOnClickListener(v -> {
            showView(iv_default);
            File file = new File(activity.getFilesDir(), "fake_def_ring_tone.mp3");
            preference.setString("PREF_FC_RINGTONE", file.getAbsolutePath());
            copyRawToFile(R.raw.incoming_call_ringtone, file);
        });

        loutCustom.setOnClickListener(v -> {
            Intent mIntent = new Intent(activity, MusicPickerActivity.class);
            // This callback only moves the check mark and writes no preference itself.
            activityLauncher.launch(mIntent, result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    showView(iv_custom);
                }
            });
        });
    }

    /**
     * Hides both check images before showing v, so exactly one of them ends up visible.
     */
    private void showView(View v) {
        iv_default.setVisibility(View.GONE);
        iv_custom.setVisibility(View.GONE);
        v.setVisibility(View.VISIBLE);
    }
}
