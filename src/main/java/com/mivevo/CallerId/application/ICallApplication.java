/*
 * Application subclass that, at process start, publishes itself through a static instance,
 * initializes preferences, registers screen and settings listeners whose callbacks stop speech,
 * starts ad loading, applies the saved night-mode choice and seeds default quick-response
 * messages. It owns the single text-to-speech helper: the static startTTS and stopTTS methods cast
 * the given context to this class, then replace or stop that helper. It also holds call-related
 * fields for other components to share.
 */
package com.mivevo.CallerId.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telecom.Call;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import com.mivevo.CallerId.main.TTSClass;
import com.mivevo.CallerId.service.CallService;
import com.mivevo.CallerId.service.ScreenReceiver;
import com.mivevo.CallerId.service.VolumeButtonObserver;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.CallerId.utils.PreferenceUtils;
import com.mivevo.googlead.InterstitialAdManager;
import com.mivevo.iosdialpad.googlead.GoogleNativeAdManager;
import com.mivevo.iosdialpad.model.QuickResponseModel;
import com.mivevo.iosdialpad.utils.TinyDB;
import com.mitra.icall.dialer.callscreen.R;

import java.util.ArrayList;

public class ICallApplication extends Application {

    /**
     * Set in onCreate; before that getApplication returns null and getContext fails on the null.
     */
    public static ICallApplication applicationInstance;
    public CallService inCallService;
    public Call call, newCall;
    private TTSClass ttsClass;
    private InterstitialAdManager interstitialAdManager;

    public static ICallApplication getApplication() {
        return applicationInstance;
    }

    public static Context getContext() {
        return getApplication().getApplicationContext();
    }

    public static void startTTS(Context context) {
        // The context must be the ICallApplication instance itself; an Activity context makes this
        // cast throw ClassCastException.
        ICallApplication myApp = (ICallApplication) context;
        myApp.playTts();

    }

    public static void startTTS(Context context, String name, String number) {
        ICallApplication myApp = (ICallApplication) context;
        myApp.playTts(name, number);

    }

    public static void stopTTS(Context context) {
        ICallApplication myApp = (ICallApplication) context;
        myApp.getTtsClass().stopTTS();
    }

    private void playTts() {
        // Shuts down the previous helper before replacing it, so an older speech engine is not
        // left running alongside the new one.
        if (ttsClass != null) {
            ttsClass.shutTTS();
        }
        ttsClass = new TTSClass(this, new Preference(this), true);
    }

    private void playTts(String name, String number) {
        if (ttsClass != null) {
            ttsClass.shutTTS();
        }
        ttsClass = new TTSClass(this, new Preference(this), name, number);
    }

    private TTSClass getTtsClass() {
        // Creates a helper lazily so stopTTS has an object to call even when no speech was
        // started.
        if (ttsClass == null) {
            ttsClass = new TTSClass(this, new Preference(this));
        }
        return ttsClass;
    }

    private void registerRec() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        // Hands the receiver a callback that stops speech, for screen on, screen off and
        // media-button broadcasts.
        ScreenReceiver mReceiver = new ScreenReceiver(() -> stopTTS(this));
        registerReceiver(mReceiver, filter);

        final VolumeButtonObserver observer = new VolumeButtonObserver(this, new Handler(),
                () -> stopTTS(this));
        // Watches all of Settings.System including descendant URIs, since notifyForDescendants is
        // true; the observer is handed a callback that stops speech.
        this.getApplicationContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, observer);
    }

    private void loadAd() {
        GoogleNativeAdManager.getInstance().loadAd(this);
        getInterstitialAdManager();
    }

    /**
     * The first call creates the manager; each later call reuses it and calls fetchAd on it.
     */
    public InterstitialAdManager getInterstitialAdManager() {
        if (interstitialAdManager == null) {
            interstitialAdManager = new InterstitialAdManager(this);
        } else {
            interstitialAdManager.fetchAd();
        }
        return interstitialAdManager;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so the preference setup below and any static lookup during startup see
        // this instance.
        applicationInstance = this;

        PreferenceUtils.getInstance().init(applicationInstance);
        registerRec();

        int defaultTheme;
        // Default theme code is 100, follow system, on Android 10 and above, where system dark
        // mode exists, and 101, always light, below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            defaultTheme = 100;
        } else {
            defaultTheme = 101;
        }
        Preference mSharePreference = new Preference(this);
        int theme = mSharePreference.getInteger("systemTheme", defaultTheme);//This for android 10 Dark Theme
        loadAd();
        // Maps the stored code to a night mode: 100 follows the system, 101 forces light, 102
        // forces dark, and any other value leaves the mode unchanged. For example, on Android 9
        // with nothing saved, theme is 101 and light mode is forced.
        if (theme == 100) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        } else if (theme == 101) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (theme == 102) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }
        final TinyDB tinyDb = new TinyDB(this);
        final ArrayList arrayList = tinyDb.getListObject("quickResList", QuickResponseModel.class);
        // Seeds the four default replies only when the stored list is empty, so a user's edited
        // list is kept across launches, while a list emptied by the user is refilled on the next
        // start.
        if (arrayList.isEmpty()) {
            arrayList.add(new QuickResponseModel(getString(R.string.meeting_right_now), false));
            arrayList.add(new QuickResponseModel(getString(R.string.driving_right_now), false));
            arrayList.add(new QuickResponseModel(getString(R.string.busy_right_now), false));
            arrayList.add(new QuickResponseModel(getString(R.string.not_convenient), false));

            tinyDb.putListObject("quickResList", arrayList);
        }
    }
}
