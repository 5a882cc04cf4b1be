/*
 * Mirrors the generated R.styleable entries of another package under a local nested class, so the
 * player and range-seek-bar views can read their custom XML attributes through these names. Each
 * int constant is an index into its matching int[] array below.
 */
package com.mivevo.VideoCropClip.Config;

import com.mitra.icall.dialer.callscreen.R;

public class AppStyleableIds {

     public static final class styleable {
          /**
           * Each value is copied from R when the class loads, so renaming or removing an attribute
           * in the resource file breaks compilation here first.
           */
          public static final int PurePlayerView_maskDrawable = R.styleable.PurePlayerView_maskDrawable;
          public static final int PurePlayerView_maskScaleType = R.styleable.PurePlayerView_maskScaleType;
          public static final int RangeSeekBar_rsb_color = R.styleable.RangeSeekBar_rsb_color;
          public static final int RangeSeekBar_rsb_height = R.styleable.RangeSeekBar_rsb_height;
          public static final int RangeSeekBar_rsb_radius = R.styleable.RangeSeekBar_rsb_radius;
          public static final int RangeSeekBar_rsb_thumb_left_res = R.styleable.RangeSeekBar_rsb_thumb_left_res;
          public static final int RangeSeekBar_rsb_thumb_padding = R.styleable.RangeSeekBar_rsb_thumb_padding;
          public static final int RangeSeekBar_rsb_thumb_right_res = R.styleable.RangeSeekBar_rsb_thumb_right_res;
          /**
           * The attributes declared in res/values/preview.xml (aapt gives app attributes type 0x01,
           * so the ids copied from another build cannot be pinned).
           */
          public static final int[] RangeSeekBar = R.styleable.RangeSeekBar;
          public static final int[] PurePlayerView = R.styleable.PurePlayerView;
     }
}
