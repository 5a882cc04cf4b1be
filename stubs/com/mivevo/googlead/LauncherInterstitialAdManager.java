// Ad stand-in: the ad service is not available here; no ad is shown and each callback runs at once.
package com.mivevo.googlead;

import android.app.Activity;

public class LauncherInterstitialAdManager {

    /**
     * onAdLoaded runs at once, as when the launch ad has finished.
     */
    public LauncherInterstitialAdManager(Activity activity, Runnable onAdLoaded) {
        onAdLoaded.run();
    }

    public void showAdIfAvailable(Activity activity, Runnable onAdDone) {
        onAdDone.run();
    }
}
