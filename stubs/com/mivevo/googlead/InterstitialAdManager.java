// Ad stand-in: the ad service is not available here; no ad is shown and each callback runs at once.
package com.mivevo.googlead;

import android.app.Activity;
import android.content.Context;

public class InterstitialAdManager {

    public InterstitialAdManager(Context context) {
    }

    public void fetchAd() {
    }

    public void showSingleAdIfAvailable(Activity activity, Runnable onAdDone) {
        onAdDone.run();
    }

    public void showAdIfAvailable(Activity activity, boolean countClick, Runnable onAdDone) {
        onAdDone.run();
    }
}
