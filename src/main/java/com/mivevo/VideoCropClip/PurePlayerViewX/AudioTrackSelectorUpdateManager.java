/*
 * Tells a single registered listener whether the given player and track selector expose an audio
 * track, as judged by MediaUtil.
 */
package com.mivevo.VideoCropClip.PurePlayerViewX;

import com.mivevo.VideoCropClip.Util.MediaUtil;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class AudioTrackSelectorUpdateManager {
    public interface OnAudioTrackSelectorGottenListener {
        void onAudioTrackSelectorGotten(boolean hasTrackSelector);
    }

    private OnAudioTrackSelectorGottenListener mIOnAudioTrackSelectorGotten;

    public void setOnAudioTrackSelectorGottenListener(OnAudioTrackSelectorGottenListener listener) {
        mIOnAudioTrackSelectorGotten = listener;
    }

    public void updateAudioTrackSelector(Player player, DefaultTrackSelector trackSelector) {
        // A missing player or selector ends the call without notifying the listener.
        if (player == null  || trackSelector == null) {
            return;
        }

        // Without a listener, the MediaUtil check is never run.
        if (mIOnAudioTrackSelectorGotten != null) {
            mIOnAudioTrackSelectorGotten.onAudioTrackSelectorGotten(MediaUtil.hasAudioTrackSelector(player, trackSelector));
        }
    }
}
