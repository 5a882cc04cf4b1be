/*
 * Acts as a gate screen: it requests the phone, contacts and call-log runtime permissions, then
 * relaunches the screen that sent the user here. A caller invokes startPermissionActivity. If any
 * permission is missing, that method forwards the caller's intent as the PREVIOUS_ACTIVITY_INTENT
 * extra and finishes the caller. This activity requests everything in onCreate. Once all
 * permissions are granted, it starts the saved intent without animation; otherwise it asks again
 * or closes.
 */
package com.mivevo.iosdialpad.activites;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

public class RequestPermissionsActivity extends Activity {

    private static final int PERMISSIONS_REQUEST_ALL_PERMISSIONS = 1;
    public static final String PREVIOUS_ACTIVITY_INTENT = "previous_intent";

    /**
     * The same array drives both the check in hasPermissions and the request, so an entry added
     * here is both checked and requested.
     */
    private static String[] permissions = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG
    };

    private Intent mPreviousActivityIntent;

    @TargetApi(23)
    public static boolean hasPermissions(Context context) {
        // The finally block ends the trace section even when the loop returns early at the first
        // permission not granted.
        Trace.beginSection("hasPermission");
        try {
            for (String perm : permissions) {
                if (context.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } finally {
            Trace.endSection();
        }
    }

    /**
     * An empty result array (an interrupted request) counts as not granted.
     */
    private boolean isAllGranted(int[] grantResults) {
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        // With {GRANTED, DENIED}, the loop returns false at the second entry. With {}, the loop is
        // skipped and the length test gives false.
        return grantResults.length > 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestPermissions() {
        Trace.beginSection("requestPermissions");
        requestPermissions(permissions, PERMISSIONS_REQUEST_ALL_PERMISSIONS);
        Trace.endSection();
    }

    /**
     * Returns true when it has redirected and finished the caller, which should then stop its own
     * setup. Returns false when every permission is already granted.
     */
    public static boolean startPermissionActivity(Activity activity) {
        if (!hasPermissions(activity)) {
            Intent intent = new Intent(activity, RequestPermissionsActivity.class);
            intent.putExtra(PREVIOUS_ACTIVITY_INTENT, activity.getIntent());
            activity.startActivity(intent);
            activity.finish();

            Toast.makeText(activity, "csc", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() must be non-null here, so this activity must be started through
        // startPermissionActivity, which puts the extra.
        mPreviousActivityIntent = (Intent) getIntent().getExtras().get(PREVIOUS_ACTIVITY_INTENT);
        requestPermissions();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (isAllGranted(grantResults)) {
            // setFlags replaces any flags the saved intent carried. Together with
            // overridePendingTransition(0, 0), the hop back to it is not animated.
            mPreviousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(mPreviousActivityIntent);
            finish();
            overridePendingTransition(0, 0);
        } else if (grantResults.length > 0) {
            // Asks again until all are granted. A permission denied for good would be refused at
            // once, again and again, so then the screen closes. Empty results mean an interrupted
            // request (as when one is made while another is showing); nothing is done then.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[i])) {
                    finish();
                    return;
                }
            }
            requestPermissions();
        }
    }
}
