/*
 * Lets the user pick a call-answer button style from thumbnails bundled in the app's assets.
 * populateThumb lists the thumbnail folder into a two-column grid. A tap first goes through the
 * shared interstitial ad manager, and then the chosen style's asset paths are stored in
 * Preference. The screen then finishes with RESULT_OK. Position 2 is stored as a GIF style and
 * every other position as PNG, with position 0 stored as "default". Back presses and the toolbar
 * home button also go through the ad manager before the screen closes.
 */
package com.mivevo.iosdialpad.activites;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivevo.CallerId.application.ICallApplication;
import com.mivevo.CallerId.utils.Constant;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.googlead.BannerAdManager;
import com.mivevo.googlead.InterstitialAdManager;
import com.mivevo.iosdialpad.adapter.CallButtonAdapter;
import com.mivevo.iosdialpad.views.RecyclerTouchListener;
import com.mitra.icall.dialer.callscreen.R;

import java.io.IOException;
import java.util.ArrayList;

public class ButtonThemeActivity extends AppCompatActivity {
    public TextView headerTextView;
    public RecyclerView recyclerView;
    public ArrayList<String> adapterItems;
    public Context context;

    public CallButtonAdapter callButtonAdapter;

    private Preference preference;

    /**
     * Holds the asset-relative thumbnail paths in listing order, so a grid position indexes
     * straight into it.
     */
    public ArrayList<String> thumbPaths = new ArrayList<>();

    private InterstitialAdManager interstitialAdManager;

    private FrameLayout adContainerView;

    /**
     * Depends on context, recyclerView, headerTextView, interstitialAdManager and preference, all
     * of which onCreate assigns before calling this.
     */
    private void init() {
        headerTextView.setText(R.string.cbtn);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        populateThumb();
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The theme is applied and the screen closed only inside this callback, so the
                // choice takes effect after the ad is shown or skipped.
                interstitialAdManager.showSingleAdIfAvailable(
                        ButtonThemeActivity.this,
                        () -> {
                            if (position == 2) {
                                applyGifTheme(position);
                            } else {
                                applyPngTheme(position);
                            }
                            // RESULT_OK lets the calling screen know a style was saved.
                            setResult(RESULT_OK);
                            finish();
                        }
                );
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }


    public void applyGifTheme(int position) {
        String selected = "file:///android_asset/" + thumbPaths.get(position);
        // The button images are looked up by grid position. For example, position 2 gives
        // callFolder + "/c2/0.gif" for green and "/c2/1.gif" for red. This assumes the thumbnail
        // order matches the c<n> subfolders.
        String greenPath = "file:///android_asset/" + Constant.callFolder + "/c" + position + "/0.gif";
        String redPath = "file:///android_asset/" + Constant.callFolder + "/c" + position + "/1.gif";
        preference.setString(Constant.scall, selected);

        // Position 0 stores "default" instead of asset paths for both buttons.
        if (position == 0) {
            preference.setString(Constant.cgreen, "default");
            preference.setString(Constant.cred, "default");
        } else {
            preference.setString(Constant.cgreen, greenPath);
            preference.setString(Constant.cred, redPath);
        }
        preference.setBoolean("CheckGIF", false);

    }
    public void applyPngTheme(int position) {
        String selected = "file:///android_asset/" + thumbPaths.get(position);
        // Same layout as applyGifTheme with .png files. For example, position 3 gives callFolder +
        // "/c3/0.png" and "/c3/1.png".
        String greenPath = "file:///android_asset/" + Constant.callFolder + "/c" + position + "/0.png";
        String redPath = "file:///android_asset/" + Constant.callFolder + "/c" + position + "/1.png";
        Log.i("CallButton_sfsfsfv1 : ", "Activity : "+selected +" -- "+ greenPath +" -- "+redPath);
        preference.setString(Constant.scall, selected);

        if (position == 0) {
            preference.setString(Constant.cgreen, "default");
            preference.setString(Constant.cred, "default");
        } else {
            preference.setString(Constant.cgreen, greenPath);
            preference.setString(Constant.cred, redPath);
        }
        preference.setBoolean("CheckGIF", true);
    }


    @Override
    public void onBackPressed() {
        // The screen closes only in the callback, once the ad is shown or skipped.
        interstitialAdManager.showSingleAdIfAvailable(this, super::onBackPressed);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_button_theme);

        findViewById(R.id.loutBack).setOnClickListener(v -> onBackPressed());
        adContainerView = findViewById(R.id.adContainerView);
        // The banner is loaded independently of the interstitial fetched just below.
        BannerAdManager.loadBanner(this, adContainerView);
        // Get the InterstitialAdManager from the Application class:
        ICallApplication app = (ICallApplication) getApplicationContext();
        // Taken from the application, so every screen shares one interstitial manager instead of
        // creating its own.
        interstitialAdManager = app.getInterstitialAdManager();

        preference = new Preference(this);
        context = this;
        headerTextView = findViewById(R.id.my_header_text);
        recyclerView = findViewById(R.id.rcvcall);
        init();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Routes the toolbar home button through onBackPressed, so it passes through the same ad
        // step.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void populateThumb() {
        thumbPaths.clear();
        // Starting from an empty array means a failed asset listing just leaves the loop empty.
        String[] files = new String[0];
        try {
            files = this.getApplicationContext().getResources().getAssets().list(Constant.cthumbFolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String s : files) {
            // adapterItems is set to the same list object as thumbPaths, so the adapter and the
            // click handlers index the same entries.
            adapterItems = thumbPaths;
            adapterItems.add(Constant.cthumbFolder + "/" + s);
        }
        // A new adapter is created on each call, replacing the recycler's previous one.
        callButtonAdapter = new CallButtonAdapter(this, adapterItems);
        recyclerView.setAdapter(callButtonAdapter);
    }
}
