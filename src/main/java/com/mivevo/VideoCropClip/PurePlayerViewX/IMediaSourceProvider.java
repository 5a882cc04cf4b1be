package com.mivevo.VideoCropClip.PurePlayerViewX;

import android.net.Uri;

import com.mivevo.CallerId.application.ICallApplication;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public interface IMediaSourceProvider {
    MediaSource getMediaSourceByUri(Uri uri);

    String getUserAgent();
    /**
     * One meter shared by every implementation, created when the interface is first loaded.
     */
    DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter.Builder(ICallApplication.getContext()).build();
    Uri uriParse(String url);
}
