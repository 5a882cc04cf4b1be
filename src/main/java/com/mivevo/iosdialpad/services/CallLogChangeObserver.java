package com.mivevo.iosdialpad.services;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** Reports a change of the call log to its listener on the main thread, as "call". */
public class CallLogChangeObserver extends ContentObserver {

    private final CallLogChangeListener listener;

    public CallLogChangeObserver(CallLogChangeListener listener) {
        // A main-looper handler makes onChange run on the main thread, whichever thread registered
        // the observer.
        super(new Handler(Looper.getMainLooper()));
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The uri is ignored. The fixed tag lets a shared listener tell call log changes from
        // contact changes.
        listener.onChange("call");
    }

    public interface CallLogChangeListener {
        void onChange(String uri);
    }
}
