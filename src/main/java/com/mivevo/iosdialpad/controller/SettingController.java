/*
 * Runs the settings screen. It looks up the setting rows, shows the stored preferences in the
 * switches and labels, and sends taps on setting rows and switches through onItemClick.
 * onItemClick first asks the application's interstitial ad manager to show an ad, then performs
 * the tapped row's action. Toggle rows flip a boolean in Preference and update the matching switch
 * or label, while other rows start a settings activity or open a manufacturer-specific
 * troubleshooting dialog. The rate, share, more-apps and privacy rows call AppUtils directly,
 * without the ad step.
 */
package com.mivevo.iosdialpad.controller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.mivevo.CallerId.application.ICallApplication;
import com.mivevo.CallerId.main.utils.FlashLight;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.CallerId.utils.PreferenceUtils;
import com.mivevo.googlead.GoogleNativeAdView;
import com.mivevo.googlead.InterstitialAdManager;
import com.mivevo.iosdialpad.activites.BlockListActivity;
import com.mivevo.iosdialpad.activites.ButtonThemeActivity;
import com.mivevo.iosdialpad.activites.CallAnnouncerActivity;
import com.mivevo.iosdialpad.activites.DarkModeActivity;
import com.mivevo.iosdialpad.activites.FakeCallSettingActivity;
import com.mivevo.iosdialpad.activites.QuickResponseActivity;
import com.mivevo.iosdialpad.activites.SpeedDialActivity;
import com.mivevo.iosdialpad.activites.WallpaperActivity;
import com.mivevo.iosdialpad.googlead.GoogleNativeAdManager;
import com.mivevo.iosdialpad.utils.AppUtils;
import com.mivevo.iosdialpad.utils.DialogUtils;
import com.mitra.icall.dialer.callscreen.R;

public class SettingController {

    private final Activity activity;
    /**
     * Read once from Build.MANUFACTURER. openTroubleshooting compares it, ignoring case, against
     * the same four names that make the trouble-guide row visible in init.
     */
    private final String manufacturer = Build.MANUFACTURER;

    private GoogleNativeAdView settingNativeAdView;
    private RelativeLayout setting_layout;

    /**
     * Created in findByID rather than at declaration. It holds the "flash", "PostCallScreen" and
     * "AnswerLeft" flags that init reads and the toggle methods flip.
     */
    private Preference mPreference;
    private TextView txtBtnPosChange;

    private SwitchCompat switchFlash, switchPostCallScreen;
    private RelativeLayout lout_SimSettings, lout_Flash, loutPostCallScreen, loutBlock, loutSpeedDial, loutQuickResponse,
            loutCallAnnouncer, loutFakeCall, loutChangeWallPaper, loutChangeButton, loutBtnPosChange, loutDarkTheme, loutTroubleGuide;

    private InterstitialAdManager interstitialAdManager;


    /**
     * mPreference is created inside findByID, so init() has to run after it. The
     * interstitial manager is assigned last, after the click listeners are already attached.
     * Clicks only arrive later on the UI thread, so it is set by then.
     */
    public SettingController(Activity activity) {
        this.activity = activity;

        findByID();
        setOnClick();
        init();

        this.settingNativeAdView.setNativeAdLoader(this.activity, GoogleNativeAdManager.getInstance().getNativeAd5(), false);
        this.settingNativeAdView.show();
        // The cast assumes the application object is an ICallApplication; any other type throws a
        // ClassCastException here.
        this.interstitialAdManager = (((ICallApplication) this.activity.getApplicationContext())).getInterstitialAdManager();
    }

    public void show() {
        setting_layout.setVisibility(View.VISIBLE);
        setting_layout.bringToFront();
    }

    /**
     * Flips "AnswerLeft" and writes the new side into the label, using the same default of true as
     * init. Example: with no stored value, getBoolean returns true, so it stores false and the
     * label becomes Right; the next tap stores true and shows Left.
     */
    private void answerButtonPosition() {
        if (mPreference.getBoolean("AnswerLeft", true)) {
            mPreference.setBoolean("AnswerLeft", false);
            txtBtnPosChange.setText(Html.fromHtml("<b> Right</b>"));
        } else {
            mPreference.setBoolean("AnswerLeft", true);
            txtBtnPosChange.setText(Html.fromHtml("<b> Left</b>"));
        }
    }

