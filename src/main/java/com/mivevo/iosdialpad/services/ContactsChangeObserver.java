/*
 * Passes each change of the contacts to the listener as a string: the changed uri's text, or
 * "contact" when the system gives no uri. It runs on the main thread because the handler is bound
 * to the main looper.
 */
package com.mivevo.iosdialpad.services;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** Reports a change of the contacts to its listener on the main thread. */
public class ContactsChangeObserver extends ContentObserver {

    private final ContactChangeListener listener;

    public ContactsChangeObserver(ContactChangeListener listener) {
        super(new Handler(Looper.getMainLooper()));
        this.listener = listener;
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        listener.onChange(uri == null ? "contact" : uri.toString());
    }

    public interface ContactChangeListener {
        void onChange(String uri);
    }
}
