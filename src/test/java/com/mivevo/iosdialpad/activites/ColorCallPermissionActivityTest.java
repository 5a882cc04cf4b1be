/*
 * Robolectric tests for the launch permission screen, each launching it through the full start
 * lifecycle and then driving its rows by clicks. Permission, default-dialer and manufacturer state
 * are set on the shadows before launch or before a result arrives, since the ticks, hints and
 * start button shown are checked against that state. System answers are delivered by hand through
 * receiveResult or onRequestPermissionsResult, and dialogs are reached by idling the main looper
 * and taking the latest one.
 */
package com.mivevo.iosdialpad.activites;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.SET_ALARM;
import static android.Manifest.permission.WRITE_CALL_LOG;
import static android.Manifest.permission.WRITE_CONTACTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.role.RoleManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.CallerId.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColorCallPermissionActivityTest {

    /** The launch screen's permission set, in its request order (API 29+). */
    private static final String[] PERMISSIONS = {READ_EXTERNAL_STORAGE, READ_PHONE_STATE, READ_CONTACTS,
            WRITE_CONTACTS, CALL_PHONE, READ_CALL_LOG, WRITE_CALL_LOG, SET_ALARM};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs create, start, postCreate, resume and visible, so state seeded before this call
     * is already reflected in the returned screen.
     */
    private ColorCallPermissionActivity launch() {
        return Robolectric.buildActivity(ColorCallPermissionActivity.class).setup().get();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false, and an id not in the
     * layout throws rather than failing an assertion.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Sets which package the telecom shadow reports as the default dialer; passing the app's own
     * package is how a test marks the caller ID step as done.
     */
    private void setDefaultDialer(String packageName) {
        shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(packageName);
    }

    /**
     * Idling the main looper lets a dialog posted from the click appear; the result is null when
     * no dialog has been shown in this test, which the first denial case relies on.
     */
    private AlertDialog tapGeneralRowForDialog(Activity a) {
        a.findViewById(R.id.loutGeneralPer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * All eight permissions are granted and the manufacturer is left unchanged, so the lock screen
     * row stays hidden and only the start button is left to check.
     */
    @Test
    public void withEveryStepDoneStartOpensMainActivity() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ColorCallPermissionActivity a = launch();

        assertFalse(shown(a, R.id.loutSplash));
        assertTrue(shown(a, R.id.imgCallerId));
        assertTrue(shown(a, R.id.imgGeneralPer));
        assertFalse(shown(a, R.id.txtGeneralPer));
        assertFalse(shown(a, R.id.loutShowOnLockScreen));

        // getNextStartedActivity returns the first intent started, which must target MainActivity,
        // and the screen must also be finishing.
        a.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void callerIdRowRequestsTheDialerRoleAndTicksOnResult() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // A different package holding the default dialer leaves the caller ID step open: its hint
        // shows and start stays hidden.
        setDefaultDialer("com.android.dialer");
        ColorCallPermissionActivity a = launch();
        assertTrue(shown(a, R.id.txtCallerId));
        assertFalse(shown(a, R.id.btn_start));

        a.findViewById(R.id.loutCallerID).performClick();
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RoleManager.ACTION_REQUEST_ROLE, request.intent.getAction());
        assertEquals(RoleManager.ROLE_DIALER, request.intent.getStringExtra(Intent.EXTRA_ROLE_NAME));
        // The request code is asserted as exactly 320, so the activity's result handling must use
        // the same value.
        assertEquals(320, request.requestCode);

        // The default dialer is switched to this app before the result is delivered; the ticks
        // asserted next follow from that state, not from RESULT_OK alone.
        setDefaultDialer(app.getPackageName());
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(shown(a, R.id.imgCallerId));
        assertFalse(shown(a, R.id.txtCallerId));
        assertTrue(shown(a, R.id.btn_start));
    }

    @Test
    public void generalRowRequestsThePermissionsAndTicksWhenGranted() {
        // Nothing is granted here, so the general row starts with its hint and start hidden.
        ColorCallPermissionActivity a = launch();
        assertTrue(shown(a, R.id.txtGeneralPer));
        assertFalse(shown(a, R.id.btn_start));

        a.findViewById(R.id.loutGeneralPer).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Request code 1 and the full array in its order are both checked, so reordering
        // PERMISSIONS or the requested list breaks this test.
        assertEquals(1, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // Grants go to the shadow first; the result array is all zeros, and zero is
        // PERMISSION_GRANTED, so every entry reads as granted.
        shadowOf(app).grantPermissions(PERMISSIONS);
        a.onRequestPermissionsResult(1, PERMISSIONS, new int[PERMISSIONS.length]);
        assertTrue(shown(a, R.id.imgGeneralPer));
        assertTrue(shown(a, R.id.btn_start));
    }

    @Test
    public void aPlainDenialAsksAgainButADenialForGoodOpensSettings() {
        ColorCallPermissionActivity a = launch();
        // The click only records the request; the grants and the single denial below decide what
        // the result callback sees.
        a.findViewById(R.id.loutGeneralPer).performClick();
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(app).denyPermissions(READ_CONTACTS);
        // Index 2 is READ_CONTACTS in PERMISSIONS; it becomes PERMISSION_DENIED (-1) while the
        // other zero entries stay granted.
        int[] results = new int[PERMISSIONS.length];
        results[2] = PackageManager.PERMISSION_DENIED;

        // Denied once: the system would still show its prompt, so the next tap asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        a.onRequestPermissionsResult(1, PERMISSIONS, results);
        assertNull(tapGeneralRowForDialog(a));

        // Denied for good: the next tap explains what is missing and leads to the app's settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, false);
        a.onRequestPermissionsResult(1, PERMISSIONS, results);
        // With rationale off, the tap shows a dialog whose message names only the missing group:
        // contacts appear, media does not, since storage stays granted.
        AlertDialog dialog = tapGeneralRowForDialog(a);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains("Contact"));
        assertFalse(message, message.contains("Media"));

        // Earlier started intents are dropped so the next one read is the intent fired by the
        // positive button.
        shadowOf(a).clearNextStartedActivities();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries a package URI for this app, and the screen finishes after
        // starting it.
        assertEquals(Uri.fromParts("package", app.getPackageName(), null), settings.getData());
        assertTrue(a.isFinishing());
    }

    @Test
    public void onXiaomiTheLockScreenStepOpensMiuiSettingsAndGatesStart() {
        // Robolectric resets ShadowBuild between tests, so this manufacturer applies only here and
        // adds the lock screen step.
        ShadowBuild.setManufacturer("Xiaomi");
        shadowOf(app).grantPermissions(PERMISSIONS);
        ColorCallPermissionActivity a = launch();
        assertTrue(shown(a, R.id.txtShowOnLockScreen));
        assertFalse(shown(a, R.id.btn_start));

        a.findViewById(R.id.loutShowOnLockScreen).performClick();
        // The permission editor intent is matched by action and the extra_pkgname extra; the row
        // is ticked right after the click, with no result awaited.
        Intent miui = shadowOf(a).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", miui.getAction());
        assertEquals(app.getPackageName(), miui.getStringExtra("extra_pkgname"));
        assertTrue(shown(a, R.id.imgShowOnLockScreen));
        assertTrue(shown(a, R.id.btn_start));
    }

    @Test
    public void backAsksBeforeExiting() {
        ColorCallPermissionActivity a = launch();
        // Calling onBackPressed directly shows the exit confirmation instead of finishing.
        a.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.exit_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Negative dismisses and keeps the screen; idling lets the dismissal run before the
        // checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());

        // A second back shows a new dialog, so getLatestDialog now returns that one, and its
        // positive button finishes the screen.
        a.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstStartStoresThePlayableDefaultVideoAndKeepsAChosenOne() throws Exception {
        // Preference is built on the launched activity, so the values read are those its first
        // start wrote.
        Preference preference = new Preference(launch());
        String uri = preference.getString("videouri");
        assertTrue(preference.getBoolean("alvideo"));
        // The default video is stored as an android.resource URI built from the package name and
        // the numeric id of R.raw.a5.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.a5, uri);
        // Opening and closing a stream shows the stored URI resolves to data; an exception would
        // fail the test.
        app.getContentResolver().openInputStream(Uri.parse(uri)).close();

        // A file URI stored before the second launch must come through that launch unchanged.
        preference.setString("videouri", "file:///sdcard/theme.mp4");
        launch();
        assertEquals("file:///sdcard/theme.mp4", preference.getString("videouri"));
    }
}
