// Stand-in for Android-Image-Cropper's CropImageView (not served): shows the image with a fixed centred crop frame.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int aspectX = 1, aspectY = 1;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private CropShape cropShape = CropShape.RECTANGLE;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    void setFrame(int aspectX, int aspectY, Guidelines guidelines, CropShape cropShape) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.guidelines = guidelines;
        this.cropShape = cropShape;
        invalidate();
    }

    /** The largest rectangle of ratio aspectX:aspectY centred in a width x height image. */
    static Rect centreFrame(int width, int height, int aspectX, int aspectY) {
        int w = width, h = (int) ((long) width * aspectY / aspectX);
        if (h > height) {
            h = height;
            w = (int) ((long) height * aspectX / aspectY);
        }
        int left = (width - w) / 2, top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getDrawable() == null) {
            return;
        }
        RectF shown = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        getImageMatrix().mapRect(shown);
        // The frame is always the largest centred aspectX:aspectY box and cannot be dragged or
        // resized, unlike the library, where the user moves the crop window. Nothing here handles
        // touch, so ON_TOUCH guidelines are never drawn.
        Rect frame = centreFrame(Math.round(shown.width()), Math.round(shown.height()), aspectX, aspectY);
        RectF f = new RectF(frame);
        f.offset(shown.left + getPaddingLeft(), shown.top + getPaddingTop());
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(f, paint);
        } else {
            canvas.drawRect(f, paint);
        }
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(f.left + f.width() * i / 3, f.top, f.left + f.width() * i / 3, f.bottom, paint);
                canvas.drawLine(f.left, f.top + f.height() * i / 3, f.right, f.top + f.height() * i / 3, paint);
            }
        }
    }
}
