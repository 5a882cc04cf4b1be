/*
 * Gives a scrolling view a rubber-band pull past its scroll limits. It accepts every nested
 * scroll, adds up the distance the scrolling view could not consume, and shifts each direct child
 * of the target by half of that total. When the gesture stops, the children animate back to zero.
 */
package com.mivevo.iosdialpad.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class OverScrollBounceBehavior extends AppBarLayout.ScrollingViewBehavior {

    /**
     * Running over-scroll in pixels, reset at each gesture start.
     */
    private int mOverScrollY;

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, @NonNull int[] consumed) {
        if (dyUnconsumed == 0) {
            return;
        }

        // Example: a 30px drag down past the top gives dyUnconsumed = -30, so mOverScrollY becomes
        // 30 and the children move 15px.
        mOverScrollY -= dyUnconsumed;
        // target must be a ViewGroup or this cast throws ClassCastException.
        ViewGroup viewGroup = (ViewGroup) target;
        //Iterate index per index
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            viewGroup.getChildAt(index).setTranslationY(mOverScrollY / 2f);
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View directTargetChild, @NonNull View target, int axes, int type) {
        mOverScrollY = 0;
        return true;
    }

    @Override
    public void onStopNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int type) {
        ViewGroup viewGroup = (ViewGroup) target;
        //Iterate index per index
        int childCount = viewGroup.getChildCount();
        for (int index = 0; index < childCount; index++) {
            //Animate every direct child back to zero translationY
            ViewCompat.animate(viewGroup.getChildAt(index)).translationY(0.0f).start();
        }
    }

    public OverScrollBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverScrollBounceBehavior() {
        super();
    }
}
