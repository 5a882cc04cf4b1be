package com.mivevo.iosdialpad.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered at run time for connectivity changes; tells the listener on every change, and the
 * listener checks the network itself.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Called with no argument, so the listener must query connectivity itself.
     */
    public interface OnNetworkReadyListener {
        void onNetworkDataReady();
    }

    private final OnNetworkReadyListener listener;

    public NetworkChangeReceiver(OnNetworkReadyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs for every delivered broadcast, including losing the network. The intent is never
        // read.
        listener.onNetworkDataReady();
    }
}
