// Ad stand-in: the ad service is not available here; nothing is loaded and every native ad is null.
package com.mivevo.iosdialpad.googlead;

import android.content.Context;

public class GoogleNativeAdManager {

    private static final GoogleNativeAdManager instance = new GoogleNativeAdManager();

    public static GoogleNativeAdManager getInstance() {
        return instance;
    }

    public void loadAd(Context context) {
    }

    public Object getNativeAd1() {
        return null;
    }

    public Object getNativeAd3() {
        return null;
    }

    public Object getNativeAd4() {
        return null;
    }

    public Object getNativeAd5() {
        return null;
    }
}
