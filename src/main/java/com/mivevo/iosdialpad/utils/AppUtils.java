/*
 * Opens store, share and web pages by starting view or send intents from the given activity. The
 * store page tries the market scheme first and falls back to a web link made of a string resource
 * plus the package name. openLink catches the case where no installed app handles the link and
 * prints it instead of crashing.
 */
package com.mivevo.iosdialpad.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.mitra.icall.dialer.callscreen.R;

/**
 * Settings links: rate and share this app, the developer's other apps, the privacy policy.
 */
public class AppUtils {

    public static void rateApp(Activity activity) {
        try {
            // When no app handles the market scheme, startActivity throws
            // ActivityNotFoundException and the web store link is opened instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            openLink(activity, activity.getString(R.string.menu_share_link) + activity.getPackageName());
        }
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text) + "\n"
                        + activity.getString(R.string.menu_share_link) + activity.getPackageName());
        // The chooser makes the user pick the target app each time rather than using a remembered
        // default.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }

    public static void moreApps(Activity activity) {
        openLink(activity, activity.getString(R.string.more_apps_link));
    }

    public static void privacyPolicy(Activity activity) {
        openLink(activity, activity.getString(R.string.privacy_policy_link));
    }

    private static void openLink(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
