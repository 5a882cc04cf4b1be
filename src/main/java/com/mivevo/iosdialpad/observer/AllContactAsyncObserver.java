/*
 * Reads the contacts phone table once on an RxJava io thread, keeps the first row seen for each
 * contact id, fills two lists from it and hands both to the listener on the main thread. The
 * flatMap only does work and returns an empty Observable, so onComplete is the sole signal.
 * Favourites hold the same ContactBean objects as the full list, so a change to one bean shows in
 * both.
 */
package com.mivevo.iosdialpad.observer;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;

import com.mivevo.iosdialpad.model.ContactBean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;

import static io.reactivex.rxjava3.core.Observable.fromIterable;

/**
 * Loads every contact that has a phone number, sorted by name, one entry per contact (its first
 * number), and the starred ones as favourites; reports both on the main thread.
 */
public class AllContactAsyncObserver {

    private final Activity activity;
    /**
     * Instance fields filled in place and passed out as they are, so calling startObserver twice
     * on one object appends a second copy of every contact.
     */
    private final ArrayList<ContactBean> items = new ArrayList<>();
    private final ArrayList<ContactBean> favourites = new ArrayList<>();

    public AllContactAsyncObserver(Activity activity) {
        this.activity = activity;
    }

    public void startObserver(AllContactAsyncObserverListener listener) {
        Observable.just("").flatMap((Function<String, ObservableSource<String>>) s -> {
            Cursor c = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, ContactsContract.CommonDataKinds.Phone.STARRED},
                    null, null, "UPPER(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ") ASC");
            if (c != null) {
                HashSet<String> seen = new HashSet<>();
                while (c.moveToNext()) {
                    String contactId = c.getString(0);
                    // A contact with several numbers yields several rows. HashSet.add returns
                    // false for a repeated id, so only the contact's first row in name order is
                    // kept; rows with no contact id are dropped.
                    if (contactId == null || !seen.add(contactId)) continue;
                    ContactBean bean = new ContactBean(contactId);
                    bean.setDisplayName(c.getString(1));
                    bean.setOriginalName(c.getString(1));
                    bean.setPhoneNumber(c.getString(2));
                    bean.setPhotoId(c.getString(3));
                    bean.setLookUpKey(c.getString(4));
                    // STARRED is read as an int, and only the value 1 counts as a favourite.
                    bean.setIsStarred(c.getInt(5));
                    items.add(bean);
                    if (bean.getIsStarred() == 1) favourites.add(bean);
                }
                c.close();
            }
            return fromIterable(new ArrayList<>());
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull String s) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On failure the listener is never called, not even with partial lists.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        listener.onDone(items, favourites);
                    }
                });
    }

    public interface AllContactAsyncObserverListener {
        void onDone(ArrayList<ContactBean> contacts, ArrayList<ContactBean> favourites);
    }
}
