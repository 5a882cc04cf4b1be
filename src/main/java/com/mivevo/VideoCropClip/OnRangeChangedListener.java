/*
 * Callback from RangeSeekBar: onInitComplete after sizing, onRangeChanged on each drag move,
 * onStopTrackingTouch on release, and setContentWidth when a thumb is sized.
 */
package com.mivevo.VideoCropClip;

public interface OnRangeChangedListener {
  void onRangeChanged(RangeSeekBar view, float leftPercent, float rightPercent, float leftGlobalX, float rightGlobalX, boolean isFromUser);
  void onInitComplete(RangeSeekBar view, float leftFixed, float rightFixed);
  void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);

  /**
   * Receives the content width and the side margin.
   */
  void setContentWidth(int contentWidth, int margin);
}
