/*
 * Asks for camera or storage permissions through Dexter and reports success through
 * OnPermissionInterface.onGranted. Each public method first checks the grant itself. If it is
 * already held, onGranted runs at once without Dexter. Otherwise the Dexter listener calls
 * onGranted only when every permission is granted, and calls DialogUtils.permissionDialog if any
 * is permanently denied. A plain denial and any Dexter error produce no callback, so callers
 * cannot rely on hearing back.
 */
package com.mivevo.iosdialpad.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.List;

public class PermissionUtil {

    /**
     * onGranted may run synchronously inside this call or later from Dexter, depending on the
     * current grant.
     */
    public static void checkCameraPermission(Activity activity, OnPermissionInterface permissionInterface) {
        if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            MultiplePermissionsListener permissionListener = new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {
                        permissionInterface.onGranted();
                    } else if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                        DialogUtils.permissionDialog(activity);
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown
                        (List<PermissionRequest> permissions, PermissionToken token) {
                    // Goes straight on to the system prompt without showing any rationale UI.
                    token.continuePermissionRequest();
                }
            };

            Dexter.withContext(activity)
                    .withPermissions(
                            Manifest.permission.CAMERA)
                    .withListener(permissionListener)
                    .withErrorListener(error -> {
                    }).check();
        } else {
            permissionInterface.onGranted();
        }
    }

    /**
     * Returns true when a request is needed, not when access is held. From Android 10 (Q) only
     * READ_EXTERNAL_STORAGE is checked; below that, a missing READ or WRITE grant is enough.
     */
    private static boolean checkReadWrite(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        }
        return activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public static void checkReadWritePermission(Activity activity, OnPermissionInterface permissionInterface) {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Keeps the requested set equal to what checkReadWrite checks, so on Q and later
        // WRITE_EXTERNAL_STORAGE is never requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
        }
        if (checkReadWrite(activity)) {
            MultiplePermissionsListener permissionListener = new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {
                    if (multiplePermissionsReport.areAllPermissionsGranted()) {
                        permissionInterface.onGranted();
                    } else if (multiplePermissionsReport.isAnyPermissionPermanentlyDenied()) {
                        DialogUtils.permissionDialog(activity);
                    }
                }

                @Override
                public void onPermissionRationaleShouldBeShown
                        (List<PermissionRequest> permissions, PermissionToken token) {
                    token.continuePermissionRequest();
                }
            };

            Dexter.withContext(activity)
                    .withPermissions(
                            permissions)
                    .withListener(permissionListener)
                    .withErrorListener(error -> {
                    }).check();
        } else {
            permissionInterface.onGranted();
        }
    }

    /**
     * Has a single success method and no denial counterpart.
     */
    public interface OnPermissionInterface {
        void onGranted();
    }
}
