/*
 * One thumb of a RangeSeekBar: position 1 makes it the left thumb, which starts at 0 percent, and
 * -1 makes it the right thumb, which starts at 100 percent. The constructor reads that side's
 * thumb drawable and the padding from the bar's styled attributes. onSizeChange, called by the bar
 * on resize, turns the drawable into a bitmap as tall as the bar, sets the travel range and hit
 * box, and reports the content width back to the bar. The bar then calls slide while dragging,
 * collide for hit tests, draw on each frame and materialRestore on release. Until onSizeChange
 * runs the hit box is all zero, so collide never matches.
 */
package com.mivevo.VideoCropClip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.mivevo.VideoCropClip.Config.AppStyleableIds;
import com.mivevo.VideoCropClip.Config.BitmapUtils;

public class Endpoint {
    private float min;
    private float max;
    private float left;
    private boolean isLeft;
    private boolean isRight;
    public RangeSeekBar mRangeSeekBar;
    private int mLeftThumbRes;
    private int mRightThumbRes;
    private float mThumbPadding;
    private Bitmap mLeftThumbBitmap;
    private Bitmap mRightThumbBitmap;
    private int mPosition = 0;
    private int mThumbWidth;
    private int mThumbHeight;
    private float top;
    private float right;
    private float bottom;
    private int parentHeight;
    private int parentWidth;

    /**
     * Raised by the bar by 0.1 per drag move and eased back to 0 by materialRestore.
     */
    public float animOffset = 0;
    /**
     * Thumb position as a fraction of max, kept within 0 to 1 by slide; the bar reads it to keep
     * the two thumbs apart.
     */
    public float curPercent;

    /**
     * initPosition must run first because initAttrs reads only the drawable for the side it sets.
     */
    public Endpoint(RangeSeekBar rangeSeekBar, AttributeSet attrs, int position) {
        mRangeSeekBar = rangeSeekBar;
        initPosition(position);
        initAttrs(attrs);
    }

    private void drawThumb(Canvas canvas) {
        if (mLeftThumbBitmap != null) {
            // x is the fraction of the travel range: curPercent 0.5 with max 960 draws at 480.
            // Only one bitmap is ever set per endpoint, because initAttrs reads only its own
            // side's resource.
            canvas.drawBitmap(mLeftThumbBitmap, max*curPercent, 0, null);
        }
        if (mRightThumbBitmap != null) {
            canvas.drawBitmap(mRightThumbBitmap, max*curPercent, 0, null);
        }
    }

    private Context getContext() {
        return mRangeSeekBar.getContext();
    }

    /**
     * Null when the bar has no context, in which case initBitmap creates no bitmap.
     */
    private Resources getResources() {
        if (getContext() != null) {
            return getContext().getResources();
        }
        return null;
    }

    private void initAttrs(AttributeSet attrs) {
        Context context = getContext();
        // Styleable indices 3 and 5 hold the left and right thumb drawables and index 4 holds the
        // padding; 0 means the attribute is absent.
        TypedArray array = context.obtainStyledAttributes(attrs, AppStyleableIds.styleable.RangeSeekBar);
        if (isLeft()) {
            mLeftThumbRes = array.getResourceId(AppStyleableIds.styleable.RangeSeekBar_rsb_thumb_left_res, 0);
        }
        if (isRight()) {
            mRightThumbRes = array.getResourceId(AppStyleableIds.styleable.RangeSeekBar_rsb_thumb_right_res, 0);
        }
        mThumbPadding = array.getDimension(AppStyleableIds.styleable.RangeSeekBar_rsb_thumb_padding, 0);
        array.recycle();
    }

    private void initBitmap() {
        // A missing attribute (0) leaves the thumb without a bitmap.
        if (mLeftThumbRes != 0 && getResources() != null) {
            Drawable drawable = getResources().getDrawable(mLeftThumbRes);
            mLeftThumbBitmap = BitmapUtils.drawableToBitmap(mThumbWidth, mThumbHeight, drawable);
            mThumbWidth = mLeftThumbBitmap.getWidth();
            min = 0;
            max = parentWidth - mThumbWidth;
            left = min;
        }
        if (mRightThumbRes != 0 && getResources() != null) {
            Drawable drawable = getResources().getDrawable(mRightThumbRes);
            mRightThumbBitmap = BitmapUtils.drawableToBitmap(mThumbWidth, mThumbHeight, drawable);
            mThumbWidth = mRightThumbBitmap.getWidth();
            min = 0;
            max = parentWidth - mThumbWidth;
            // The right thumb starts at the far end; the cast drops any fraction.
            left = (int) max;
        }
        // min is only ever 0, so the box starts at the top and is as tall as the thumb.
        top = min;
        right = left + mThumbWidth;
        bottom = min + mThumbHeight;
    }

    private void initPosition(int position) {
        mPosition = position;
        if (mPosition == 1) {
            isLeft = true;
            isRight = false;
            curPercent = 0;
        } else if (mPosition == -1) {
            isLeft = false;
            isRight = true;
            curPercent = 1;
        }
    }

    public boolean collide(float x, float y) {
        // Strict comparisons mean that a touch exactly on an edge misses.
        return x > left && x < right && y > top && y < bottom;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(0, 0);
        drawThumb(canvas);
        canvas.restore();
    }

    public float getLeft() {
        return left;
    }

    public float getRight() {
        return right;
    }

    public int getThumbWidth() {
        return mThumbWidth;
    }

    public boolean isLeft() {
        return isLeft;
    }

    public boolean isRight() {
        return isRight;
    }

    private ValueAnimator anim;

    public void materialRestore() {
        // Cancelling first stops an earlier restore from still writing animOffset; the new run
        // goes from the current offset to 0 and redraws the bar each frame.
        if (anim != null) {
            anim.cancel();
        }
        anim = ValueAnimator.ofFloat(animOffset, 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Endpoint.this.animOffset = (Float) animation.getAnimatedValue();
                if (mRangeSeekBar != null) {
                    mRangeSeekBar.invalidate();
                }
            }
        });
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires after cancel, so the offset lands on exactly 0 either
                // way.
                Endpoint.this.animOffset = 0;
                if (mRangeSeekBar != null) {
                    mRangeSeekBar.invalidate();
                }
            }
        });
        anim.start();
    }

    public void onSizeChange(int width, int height, int offsetX, int offsetY) {
        parentHeight = height;
        parentWidth = width;
        mThumbHeight = parentHeight;
        initBitmap();
        // Each endpoint reports the bar width minus two thumb widths, e.g. 1000 - 2*40 = 920; the
        // right thumb is sized last, so its report is the one that stands.
        mRangeSeekBar.setContentWidth(parentWidth - mThumbWidth * 2);
    }

    public void slide(float per) {
        // Clamps to 0..1 and moves the hit box: with max 960, per 1.2 becomes 1, giving left 960
        // and right 1000. Spacing from the other thumb is enforced by the caller.
        if (per < 0){
            per = 0;
        } else if (per > 1){
            per = 1;
        }
        curPercent = per;
        left = per * max;
        right = left + mThumbWidth;
    }

}
