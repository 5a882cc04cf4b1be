/*
 * Builds the list of blocked numbers on an RxJava io thread and hands the finished list to the
 * listener's onDone on the main thread. Each number is read from the system blocked-number
 * provider, then looked up in the contacts to add a display name and photo uri. Both queries use
 * the activity's content resolver. If reading the list throws, the error only goes to
 * printStackTrace and onDone is not called.
 */
package com.mivevo.iosdialpad.observer;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BlockedNumberContract;
import android.provider.ContactsContract;

import com.mivevo.iosdialpad.model.BlockListModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * Loads the system block list off the main thread, with the contact name and photo of each number,
 * and hands it to a listener on the main thread.
 */
public class BlocklistAsyncObserver {

    private final Activity activity;

    public BlocklistAsyncObserver(Activity activity) {
        this.activity = activity;
    }

    public void startObserver(BlocklistAsyncObserverListener listener) {
        // Each call runs one fresh read. An exception thrown by readBlockList reaches the error
        // handler, so the listener is not called for that run.
        Observable.fromCallable(this::readBlockList)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listener::onDone, Throwable::printStackTrace);
    }

    private ArrayList<BlockListModel> readBlockList() {
        ArrayList<BlockListModel> list = new ArrayList<>();
        // Only the original-number column is fetched, so it is read at index 0, and rows are
        // sorted by the id column. When the query returns null, the loop never runs and an empty
        // list comes back.
        try (Cursor c = activity.getContentResolver().query(BlockedNumberContract.BlockedNumbers.CONTENT_URI,
                new String[]{BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER}, null, null,
                BlockedNumberContract.BlockedNumbers.COLUMN_ID)) {
            while (c != null && c.moveToNext()) {
                String number = c.getString(0);
                String name = null;
                Uri photo = null;
                // The number is uri-encoded so that characters with a meaning in a uri stay part
                // of the looked-up number.
                try (Cursor p = activity.getContentResolver().query(
                        Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                        new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null)) {
                    // Only the first matching contact is used. With no match, name and photo stay
                    // null.
                    if (p != null && p.moveToFirst()) {
                        name = p.getString(0);
                        if (p.getString(1) != null) photo = Uri.parse(p.getString(1));
                    }
                } catch (RuntimeException e) {
                    // A failed lookup is printed and the number is still added without name or
                    // photo, so one bad row does not lose the remaining numbers.
                    e.printStackTrace();
                }
                list.add(new BlockListModel(number, name, photo));
            }
        }
        return list;
    }

    public interface BlocklistAsyncObserverListener {
        void onDone(ArrayList<BlockListModel> list);
    }
}
