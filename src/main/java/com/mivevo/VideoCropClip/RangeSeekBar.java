/*
 * A trim bar for choosing a clip range: it draws a frame between two Endpoint thumbs and shades
 * the parts outside them. On resize it sizes both thumbs and reports their inner edges to the
 * listener. A touch that lands on a thumb starts a drag; each move turns x into a fraction of the
 * width, keeps the thumbs reservePercent apart, and accepts the move only if the selected span of
 * duration lies between MIN_DURATION and 30000. setDuration must be called before dragging,
 * because with duration 0 no move is accepted.
 */
package com.mivevo.VideoCropClip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.mivevo.VideoCropClip.Config.AppStyleableIds;

public class RangeSeekBar extends View {
    private float mRadius;
    private float mThumbPadding;
    private int mWidth;
    private int mHeight;
    private int mColor;
    /**
     * Fractions of the width used for drawing; startPercent and endPercent are the values the
     * listener receives.
     */
    private float leftPercent;
    private float rightPercent;
    private float startPercent;
    private float endPercent;
    private Paint mShadowPaint;
    private Paint mPaint;

    /**
     * Minimum gap between the thumbs as a fraction of the width, so 0.1 is a tenth of the bar.
     */
    private float reservePercent = 0.1f;
    public OnRangeChangedListener rangeListener;
    private float mMargin;
    private float touchDownX;
    private float tmpLPer;
    private float tmpRPer;
    private long duration;
    /**
     * Lower bound of an accepted span, in the same units as duration.
     */
    private static final long MIN_DURATION = 3200;

