package com.mivevo.VideoCropClip.PurePlayerViewX;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mivevo.CallerId.application.ICallApplication;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

// 非特定业务相关的Util类
public abstract class IMediaSourceProvider$$CC {
    /**
     * The agent string is built from the application's package name; the provider argument is not
     * used.
     */
    public static String getUserAgent(IMediaSourceProvider iMediaSourceProvider) {
        Context context = ICallApplication.getContext();
        return Util.getUserAgent(context, context.getPackageName());
    }

    public static Uri uriParse(IMediaSourceProvider iMediaSourceProvider, String url) {
        // Null or empty input gives null rather than an empty Uri.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Any string starting with "http" also covers "https"; everything else is taken as a file
        // path, so "/sdcard/a.mp4" becomes a file Uri.
        if (url.startsWith("http") || url.startsWith("asset:///") || url.startsWith("content://") || url.startsWith("file://")) {
            return Uri.parse(url);
        }
        return Uri.fromFile(new File(url));
    }
}
