/*
 * Converts dp to whole pixels and reads the screen width from the display metrics of
 * ICallApplication's context; for example, 3 dp at density 1.5 gives 4.5, which rounds to 5.
 */
package com.mivevo.VideoCropClip;

import android.util.TypedValue;

import com.mivevo.CallerId.application.ICallApplication;

public class DimenUtil {

  /**
   * 屏幕宽度
   */
  public static int getScreenWidth() {
    return ICallApplication.getContext().getResources().getDisplayMetrics().widthPixels;
  }

  public static int pxFromDp(final float dp) {
    float px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp, ICallApplication.getContext().getResources().getDisplayMetrics());

    return Math.round(px);
  }
}
