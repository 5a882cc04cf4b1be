// Ad stand-in: the ad service is not available here; no banner is loaded or shown.
package com.mivevo.googlead;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerAdManager {

    public static void loadBanner(Activity activity, FrameLayout adContainerView) {
    }
}
