/*
 * Decodes a photo in two passes over the same uri: the first reads only the dimensions, the second
 * the pixels with a power-of-two sample size. The result stays at least size pixels on each side
 * when the original is. A null uri string or any error gives null.
 */
package com.mivevo.iosdialpad.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Reads a contact photo (a content or file uri string) scaled down to about the size it is shown
 * at. Meant for a worker thread.
 */
public class ContactImageUtil {

    public static Bitmap loadContactPhotoThumbnail(Context context, String photoUri, int size) {
        if (photoUri == null) return null;
        Uri uri = Uri.parse(photoUri);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds pass consumes the stream, so the pixel decode below opens a second one.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sample = 1;
            // Example: a 1000x800 photo with size 200 passes at sample 2 and 4 (800/4 is 200),
            // fails at 8 (1000/8 is 125), so it decodes at sample 4 as 250x200. A size of 0 or
            // less keeps sample 1.
            while (size > 0 && options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
                sample *= 2;
            }
            // Fresh options have inJustDecodeBounds off, so this pass returns a bitmap.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
