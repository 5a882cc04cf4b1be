package com.mivevo.VideoCropClip.Config;

public class AppStyleableIds {

     /**
      * Index constants are positions into the matching attribute array below, so each must stay
      * equal to the attribute's slot in that array.
      */
     public static final class styleable {
          public static final int PurePlayerView_maskDrawable = 0;
          public static final int PurePlayerView_maskScaleType = 1;
          public static final int RangeSeekBar_rsb_color = 0;
          public static final int RangeSeekBar_rsb_height = 1;
          public static final int RangeSeekBar_rsb_radius = 2;
          public static final int RangeSeekBar_rsb_thumb_left_res = 3;
          public static final int RangeSeekBar_rsb_thumb_padding = 4;
          public static final int RangeSeekBar_rsb_thumb_right_res = 5;
          /**
           * Seven entries, read in the order of the RangeSeekBar_ index constants at 0 to 5.
           */
          public static final int[] RangeSeekBar = {2130969590, 2130969591, 2130969592, 2130969593, 2130969594, 2130969595, 2130969596};
          /**
           * Slot 0 is maskDrawable and slot 1 is maskScaleType.
           */
          public static final int[] PurePlayerView = {2130969331, 2130969332};
     }
}
