/*
 * Collects the runtime permission names the app checks and offers one static test that asks
 * ContextCompat about each of them. The test returns true only when every required permission is
 * granted. From Android 10 (Q) onward, write access to external storage is left out of the result.
 * It has no side effects and requests nothing from the user.
 */
package com.mivevo.CallerId.extra;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class PermissionCenter {

    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    public static final String WRITE_CONTACTS = Manifest.permission.WRITE_CONTACTS;
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
    public static final String READ_CALL_LOG = Manifest.permission.READ_CALL_LOG;
    public static final String WRITE_CALL_LOG = Manifest.permission.WRITE_CALL_LOG;
    /**
     * Written out as a literal string instead of a Manifest constant, but it is queried and
     * required exactly like the others.
     */
    public static final String SET_ALARM = "com.android.alarm.permission.SET_ALARM";

    public static boolean checkContactPermission(Context context) {
        // Every permission is queried before the version branch, so both branches compare the same
        // stored results.
        int readPermission = ContextCompat.checkSelfPermission(context, READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);

        int stateReadPermission = ContextCompat.checkSelfPermission(context, READ_PHONE_STATE);

        int readContactsPermission = ContextCompat.checkSelfPermission(context, READ_CONTACTS);
        int writeContactsPermission = ContextCompat.checkSelfPermission(context, WRITE_CONTACTS);

        int callPhonePermission = ContextCompat.checkSelfPermission(context, CALL_PHONE);

        int readCallPermission = ContextCompat.checkSelfPermission(context, READ_CALL_LOG);
        int writeCallPermission = ContextCompat.checkSelfPermission(context, WRITE_CALL_LOG);

        int alarmPermission = ContextCompat.checkSelfPermission(context, SET_ALARM);

        // Example: on API 29 with only WRITE_EXTERNAL_STORAGE denied, this branch returns true,
        // while on API 28 the else branch returns false for the same grants.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return (readPermission == PackageManager.PERMISSION_GRANTED)

                    && (stateReadPermission == PackageManager.PERMISSION_GRANTED)

                    && (readContactsPermission == PackageManager.PERMISSION_GRANTED)
                    && (writeContactsPermission == PackageManager.PERMISSION_GRANTED)

                    && (callPhonePermission == PackageManager.PERMISSION_GRANTED)

                    && (readCallPermission == PackageManager.PERMISSION_GRANTED)
                    && (writeCallPermission == PackageManager.PERMISSION_GRANTED)

                    && (alarmPermission == PackageManager.PERMISSION_GRANTED);
        } else {
            // Below Q, all nine queried permissions must be granted.
            return (readPermission == PackageManager.PERMISSION_GRANTED)
                    && (writePermission == PackageManager.PERMISSION_GRANTED)

                    && (stateReadPermission == PackageManager.PERMISSION_GRANTED)

                    && (readContactsPermission == PackageManager.PERMISSION_GRANTED)
                    && (writeContactsPermission == PackageManager.PERMISSION_GRANTED)

                    && (callPhonePermission == PackageManager.PERMISSION_GRANTED)

                    && (readCallPermission == PackageManager.PERMISSION_GRANTED)
                    && (writeCallPermission == PackageManager.PERMISSION_GRANTED)

                    && (alarmPermission == PackageManager.PERMISSION_GRANTED);
        }
    }
}
