/*
 * Picks a provider for each URI by its scheme and hands the URI on to it; a null URI yields null
 * without creating any provider.
 */
package com.mivevo.VideoCropClip.PurePlayerViewX;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mivevo.CallerId.application.ICallApplication;
import com.google.android.exoplayer2.source.MediaSource;

public class MediaSourceProviderStrategyImpl implements IMediaSourceProvider {
    public Context getAppContext() {
        return ICallApplication.getContext();
    }

    @Override
    public MediaSource getMediaSourceByUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        IMediaSourceProvider mediaSourceProviderStrategy;
        String scheme = uri.getScheme();
        // A URI with no scheme, such as a bare path, takes the first branch; both branches build a
        // fresh DefaultMediaSourceProvider on each call.
        if (TextUtils.isEmpty(scheme)) {
            // Local File
            mediaSourceProviderStrategy = new DefaultMediaSourceProvider();
        } else {
            // Network File
            mediaSourceProviderStrategy = new DefaultMediaSourceProvider();
        }

        return mediaSourceProviderStrategy.getMediaSourceByUri(uri);
    }
}
