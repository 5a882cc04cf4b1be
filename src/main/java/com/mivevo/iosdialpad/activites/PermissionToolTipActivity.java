/*
 * Shows a full-screen tooltip overlay with an animated GIF from the app's assets, loaded through
 * Glide, and an optional caption taken from the intent's "autostart" extra. Tapping anywhere on
 * the overlay closes it.
 */
package com.mivevo.iosdialpad.activites;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.mitra.icall.dialer.callscreen.R;

public class PermissionToolTipActivity extends AppCompatActivity {

    // Counts launches that came without an "autostart" text
    public int missingTextCount;
    public RelativeLayout transLayout;
    public ImageView gifImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_tool_tip);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        // Stretches the window to the display's full width and height so the overlay covers the
        // whole screen.
        getWindow().setLayout(size.x, size.y);

        transLayout = findViewById(R.id.translayRel);
        gifImage = findViewById(R.id.perSwitch);

        Glide.with(this).load("file:///android_asset/gifset/gif_per_tint.gif").into(gifImage);

        TextView textView = findViewById(R.id.text_trans);

        // The click listener is on the root layout, so a tap anywhere on the overlay finishes the
        // activity.
        transLayout.setOnClickListener(v -> {
            finish();
        });

        // When the extra is absent, the caption keeps whatever text the layout gives it.
        String text = getIntent().getStringExtra("autostart");
        if (text != null)
            textView.setText(text);
        else
            missingTextCount++;
    }
}
