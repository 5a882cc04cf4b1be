/*
 * Checks that the index arrays in AppStyleableIds line up with the slots the custom views read, by
 * resolving one hand-built AttributeSet against them. The PurePlayerView array is checked at slot
 * 1 and the RangeSeekBar array at slots 0, 4 and 5. A second test builds a RangeSeekBar with only
 * the right thumb drawable set, then lays it out and draws it; it passes when nothing throws.
 */
package com.mivevo.VideoCropClip.Config;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.VideoCropClip.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStyleableIdsTest {

    @Test
    public void layoutAttributesAreReadAtTheIndicesTheViewsUse() {
        Context context = RuntimeEnvironment.getApplication();
        // One attribute set serves both arrays; each obtainStyledAttributes call picks out only
        // the attributes its array lists.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.maskScaleType, "centerCrop")
                .addAttribute(R.attr.rsb_color, "#FF0000")
                .addAttribute(R.attr.rsb_thumb_padding, "4px")
                .addAttribute(R.attr.rsb_thumb_right_res, "@drawable/wp_0")
                .build();
        // PurePlayerView reads slot 1, RangeSeekBar and Endpoint slots 0, 4 and 5.
        TypedArray player = context.obtainStyledAttributes(attrs, AppStyleableIds.styleable.PurePlayerView);
        // The scale type value centerCrop is expected to come back as the integer 6 at slot 1.
        assertEquals(6, player.getInt(1, -1));
        TypedArray bar = context.obtainStyledAttributes(attrs, AppStyleableIds.styleable.RangeSeekBar);
        assertEquals(0xFFFF0000, bar.getColor(0, 0));
        // A dimension given in px resolves to the same number of pixels at any density, so 4px
        // reads as 4.
        assertEquals(4f, bar.getDimension(4, 0), 0.01f);
        assertEquals(R.drawable.wp_0, bar.getResourceId(5, -1));
    }

    @Test
    public void seekBarWithOnlyARightThumbLaysOutAndDraws() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rsb_thumb_right_res, "@drawable/wp_0").build();
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication(), attrs);
        bar.layout(0, 0, 400, 80);
        // There is no assertion: layout and draw on a 400 by 80 bitmap must finish without an
        // exception while the left thumb is unset.
        bar.draw(new Canvas(Bitmap.createBitmap(400, 80, Bitmap.Config.ARGB_8888)));
    }
}
