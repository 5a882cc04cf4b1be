/*
 * A VideoView that holds name and theme strings set from outside and makes playback loop when
 * prepared. Looping takes effect only when this instance is registered as the player's
 * OnPreparedListener.
 */
package com.mivevo.CallerId.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoWallpaper extends VideoView implements MediaPlayer.OnPreparedListener {
    private String path, theme;
    private String name;
    private Context context;

    public VideoWallpaper(Context context) {
        super(context);
        this.context = context;
    }

    public String getName() {
        return name;
    }

    public String getTheme() {
        return theme;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The prepared player restarts from the beginning at the end of the video.
        mp.setLooping(true);
    }

    public VideoWallpaper(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }


}