    private void findByID() {
        settingNativeAdView = activity.findViewById(R.id.adContainerView);
        setting_layout = activity.findViewById(R.id.setting_layout);
        lout_SimSettings = activity.findViewById(R.id.lout_SimSettings);
        lout_Flash = activity.findViewById(R.id.lout_Flash);
        loutPostCallScreen = activity.findViewById(R.id.loutPostCallScreen);
        loutBlock = activity.findViewById(R.id.loutBlock);
        loutSpeedDial = activity.findViewById(R.id.loutSpeedDial);
        loutQuickResponse = activity.findViewById(R.id.loutQuickResponse);
        loutCallAnnouncer = activity.findViewById(R.id.loutCallAnnouncer);
        loutFakeCall = activity.findViewById(R.id.loutFakeCall);
        loutChangeWallPaper = activity.findViewById(R.id.loutChangeWallPaper);
        loutChangeButton = activity.findViewById(R.id.loutChangeButton);
        loutBtnPosChange = activity.findViewById(R.id.loutBtnPosChange);
        loutDarkTheme = activity.findViewById(R.id.loutDarkTheme);
        loutTroubleGuide = activity.findViewById(R.id.loutTroubleGuide);
        switchFlash = activity.findViewById(R.id.switchFlash);
        switchPostCallScreen = activity.findViewById(R.id.switchPostCallScreen);
        txtBtnPosChange = activity.findViewById(R.id.txtBtnPosChange);
        mPreference = new Preference(activity);
    }

