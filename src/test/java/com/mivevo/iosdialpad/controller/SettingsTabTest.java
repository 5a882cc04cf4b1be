/*
 * Robolectric tests that open the main activity, switch to its settings tab, tap each row and
 * check what follows: an activity launch, a switch and its stored flag flipping, a label changing,
 * or the camera torch blinking. Every test calls open() first, since tap and started read the
 * activity it builds. open() clears the launch queue after the tab click, so started() returns
 * only what a tapped row launched. setUp and tearDown wrap each test in ContactsFixture, which
 * grants the app's permissions and runs RxJava io work inline.
 */
package com.mivevo.iosdialpad.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ContactsFixture.idle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.CallerId.utils.PreferenceUtils;
import com.mivevo.iosdialpad.activites.BlockListActivity;
import com.mivevo.iosdialpad.activites.ButtonThemeActivity;
import com.mivevo.iosdialpad.activites.DarkModeActivity;
import com.mivevo.iosdialpad.activites.MainActivity;
import com.mivevo.iosdialpad.activites.QuickResponseActivity;
import com.mivevo.iosdialpad.activites.WallpaperActivity;
import com.mivevo.iosdialpad.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testsupport.ContactsFixture;

/** The Settings tab of the main screen: each row from a tap to its effect. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * Set by open(); tap and started dereference it, so a test that skips open() fails with a
     * NullPointerException.
     */
    private MainActivity main;
    /**
     * Built after the activity exists, so it reads the same stored values that the rows write.
     */
    private Preference preference;

    @Before
    public void setUp() {
        ContactsFixture.setUp();
    }

    @After
    public void tearDown() {
        ContactsFixture.tearDown();
    }

    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the main-looper tasks posted during startup before the settings tab is clicked.
        idle();
        main.findViewById(R.id.loutSetting).performClick();
        // Drops any launches made while the activity started and the tab opened, so the first
        // started() call after a tap sees that tap's intent.
        shadowOf(main).clearNextStartedActivities();
        preference = new Preference(main);
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // Idles after the click so work the handler posts, such as a switch or label update, has
        // run before the test asserts.
        idle();
    }

    private Intent started() {
        // Removes and returns the oldest recorded launch, or null when nothing was started; each
        // call consumes one intent.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void simRowOpensTheCallingAccountsScreen() {
        open();
        tap(R.id.lout_SimSettings);
        assertEquals("android.telecom.action.CHANGE_PHONE_ACCOUNTS", started().getAction());
    }

    @Test
    public void simRowWithoutACallingAccountsScreenDoesNothing() {
        open();
        // With activity checking on, Robolectric resolves each started intent and throws
        // ActivityNotFoundException when nothing handles it; the test then passes only if the row
        // absorbs that failure and records no launch.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(R.id.lout_SimSettings);
        assertEquals(null, started());
    }

    @Test
    public void flashRowTurnsLedFlashOnWithOneBlinkAndOffAgain() {
        CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        // A camera reporting an available flash is registered under id "0" before the activity is
        // built, so the flash row has a torch to drive.
        CameraCharacteristics chars = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(chars).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", chars);
        open();
        SwitchCompat flash = main.findViewById(R.id.switchFlash);
        assertFalse(flash.isChecked());

        tap(R.id.lout_Flash);
        assertTrue(flash.isChecked());
        assertTrue(preference.getBoolean("flash", false));
        assertTrue(PreferenceUtils.getInstance().getBoolean("led_flash"));
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // Advancing the clock 800 ms shows the torch already off again; a further 1600 ms with it
        // still off shows that the blink does not repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertFalse(shadowOf(cameras).getTorchMode("0"));

        // The switch itself is tapped here, not the row, and it clears both the activity's
        // preference and the PreferenceUtils flag.
        tap(R.id.switchFlash);
        assertFalse(flash.isChecked());
        assertFalse(preference.getBoolean("flash", true));
        assertFalse(PreferenceUtils.getInstance().getBoolean("led_flash"));
    }

    @Test
    public void postCallRowTogglesThePostCallScreen() {
        open();
        SwitchCompat postCall = main.findViewById(R.id.switchPostCallScreen);
        // The post-call screen starts enabled when no value has been stored.
        assertTrue(postCall.isChecked());
        tap(R.id.loutPostCallScreen);
        assertFalse(postCall.isChecked());
        assertFalse(preference.getBoolean("PostCallScreen", true));
        tap(R.id.switchPostCallScreen);
        assertTrue(postCall.isChecked());
        assertTrue(preference.getBoolean("PostCallScreen", false));
    }

    @Test
    public void answerSideRowSwitchesBetweenLeftAndRight() {
        open();
        TextView side = main.findViewById(R.id.txtBtnPosChange);
        // trim() is there so that whitespace around the label text does not affect the comparison.
        assertEquals("Left", side.getText().toString().trim());
        tap(R.id.loutBtnPosChange);
        assertEquals("Right", side.getText().toString().trim());
        assertFalse(preference.getBoolean("AnswerLeft", true));
        tap(R.id.loutBtnPosChange);
        assertEquals("Left", side.getText().toString().trim());
        assertTrue(preference.getBoolean("AnswerLeft", false));
    }

    @Test
    public void screenRowsOpenTheirScreens() {
        open();
        // On the default test manufacturer the troubleshooting row stays hidden; the Xiaomi test
        // below expects it to be visible.
        assertEquals(View.GONE, main.findViewById(R.id.loutTroubleGuide).getVisibility());
        // rows and screens are parallel arrays: tapping rows[i] must launch screens[i].
        int[] rows = {R.id.loutDarkTheme, R.id.loutChangeButton, R.id.loutQuickResponse, R.id.loutBlock, R.id.loutChangeWallPaper};
        Class<?>[] screens = {DarkModeActivity.class, ButtonThemeActivity.class, QuickResponseActivity.class,
                BlockListActivity.class, WallpaperActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(rows[i]);
            // Each tap records one launch and started() consumes it, so the loop matches each
            // launch to its own row.
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
    }

    @Test
    public void troubleshootingOnXiaomiOpensItsAutostartManager() {
        // The manufacturer is set before open() so the activity sees it while it builds the tab.
        ShadowBuild.setManufacturer("Xiaomi");
        open();
        assertEquals(View.VISIBLE, main.findViewById(R.id.loutTroubleGuide).getVisibility());
        tap(R.id.loutTroubleGuide);
        // The row opens a dialog; clicking its auto-start button launches the manufacturer's
        // component.
        ShadowDialog.getLatestDialog().findViewById(R.id.auto_start_permission).performClick();
        assertEquals("com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity",
                started().getComponent().flattenToString());
    }

    @Test
    public void rateShareMoreAndPrivacyOpenTheirLinks() {
        open();
        String pkg = main.getPackageName();
        tap(R.id.loutRate);
        // The rate link uses the market scheme followed by the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + pkg), started().getData());

        tap(R.id.loutShare);
        // Share starts a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the end of the share text is fixed: the share-link prefix followed by the package
        // name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getString(R.string.menu_share_link) + pkg));

        tap(R.id.loutMore);
        assertEquals(Uri.parse(main.getString(R.string.more_apps_link)), started().getData());
        tap(R.id.loutPrivacy);
        assertEquals(Uri.parse(main.getString(R.string.privacy_policy_link)), started().getData());
    }

    /** A device without a store app: market links do not resolve. */
    public static class NoStoreActivity extends Activity {
        @Override
        public void startActivity(Intent intent) {
            // Only market-scheme intents throw, which makes the store app look absent; any other
            // launch passes through and is recorded.
            if ("market".equals(intent.getScheme())) throw new ActivityNotFoundException();
            super.startActivity(intent);
        }
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAStoreApp() {
        // rateApp is called directly on this bare activity, because MainActivity cannot be made to
        // throw for market links.
        NoStoreActivity a = Robolectric.buildActivity(NoStoreActivity.class).setup().get();
        AppUtils.rateApp(a);
        // The fallback URL is menu_share_link followed by the package name, the same prefix the
        // share text uses.
        assertEquals(Uri.parse(a.getString(R.string.menu_share_link) + a.getPackageName()),
                shadowOf(a).getNextStartedActivity().getData());
    }
}
