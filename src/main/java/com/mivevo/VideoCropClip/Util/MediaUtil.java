package com.mivevo.VideoCropClip.Util;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class MediaUtil {

    /**
     * True when the player's current tracks hold an audio track.
     */
    public static boolean hasAudioTrackSelector(Player player, DefaultTrackSelector trackSelector) {
        // True for any audio track group present, even if not selected. False before the player
        // knows its tracks.
        return player.getCurrentTracks().containsType(C.TRACK_TYPE_AUDIO);
    }
}
