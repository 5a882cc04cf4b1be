/*
 * The single enum instance holds one LruCache of bitmaps. Its limit and each entry's cost are both
 * counted in kilobytes, so the cache can use an eighth of the maximum heap, and the least recently
 * used entries are evicted beyond that. getCircularBitmap is a static helper that does not touch
 * the cache.
 */
package com.mivevo.iosdialpad.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.LruCache;

/**
 * Process-wide memory cache of contact photos, sized to an eighth of the heap.
 */
public enum ImageCache {
    INSTANCE;

    /**
     * Example: a 256 MB maximum heap is 262144 KB, which gives 32768 KB of cache.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Measured in kilobytes to match the unit of the maximum size passed above.
            return bitmap.getByteCount() / 1024;
        }
    };

    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : memoryCache.get(key);
    }

    public void addBitmapToCache(String key, Bitmap bitmap) {
        // A bitmap already cached under the key is kept rather than replaced. Null keys and
        // bitmaps are skipped because LruCache rejects nulls.
        if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
            memoryCache.put(key, bitmap);
        }
    }

    /**
     * The largest centred circle of the bitmap on a transparent square; null stays null.
     */
    public static Bitmap getCircularBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Example: a 200x100 bitmap gives a size of 100 and shifts the shader 50 px left, so the
        // circle is cut from the centre square.
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return output;
    }
}
