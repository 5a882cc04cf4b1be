/*
 * Implements the provider contract by handing every request to a MediaSourceProviderStrategyImpl
 * created once per proxy.
 */
package com.mivevo.VideoCropClip.PurePlayerViewX;

import android.content.Context;
import android.net.Uri;

import com.mivevo.CallerId.application.ICallApplication;
import com.google.android.exoplayer2.source.MediaSource;

/**
 * Proxy 模式的クラス。
 * MediaSourceProviderStrategyの状態を通して、MediaSourceに取得した。
 */
public class MediaSourceProviderProxy implements IMediaSourceProvider {
    private IMediaSourceProvider mediaSourceProvider;
    public MediaSourceProviderProxy() {
        // The delegate is fixed at construction, and nothing in this class replaces it.
        mediaSourceProvider = new MediaSourceProviderStrategyImpl();
    }


    public Context getAppContext() {
        return ICallApplication.getContext();
    }

    @Override
    public MediaSource getMediaSourceByUri(Uri uri) {
        return mediaSourceProvider.getMediaSourceByUri(uri);
    }
}
