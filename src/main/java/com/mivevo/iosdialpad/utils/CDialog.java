package com.mivevo.iosdialpad.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One shared loading dialog: showing it again while it is up keeps the same dialog.
 */
public class CDialog {

    private static ProgressDialog loading;

    public static void showLoading(Activity activity) {
        // A finishing activity cannot show a window. A dialog that is already up is kept rather
        // than stacked.
        if (activity.isFinishing() || (loading != null && loading.isShowing())) {
            return;
        }
        loading = new ProgressDialog(activity);
        loading.setMessage("Loading...");
        loading.setCancelable(false);
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
        // Cleared in every case, so the next showLoading builds a dialog for the current activity.
        loading = null;
    }
}
