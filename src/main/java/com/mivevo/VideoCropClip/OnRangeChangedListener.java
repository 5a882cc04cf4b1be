package com.mivevo.VideoCropClip;

public interface OnRangeChangedListener {
  void onRangeChanged(RangeSeekBar view, float leftPercent, float rightPercent, float LeftGlobalPercent, float rightGlobalPercent, boolean isFromUser);
  void onInitComplete(RangeSeekBar view, float leftFixed, float rightFixed);
  void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);

  /**
   * Receives the content width and the side margin, not the thumb width, despite the parameter
   * name.
   */
  void setContentWidth(int i, int mThumbWidth);
}
