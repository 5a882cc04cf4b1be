/*
 * Turns a URI into a progressive ExoPlayer media source. Data is loaded through a default data
 * source factory built on the application context, the interface's user agent and its shared
 * bandwidth meter.
 */
package com.mivevo.VideoCropClip.PurePlayerViewX;

import android.net.Uri;

import com.mivevo.CallerId.application.ICallApplication;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

class DefaultMediaSourceProvider implements IMediaSourceProvider {
    public DefaultMediaSourceProvider() {}

    @Override
    public MediaSource getMediaSourceByUri(Uri uri) {
        if (uri == null) {
            return null;
        }

        // Produces DataSource instances through which media data is loaded.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(ICallApplication.getContext(), getUserAgent(), BANDWIDTH_METER);
        // This is the MediaSource representing the media to be played.
        // mediaに対して、DataSourceを設置
        return new ProgressiveMediaSource.Factory(dataSourceFactory).
                createMediaSource(MediaItem.fromUri(uri));
    }
}
