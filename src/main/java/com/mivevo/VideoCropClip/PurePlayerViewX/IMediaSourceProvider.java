/*
 * Contract for turning a URI into an ExoPlayer media source, with shared helpers: a package-name
 * user agent, one bandwidth meter and a string-to-URI parser.
 */
package com.mivevo.VideoCropClip.PurePlayerViewX;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mivevo.CallerId.application.ICallApplication;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public interface IMediaSourceProvider {
    MediaSource getMediaSourceByUri(Uri uri);

    // 非特定业务相关的Util类
    /**
     * The agent string is built from the application's package name, so every provider reports
     * the same agent string.
     */
    default String getUserAgent() {
        Context context = ICallApplication.getContext();
        return Util.getUserAgent(context, context.getPackageName());
    }
    /**
     * An interface field is implicitly static and final, so one meter is built when the interface
     * is first initialised, and the application context must already be available then.
     */
    DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter.Builder(ICallApplication.getContext()).build();
    default Uri uriParse(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("http") || url.startsWith("asset:///") || url.startsWith("content://") || url.startsWith("file://")) {
            return Uri.parse(url);
        }
        return Uri.fromFile(new File(url));
    }
}
