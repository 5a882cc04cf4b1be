package com.mivevo.CallerId.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens vendor settings screens (MIUI, ColorOS, autostart managers). When the vendor screen cannot
 * be started, this app's system details page opens instead.
 */
public class Helper {

    /**
     * MIUI's "other permissions" editor for this app, where show-on-lock-screen and pop-up windows
     * are allowed.
     */
    public static void showOnLock(Activity activity) {
        // Explicit component. Where MIUI's security center is absent, startActivity throws and
        // start() opens the app details page.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", activity.getPackageName());
        start(activity, intent);
    }

    public static void autoStart(Activity activity, String packageName, String className) {
        start(activity, new Intent().setComponent(new ComponentName(packageName, className)));
    }

    /**
     * The ColorOS (OPPO) startup manager.
     */
    public static void openOppoSetting(Activity activity) {
        autoStart(activity, "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity");
    }

    /**
     * Any exception from the vendor screen, not only a missing activity, leads to the system app
     * details page. An exception from that second start reaches the caller.
     */
    private static void start(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }
}
