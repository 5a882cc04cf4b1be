// Stand-in for the SegmentedButton library's group: a row of segments, a tap selects one and reports its position.
package com.addisonelliott.segmentedbutton;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SegmentedButtonGroup extends LinearLayout {

    private int position = 0;
    private int animationDuration = 0;
    private OnPositionChangedListener listener;

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xE3, 0xE3, 0xE8));
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(background);
        int pad = Math.round(2 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(v -> select(indexOfChild(v)));
        style();
    }

    public void setSelectionAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        if (index < 0 || index == position) return;
        position = index;
        style();
        View selected = getChildAt(index);
        if (animationDuration > 0 && selected.getBackground() != null) {
            ObjectAnimator.ofInt(selected.getBackground(), "alpha", 0, 255).setDuration(animationDuration).start();
        }
        if (listener != null) listener.onPositionChanged(index);
    }

    /** The selected segment is white on the grey track with dark text; the others are bare grey text. */
    private void style() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean on = i == position;
            child.setSelected(on);
            if (on) {
                GradientDrawable d = new GradientDrawable();
                d.setColor(Color.WHITE);
                d.setCornerRadius(7 * getResources().getDisplayMetrics().density);
                child.setBackground(d);
            } else {
                child.setBackground(null);
            }
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(on ? Color.BLACK : Color.rgb(0x6E, 0x6E, 0x73));
            }
        }
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(int position);
    }
}
