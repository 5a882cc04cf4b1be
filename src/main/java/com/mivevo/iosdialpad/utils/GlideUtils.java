/*
 * Loads images into an ImageView with Glide as bitmaps, showing a 1% thumbnail first. The two
 * String loaders share getGlideRequestOptions: only the transformed result is cached on disk,
 * R.drawable.no_image shows on error, and the cache key includes the file's last-modified time, so
 * an edited file at the same path loads again. The Uri loader applies no options, so it has
 * neither the error drawable nor that key.
 */
package com.mivevo.iosdialpad.utils;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.mitra.icall.dialer.callscreen.R;

import java.io.File;

public class GlideUtils {


    /**
     * data is read as a local file path because the signature comes from the file system.
     */
    private static RequestOptions getGlideRequestOptions(String data) {
        return new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .error(R.drawable.no_image)
                .signature(getGlideSignature(data));
    }

    private static Key getGlideSignature(String data) {
        File file = new File(data);
        // File.lastModified returns 0 for a missing or unreadable path, so every such path gets
        // the signature "0".
        String signature = String.valueOf(file.lastModified());
        return new ObjectKey(signature);
    }

    public static void loadImageWithCenterCrop(ImageView imageView, String data) {
        // thumbnail(0.01f) first shows the image at 1% of the target size, then swaps in the full
        // load.
        Glide.with(imageView.getContext()).asBitmap().load(data).thumbnail(0.01f).centerCrop()
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false lets Glide go on with its own handling, so the error
                        // drawable is still shown.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(getGlideRequestOptions(data)).into(imageView);
    }

    public static void loadImageWithFitCenter(ImageView imageView, String data) {
        // Same as loadImageWithCenterCrop except that fitCenter fits the whole image inside the
        // view rather than filling it and cropping.
        Glide.with(imageView.getContext()).asBitmap().load(data).thumbnail(0.01f).fitCenter()
                .listener(new RequestListener<Bitmap>() {

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(getGlideRequestOptions(data)).into(imageView);
    }

    public static void loadImageWithUri(ImageView imageView, Uri data) {
        Glide.with(imageView.getContext()).asBitmap().load(data).thumbnail(0.01f).fitCenter().into(imageView);
    }
}
