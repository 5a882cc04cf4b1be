/*
 * Wraps Android runtime permission checks and requests for one activity, and lists the permissions
 * the app asks for as a group. shouldPermissionRequired weighs the granted state, the rationale
 * flag and a stored per-permission flag to decide between asking, opening the app's settings page
 * or showing a toast. groupPermission and isAllPermissionGranted both work from
 * getRequiredPermissionList, which filters permissionList down to what is not yet granted. Request
 * results come back to the activity under the request codes held here.
 */
package com.mivevo.CallerId.extra;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivevo.CallerId.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorCallPer {

    public static final String PHONE_CALLS = Manifest.permission.CALL_PHONE;
    public static final String READ_CONTACTS = Manifest.permission.READ_CONTACTS;
    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;
    public static final String ANSWER_PHONE_CALLS = Manifest.permission.ANSWER_PHONE_CALLS;
    /* permission request code */
    public static int READ_CONTACT_REQ = 1001;
    public static int STORAGE_REQ = 1002;
    public static int PHONE_STATE_REQ = 1003;
    public static int RECORD_AUDIO_REQ = 1004;
    /**
     * Request code passed with the settings intent in openApplicationSetting. GROUP_PERMISSION
     * below tags the multi-permission request made by groupPermission.
     */
    public static int DEVICE_SETTING_REQ = 200;
    public static int GROUP_PERMISSION = 9001;

    private Context context;
    private Activity activity;

    /**
     * The context must be an Activity, since it is cast here and the cast fails otherwise.
     * Permission dialogs and the settings screen are started from it.
     */
    public ColorCallPer(Context context) {
        this.context = context;
        activity = (Activity) context;
    }

    //true if the given permission is granted.
    public boolean isPermissionGranted(String permission_name) {
        if (ContextCompat.checkSelfPermission(context, permission_name) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    //request for given permission name
    public void requestPermission(String permission_name, int request_code) {
        ActivityCompat.requestPermissions(activity, new String[]{permission_name}, request_code);
    }

    //true it show a relational permission for a given permission name otherwise false.
    public boolean shouldRelational(String permission_name) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission_name)) {
            return true;
        }
        return false;
    }

    //requests the permission if it is missing; once asked before, falls back to app settings or a toast.
    public void shouldPermissionRequired(String permission_name, int request_code, boolean should_settings) {
        if (isPermissionGranted(permission_name)) {
            return;
        }

        // A rationale flag means the user denied once but can still be asked, so the dialog is
        // requested again.
        if (shouldRelational(permission_name)) {
            requestPermission(permission_name, request_code);

        } else {
            // The system also reports no rationale before the very first request, so the stored
            // flag tells the cases apart. Unset means ask now and record it; set means the dialog
            // will not show, so the user is sent to settings or told by toast to go there.
            if (!Utils.checkPermissionPreference(permission_name)) {
                requestPermission(permission_name, request_code);
                Utils.updatePermissionPreference(permission_name);
            } else if (should_settings) {
                // show app setting for permission allow
                openApplicationSetting();
            } else
                Toast.makeText(context, "Go to app setting and give permission", Toast.LENGTH_SHORT).show();
        }
    }

    // permission for all
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void groupPermission(boolean android_query) {

        // Only missing permissions are asked for, in one dialog under GROUP_PERMISSION. When all
        // are granted, nothing is requested.
        List<String> permission_list = getRequiredPermissionList(android_query);
        if (permission_list.size() > 0) {
            ActivityCompat.requestPermissions(activity, permission_list.toArray(new String[permission_list.size()]), GROUP_PERMISSION);
        }
    }

    public void openApplicationSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, DEVICE_SETTING_REQ);

    }

    /**
     * True gives storage alone. False gives storage, contacts and phone state, plus answering
     * calls on Android O and later. A new list is built on each call.
     */
    public static List<String> permissionList(boolean querry_boolean) {
        List<String> list = new ArrayList<>();

        if (querry_boolean) {
            list.add(WRITE_EXTERNAL_STORAGE);
            return list;
        }

        list.add(WRITE_EXTERNAL_STORAGE);
        list.add(READ_CONTACTS);
        list.add(READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            list.add(ANSWER_PHONE_CALLS);
        }
        return list;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean isAllPermissionGranted(boolean android_version_query) {
        // True exactly when no permission from the chosen list is still missing.
        return (getRequiredPermissionList(android_version_query).size() > 0) ? false : true;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public List<String> getRequiredPermissionList(boolean android_version_query) {
        List<String> required_list = new ArrayList<>();
        // Keeps the list order while dropping granted entries. For example, with only contacts
        // granted, the false list yields storage and phone state, plus answering calls on O and
        // later.
        for (int i = 0; i < permissionList(android_version_query).size(); i++) {
            String permission = permissionList(android_version_query).get(i);
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                required_list.add(permission);
            }
        }

        return required_list;
    }


    /**
     * Stores a true flag in PreferenceUtils, keyed by the permission's own name, once that
     * permission has been requested; checkPermissionPreference reads the flag back.
     */
    public static class Utils {
        public static boolean checkPermissionPreference(String permission) {
            return PreferenceUtils.getInstance().getBoolean(permission);
        }

        public static void updatePermissionPreference(String permission) {
            PreferenceUtils.getInstance().putPreference(permission, true);
        }
    }

}
