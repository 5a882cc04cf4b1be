/*
 * Lets the user pick a light, dark or follow-system theme. setMode reads the stored choice into
 * mode and prefMode and marks it with a check icon. Tapping a row only updates those two fields
 * and the icon. Save applies mode app-wide through AppCompatDelegate and then stores prefMode.
 * setMode runs again on every resume, so an unsaved pick is replaced by the stored one.
 */
package com.mivevo.iosdialpad.activites;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.mivevo.CallerId.utils.Preference;
import com.google.android.material.textview.MaterialTextView;
import com.mitra.icall.dialer.callscreen.R;

public class DarkModeActivity extends AppCompatActivity {

    private RelativeLayout loutDefault, back_layout;
    private MaterialTextView text_save, tv_light, tv_dark, tv_default;
    private ImageView iv_light, iv_dark, iv_default;
    private int mode, prefMode;
    private Preference preference;

    private void findByID() {
        back_layout = findViewById(R.id.back_layout);
        loutDefault = findViewById(R.id.loutDefault);
        text_save = findViewById(R.id.text_save);
        tv_light = findViewById(R.id.tv_light);
        tv_dark = findViewById(R.id.tv_dark);
        tv_default = findViewById(R.id.tv_default);
        iv_light = findViewById(R.id.iv_light);
        iv_dark = findViewById(R.id.iv_dark);
        iv_default = findViewById(R.id.iv_default);
        preference = new Preference(this);
    }

    // Stored preference values: 100 = follow system, 101 = light, 102 = dark
    private void setMode() {
        // The follow-system row is shown only on Android 10 (API 29) and later; older versions use
        // light as the default instead, so on API 28 with nothing saved the screen starts on
        // light.
        loutDefault.setVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? View.VISIBLE : View.GONE);
        prefMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? 100 : 101;
        // The version-based value computed above is passed as the default for the stored lookup.
        prefMode = preference.getInteger("systemTheme", prefMode);

        if (prefMode == 100) {
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            showMode(iv_default);
        } else if (prefMode == 101) {
            mode = AppCompatDelegate.MODE_NIGHT_NO;
            showMode(iv_light);
        } else if (prefMode == 102) {
            mode = AppCompatDelegate.MODE_NIGHT_YES;
            showMode(iv_dark);
        }
    }

    private void setOnClick() {
        back_layout.setOnClickListener(view -> onBackPressed());
        text_save.setOnClickListener(view -> {
            // Save applies the pending mode to the app right away and persists the matching
            // preference code so that setMode restores it next time.
            AppCompatDelegate.setDefaultNightMode(mode);
            preference.setInteger("systemTheme", prefMode);
        });

        tv_light.setOnClickListener(view -> {
            showMode(iv_light);
            mode = AppCompatDelegate.MODE_NIGHT_NO;
            prefMode = 101;
        });
        tv_dark.setOnClickListener(view -> {
            showMode(iv_dark);
            mode = AppCompatDelegate.MODE_NIGHT_YES;
            prefMode = 102;
        });
        tv_default.setOnClickListener(view -> {
            showMode(iv_default);
            mode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            prefMode = 100;
        });
    }

    /**
     * Hides all three check icons and then shows the one passed in, so after each call only the
     * chosen row is marked.
     */
    private void showMode(ImageView imageView) {
        iv_light.setVisibility(View.GONE);
        iv_dark.setVisibility(View.GONE);
        iv_default.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dark_mode);
        findByID();
        setOnClick();
        setMode();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Re-reads the stored theme each time the screen comes back to the foreground, so it
            // always shows the saved choice rather than an unsaved tap.
            setMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
