package com.mivevo.iosdialpad.utils;

import android.graphics.Bitmap;

/**
 * Blurs theme photos: the image is scaled down to a quarter and box-blurred three times (close to
 * a gaussian), horizontally and vertically.
 */
public class BlurTransformation {

    private static final int SCALE = 4;
    private static final int RADIUS = 5;

    /**
     * Returns a blurred, smaller ARGB_8888 copy of src, or null for a null src.
     */
    public static Bitmap fastblur(Bitmap src) {
        if (src == null) {
            return null;
        }
        // Math.max keeps images under 4 px from becoming size 0, which createScaledBitmap rejects.
        // For example, 1000x600 becomes 250x150.
        int w = Math.max(1, src.getWidth() / SCALE);
        int h = Math.max(1, src.getHeight() / SCALE);
        // A mutable ARGB_8888 copy allows setPixels and matches the 8-bit channel layout unpacked
        // in boxBlur.
        Bitmap bitmap = Bitmap.createScaledBitmap(src, w, h, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[w * h];
        int[] buffer = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            // The first call blurs rows (step 1, next row w away) into buffer. The second blurs
            // columns (step w, next column 1 away) back into pixels, so each pass ends with the
            // result in pixels.
            boxBlur(pixels, buffer, w, h, 1, w);
            boxBlur(buffer, pixels, h, w, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each pixel with RADIUS neighbours on both sides along one direction. Lines are
     * `lines` long runs of `length` pixels; step is the distance between neighbours in a run and
     * lineStep the distance between the starts of two runs.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is cut at the edges, so n drops to as few as RADIUS + 1 there instead
                // of 11. Dividing by n keeps borders from darkening.
                for (int k = Math.max(0, i - RADIUS); k <= Math.min(length - 1, i + RADIUS); k++) {
                    int c = in[start + k * step];
                    // The unsigned shift keeps alpha from sign-extending into a negative sum.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division truncates, so each channel rounds down.
                out[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