    /**
     * Brings the widgets in line with the stored values. The switches are only ever set checked
     * here, never unchecked, so when a flag is false they keep their layout default.
     */
    private void init() {
        if (mPreference.getBoolean("flash")) {
            switchFlash.setChecked(true);
        }
        if (mPreference.getBoolean("PostCallScreen", true)) {
            switchPostCallScreen.setChecked(true);
        }
        if (mPreference.getBoolean("AnswerLeft", true)) {
            txtBtnPosChange.setText(Html.fromHtml("<b> Left</b>"));
        } else {
            txtBtnPosChange.setText(Html.fromHtml("<b> Right</b>"));
        }
        String manufacturer = Build.MANUFACTURER;
        // The trouble-guide row is hidden first and shown again only for the four manufacturers
        // that openTroubleshooting has a dialog for.
        loutTroubleGuide.setVisibility(View.GONE);
        if (manufacturer.equalsIgnoreCase("Xiaomi") || manufacturer.equalsIgnoreCase("Gionee") || manufacturer.equalsIgnoreCase("Vivo") || manufacturer.equalsIgnoreCase("oppo")) {
            loutTroubleGuide.setVisibility(View.VISIBLE);
        }

        // Below API 24 the block-list row is hidden, and onItemClick repeats the same version
        // check before starting BlockListActivity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            loutBlock.setVisibility(View.GONE);
        }
    }

    private void openTroubleshooting() {
        if (manufacturer.equalsIgnoreCase("Xiaomi")) {
            DialogUtils.xiaomiTroublePerm(activity);
        } else if (manufacturer.equalsIgnoreCase("Gionee")) {
            DialogUtils.gioneeTroublePerm(activity);
        } else if (manufacturer.equalsIgnoreCase("Vivo")) {
            DialogUtils.vivoTroublePerm(activity);
        } else if (manufacturer.equalsIgnoreCase("oppo")) {
            DialogUtils.oppoTroublePerm(activity);
        }
    }

    /**
     * Toggles "flash" (default false) and copies the new value into PreferenceUtils under
     * "led_flash", so both stores agree. The explicit setChecked keeps the switch matched to the
     * stored value whether the tap came from the row or from the switch, which also toggles itself
     * when tapped. Only turning the flag on calls FlashLight blink.
     */
    private void setFlashLight() {
        if (mPreference.getBoolean("flash", false)) {
            mPreference.setBoolean("flash", false);
            switchFlash.setChecked(false);
            PreferenceUtils.getInstance().putPreference("led_flash", false);
        } else {
            mPreference.setBoolean("flash", true);
            switchFlash.setChecked(true);
            PreferenceUtils.getInstance().putPreference("led_flash", true);
            FlashLight.get(activity).blink(800, 1);
        }
    }

    /**
     * Each toggle row and its switch share onItemClick, so tapping either one runs the same
     * toggle.
     */
    private void setOnClick() {
        lout_SimSettings.setOnClickListener(this::onItemClick);
        lout_Flash.setOnClickListener(this::onItemClick);
        switchFlash.setOnClickListener(this::onItemClick);
        loutPostCallScreen.setOnClickListener(this::onItemClick);
        switchPostCallScreen.setOnClickListener(this::onItemClick);
        loutBlock.setOnClickListener(this::onItemClick);
        loutSpeedDial.setOnClickListener(this::onItemClick);
        loutQuickResponse.setOnClickListener(this::onItemClick);
        loutCallAnnouncer.setOnClickListener(this::onItemClick);
        loutFakeCall.setOnClickListener(this::onItemClick);
        loutChangeWallPaper.setOnClickListener(this::onItemClick);
        loutChangeButton.setOnClickListener(this::onItemClick);
        loutBtnPosChange.setOnClickListener(this::onItemClick);
        loutDarkTheme.setOnClickListener(this::onItemClick);
        loutTroubleGuide.setOnClickListener(this::onItemClick);

        // These four rows call AppUtils straight away and never pass through the interstitial step
        // in onItemClick.
        activity.findViewById(R.id.loutRate).setOnClickListener(view -> AppUtils.rateApp(activity));
        activity.findViewById(R.id.loutShare).setOnClickListener(view -> AppUtils.shareApp(activity));
        activity.findViewById(R.id.loutMore).setOnClickListener(view -> AppUtils.moreApps(activity));
        activity.findViewById(R.id.loutPrivacy).setOnClickListener(view -> AppUtils.privacyPolicy(activity));
    }

    /**
     * Follows the same toggle pattern as setFlashLight, for "PostCallScreen". It defaults to true,
     * so an unset flag counts as on and the first tap turns it off.
     */
    private void setPostScreen() {
        if (mPreference.getBoolean("PostCallScreen", true)) {
            switchPostCallScreen.setChecked(false);
            mPreference.setBoolean("PostCallScreen", false);
        } else {
            switchPostCallScreen.setChecked(true);
            mPreference.setBoolean("PostCallScreen", true);
        }
    }

    /**
     * Public entry point for every row listener set in setOnClick. The view's id picks the action
     * inside the callback, so a tap does nothing until showAdIfAvailable invokes that callback. An
     * id with no matching case falls through the switch and does nothing.
     */
    public void onItemClick(final View view) {

        // The action runs once the interstitial ad, if any, has been handled
        interstitialAdManager.showAdIfAvailable(activity, true,
                () -> {
                    switch (view.getId()) {
                        case R.id.lout_SimSettings: // Sim Settings
                            // Opens the system calling-accounts screen by its action string.
                            // Where no activity handles it, the tap does nothing.
                            try {
                                activity.startActivity(new Intent("android.telecom.action.CHANGE_PHONE_ACCOUNTS"));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;

                        case R.id.lout_Flash:
                        case R.id.switchFlash:
                            setFlashLight();
                            break;

                        case R.id.loutPostCallScreen:
                        case R.id.switchPostCallScreen:
                            setPostScreen();
                            break;

                        case R.id.loutSpeedDial:
                            activity.startActivity(new Intent(activity, SpeedDialActivity.class));
                            break;

                        case R.id.loutBlock:   // Block List
                            // init already hides this row below API 24; this check also guards the
                            // start call itself on those versions.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                activity.startActivity(new Intent(activity, BlockListActivity.class));
                            }
                            break;

                        case R.id.loutQuickResponse:
                            activity.startActivity(new Intent(activity, QuickResponseActivity.class));
                            break;

                        case R.id.loutCallAnnouncer:
                            activity.startActivity(new Intent(activity, CallAnnouncerActivity.class));
                            break;

                        case R.id.loutFakeCall:
                            activity.startActivity(new Intent(activity, FakeCallSettingActivity.class));
                            break;

                        case R.id.loutChangeWallPaper:
                            activity.startActivity(new Intent(activity, WallpaperActivity.class));
                            break;

                        case R.id.loutChangeButton:
                            activity.startActivity(new Intent(activity, ButtonThemeActivity.class));
                            break;

                        case R.id.loutBtnPosChange:
                            answerButtonPosition();
                            break;

                        case R.id.loutDarkTheme:
                            activity.startActivity(new Intent(activity, DarkModeActivity.class));
                            break;

                        case R.id.loutTroubleGuide:
                            // Does nothing for manufacturers outside the four handled, though init
                            // hides the row for them.
                            openTroubleshooting();
                            break;

                    }
                }
        );
    }

}