    /**
     * 两个端点，左和右
     */
    private Endpoint leftEndPoint;
    private Endpoint rightEndPoint;
    //当前触摸的端点
    private Endpoint curTouchEndpoint;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // initAttrs runs first because init colours mPaint with mColor; the endpoints come last
        // and read the same attributes.
        initAttrs(attrs);
        init(context, attrs);
        leftEndPoint = new Endpoint(this, attrs, 1);
        rightEndPoint = new Endpoint(this, attrs, -1);
    }

    private void drawRect(Canvas canvas) {
        // With width 1000, padding 4, leftPercent 0.2 and rightPercent 0.7, the top and bottom
        // bars run from 204 to 696 and are as thick as the padding.
        float left = mThumbPadding + leftPercent * mWidth;      // 左
        float right = rightPercent * mWidth - mThumbPadding;    // 右
        //画顶边框
        canvas.drawRect(left, 0, right, mThumbPadding, mPaint);
        //画底边
        canvas.drawRect(left, mHeight - mThumbPadding, right, mHeight, mPaint);

        // 半透蒙版
        //画左边蒙版
        canvas.drawRect(mMargin, mThumbPadding, leftPercent * mWidth, mHeight - mThumbPadding, mShadowPaint);
        //画右边蒙版
        canvas.drawRect(rightPercent * mWidth, mThumbPadding, mWidth - mMargin, mHeight - mThumbPadding, mShadowPaint);
    }

    private boolean isValid(float leftPercent, float rightPercent, long duration) {
        // The span is truncated to a whole number: duration 60000 with 0.2 to 0.3 gives 6000 and
        // passes, while 0.2 to 0.8 gives 36000 and fails.
        long range = (long) (duration * (rightPercent - leftPercent));
        return range >= MIN_DURATION && range <= 30000L;
    }

    // 屏幕起始位置
    private int getLeftStart() {
        // Left edge of the visible area in screen coordinates; adding it to thumb x values gives
        // the listener screen positions.
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        return rect.left;
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setColor(Color.parseColor("#aa666666"));
        mShadowPaint.setStyle(Paint.Style.FILL);

        startPercent = 0;
        leftPercent = 0;
        endPercent = 1;
        rightPercent = 1;
    }

    private void initAttrs(AttributeSet attrs) {
        Context context = getContext();
        TypedArray array = context.obtainStyledAttributes(attrs, AppStyleableIds.styleable.RangeSeekBar);
        // Opaque yellow when the attribute is absent.
        mColor = array.getColor(AppStyleableIds.styleable.RangeSeekBar_rsb_color, 0xFFFFFF00);
        mRadius = array.getDimension(AppStyleableIds.styleable.RangeSeekBar_rsb_radius, 0);
        mThumbPadding = array.getDimension(AppStyleableIds.styleable.RangeSeekBar_rsb_thumb_padding, 0);

        array.recycle();
    }

    public float getEventX(MotionEvent event) {
        return event.getX();
    }

    public float getEventY(MotionEvent event) {
        return event.getY();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRect(canvas);
        if (leftEndPoint != null) {
            leftEndPoint.draw(canvas);
        }
        if (rightEndPoint != null) {
            rightEndPoint.draw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setupSize(w, h);
    }

    private void setupSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // The listener gets the left thumb's right edge and the right thumb's left edge, so a
        // listener set after the first sizing misses onInitComplete.
        if (leftEndPoint != null) {
            leftEndPoint.onSizeChange(width, height, 0, 0);
        }
        if (rightEndPoint != null) {
            rightEndPoint.onSizeChange(width, height, width, 0);
        }
        if (rangeListener != null) {
            rangeListener.onInitComplete(this, getLeftStart() + leftEndPoint.getRight(), getLeftStart() + rightEndPoint.getLeft());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isDown = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                tmpLPer = leftPercent;
                tmpRPer = rightPercent;
                touchDownX = getEventX(event);
                if (leftEndPoint != null && leftEndPoint.collide(getEventX(event), getEventY(event))) {
                    isDown = true;
                    curTouchEndpoint = leftEndPoint;
                } else if (rightEndPoint != null && rightEndPoint.collide(getEventX(event), getEventY(event))) {
                    isDown = true;
                    curTouchEndpoint = rightEndPoint;
                }
                if (getParent() != null) {
                    // Keeps parent views from intercepting the rest of the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false when no thumb is hit means this view gets no further events in
                // the gesture, so MOVE and UP arrive only after a thumb was hit.
                return isDown;
            case MotionEvent.ACTION_MOVE:
                float xLoc = getEventX(event);
                touchDownX = xLoc;
                // Grows by 0.1 per move and is held at 1.0 once reached; on release,
                // materialRestore eases it back.
                curTouchEndpoint.animOffset = curTouchEndpoint.animOffset >= 1.0f ? 1.0f : curTouchEndpoint.animOffset + 0.1f;

                if (curTouchEndpoint == leftEndPoint) {
                    //左边
                    float newLeftPercent;
                    if (xLoc < 0) {
                        newLeftPercent = 0;
                    } else {
                        // For example, x 250 on a 1000-wide bar gives 0.25; the only upper limit
                        // is the check against the right thumb.
                        newLeftPercent = (xLoc - (0)) * 1f / mWidth;
                    }

                    if (rightEndPoint != null) {
                        // With the right thumb at 0.8, the left fraction is capped at 0.7.
                        if (newLeftPercent > rightEndPoint.curPercent - reservePercent) {
                            newLeftPercent = rightEndPoint.curPercent - reservePercent;
                        }
                    } else {
                        if (newLeftPercent > 1 - reservePercent) {
                            newLeftPercent = 1 - reservePercent;
                        }
                    }

                    // A rejected move leaves the thumb and the percents unchanged.
                    if (isValid(newLeftPercent, rightPercent, duration)) {
                        leftEndPoint.slide(newLeftPercent);
                        leftPercent = newLeftPercent;
                        startPercent = newLeftPercent;
                    }

                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                } else if (curTouchEndpoint == rightEndPoint) {
                    //右边
                    float newRightPercent;
                    if (xLoc > mWidth) {
                        newRightPercent = 1;
                    } else {
                        newRightPercent = (xLoc - (0)) * 1f / mWidth;
                    }
                    // With the left thumb at 0.3, the right fraction cannot go below 0.4.
                    if (newRightPercent < leftEndPoint.curPercent + reservePercent) {
                        newRightPercent = leftEndPoint.curPercent + reservePercent;
                    }

                    if (isValid(leftPercent, newRightPercent, duration)) {
                        rightEndPoint.slide(newRightPercent);
                        rightPercent = newRightPercent;
                        // Taken from the thumb's pixel left, which is per times (width minus thumb
                        // width): per 0.8 on width 1000 with 40 px thumbs gives 768, so endPercent
                        // is 0.768.
                        endPercent = rightEndPoint.getLeft() * 1.0f / mWidth;
                    }
                }

                // The listener is called on every move, even a rejected one, with the last
                // accepted values.
                if (rangeListener != null) {
                    rangeListener.onRangeChanged(this, startPercent, endPercent,
                            getLeftStart() + leftEndPoint.getRight(), getLeftStart() + rightEndPoint.getLeft(), true);
                }

                invalidate();

                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
                curTouchEndpoint.materialRestore();
                if (rangeListener != null) {
                    rangeListener.onStopTrackingTouch(this, curTouchEndpoint == leftEndPoint);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setCallback(OnRangeChangedListener rangeListener) {
        this.rangeListener = rangeListener;
    }

    public void setContentWidth(int contentWidth) {
        // Integer division: width 1000 and content 920 give 40, the shade inset on each side.
        mMargin = (mWidth - contentWidth) / 2;
        if (rangeListener != null) {
            rangeListener.setContentWidth(contentWidth, (int) mMargin);
        }
    }

    /**
     * The span checked by isValid scales with this value.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }
}
