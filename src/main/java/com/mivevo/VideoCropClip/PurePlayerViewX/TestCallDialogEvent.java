/*
 * Event that PurePlayerView subscribes to: isShow true releases the player showing the same
 * videoPath, and false rebuilds it.
 */
package com.mivevo.VideoCropClip.PurePlayerViewX;

public class TestCallDialogEvent {
    private String videoPath;
    private boolean isShow;

    public TestCallDialogEvent(boolean isShow) {
        this.isShow = isShow;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
