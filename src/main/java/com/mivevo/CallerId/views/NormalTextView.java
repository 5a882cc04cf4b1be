/*
 * A text view that sets its typeface from Utility.getNormalAppFont in every constructor, so the
 * font applies whether the view is built in code or inflated from a layout.
 */
package com.mivevo.CallerId.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mivevo.CallerId.utils.Utility;

public class NormalTextView extends androidx.appcompat.widget.AppCompatTextView {

    public NormalTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Runs after each super call, once the base view exists.
     */
    private void init(Context context)
    {
        this.setTypeface(Utility.getNormalAppFont(context));
    }
    public NormalTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public NormalTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }
}
