/*
 * Tests for the permission helpers. checkReadWritePermission runs its callback at once when
 * storage read access is held; otherwise it starts Dexter's activity and runs the callback once a
 * grant comes back. The started Dexter activity is not run by Robolectric, so the test builds it
 * from the recorded intent and delivers the permission result by hand. The second test checks that
 * RequestPermissionsActivity finishes without starting anything when every requested permission is
 * denied.
 */
package com.mivevo.iosdialpad.utils;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.karumi.dexter.DexterActivity;
import com.mivevo.iosdialpad.activites.RequestPermissionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    @Test
    public void storageHeldGoesOnAtOnceElseDexterAsksAndGoesOnWhenGranted() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array acts as a counter the lambdas can increment.
        int[] granted = {0};

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        PermissionUtil.checkReadWritePermission(activity, () -> granted[0]++);
        // A count of 1 right after the call shows the callback ran synchronously.
        assertEquals(1, granted[0]);

        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        PermissionUtil.checkReadWritePermission(activity, () -> granted[0]++);
        // With the permission denied the call launches Dexter's activity instead of running the
        // callback.
        Intent dexter = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity prompt = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        // Idling lets the Dexter activity issue its permission request so it can be read below.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        assertEquals(READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The permission is granted before the result is delivered, so any later permission check
        // agrees with that result.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // The count reaching 2 shows the callback ran exactly once more after the grant.
        assertEquals(2, granted[0]);
    }

    @Test
    public void permissionScreenClosesWhenADenialIsForGood() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RequestPermissionsActivity.class)
                .putExtra(RequestPermissionsActivity.PREVIOUS_ACTIVITY_INTENT, new Intent());
        RequestPermissionsActivity screen = Robolectric.buildActivity(RequestPermissionsActivity.class, start).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        // Every requested permission is answered with PERMISSION_DENIED, in an array the same
        // length as the request.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Clears earlier launches so the null check sees only what result handling starts.
        shadowOf(screen).clearNextStartedActivities();
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
