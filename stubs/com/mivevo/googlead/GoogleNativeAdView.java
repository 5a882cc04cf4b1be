// Ad stand-in: the ad service is not available here; the view stays empty.
package com.mivevo.googlead;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GoogleNativeAdView extends FrameLayout {

    public GoogleNativeAdView(Context context) {
        super(context);
    }

    public GoogleNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAdLoader(Activity activity, Object nativeAd, boolean small) {
    }

    public void show() {
    }

    public void setHeight(int px) {
    }
}
