package com.mivevo.VideoCropClip.Config;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

    /**
     * Draws the drawable into a new bitmap of the given size; a width of 0 (not known yet) keeps the
     * drawable's aspect ratio at the given height.
     */
    public static Bitmap drawableToBitmap(int width, int height, Drawable drawable) {
        if (width <= 0) {
            // Scales the intrinsic width by height over intrinsic height. A 200x100 drawable at
            // height 50 gives width 100; integer division truncates.
            width = drawable.getIntrinsicHeight() > 0
                    ? drawable.getIntrinsicWidth() * height / drawable.getIntrinsicHeight()
                    : drawable.getIntrinsicWidth();
        }
        // Drawables without an intrinsic size report -1, and createBitmap rejects sizes below 1,
        // so both are clamped to 1.
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
