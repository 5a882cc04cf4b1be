/*
 * Stacks an ImageView and a TextView that both fill a FrameLayout. The layout's background is an
 * oval GradientDrawable, which also gives the clipping outline, so photos and initials appear
 * round. The view starts in text mode with the image hidden. The inner ImageView switches itself
 * to image mode whenever a non-null drawable or any resource is set on it, and
 * setTextAndBackgroundColor switches back.
 */
package com.mivevo.iosdialpad.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Round contact avatar: either a photo (image mode) or an initial on a coloured circle (text mode).
 */
public class CircularContactView extends FrameLayout {

    private final ImageView imageView;
    private final TextView textView;
    /**
     * This one oval is the background, so changing its colour recolours the circle behind both the
     * initial and a resource icon.
     */
    private final GradientDrawable circle = new GradientDrawable();

    public CircularContactView(Context context) {
        this(context, null);
    }

    public CircularContactView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.GRAY);
        // These overrides make setting an image, even through getImageView(), flip to image mode.
        // A null drawable does not switch modes.
        imageView = new ImageView(context) {
            @Override
            public void setImageDrawable(android.graphics.drawable.Drawable drawable) {
                super.setImageDrawable(drawable);
                if (drawable != null) showImage();
            }

            @Override
            public void setImageResource(int resId) {
                super.setImageResource(resId);
                showImage();
            }
        };
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        setBackground(circle);
        setClipToOutline(true);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Text mode at the start: the image stays hidden until something sets one.
        imageView.setVisibility(GONE);
    }

    private void showImage() {
        imageView.setVisibility(VISIBLE);
        textView.setVisibility(GONE);
    }

    public void setTextAndBackgroundColor(CharSequence text, int backgroundColor) {
        circle.setColor(backgroundColor);
        textView.setText(text);
        // Clearing the drawable drops any earlier photo. Passing null does not call showImage, so
        // the visibility set below holds.
        imageView.setImageDrawable(null);
        imageView.setVisibility(GONE);
        textView.setVisibility(VISIBLE);
    }

    /**
     * A null bitmap leaves the initial showing.
     */
    public void setImageBitmap(Bitmap bitmap) {
        // Visibility is not changed here, so the text shows only if text mode was already active.
        if (bitmap == null) {
            imageView.setImageDrawable(null);
            return;
        }
        // Reset here because setImageResource switches the scale type to CENTER_INSIDE for icons.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        round.setCircular(true);
        imageView.setImageDrawable(round);
    }

    public void setImageResource(int drawableRes, int backgroundColor) {
        circle.setColor(backgroundColor);
        // CENTER_INSIDE keeps an icon at its own size or smaller on the coloured circle, while
        // photos are cropped to fill.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(drawableRes);
    }

    /**
     * Anything set on the returned view switches to image mode.
     */
    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    public void setTextSize(float sp) {
        textView.setTextSize(sp);
    }

    public void setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }
}
