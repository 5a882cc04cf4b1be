package com.mivevo.iosdialpad.utils;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.karumi.dexter.DexterActivity;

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
        int[] granted = {0};

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        PermissionUtil.checkReadWritePermission(activity, () -> granted[0]++);
        assertEquals(1, granted[0]);

        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE);
        PermissionUtil.checkReadWritePermission(activity, () -> granted[0]++);
        Intent dexter = shadowOf(app).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity prompt = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        assertEquals(READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        prompt.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, granted[0]);
    }
}
