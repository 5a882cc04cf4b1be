/*
 * Loads the email addresses of one contact on an RxJava io thread and passes them to a listener on
 * the main thread. startObserver queries the Email data rows for contact_id and turns each
 * non-empty address into a ContactDetailModel with its type label. onComplete then hands the items
 * list to ContactEmailAsyncObserverListener.onDone.
 */
package com.mivevo.iosdialpad.observer;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;

import com.mivevo.iosdialpad.model.ContactDetailModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

import static io.reactivex.rxjava3.core.Observable.fromIterable;

/**
 * Suppresses the unchecked warning from passing the raw list returned by getItems to onDone.
 */
@SuppressWarnings("unchecked")
public class ContactEmailAsyncObserver {

    private final Activity activity;
    /**
     * Addresses are only appended, with no de-duplication, so running startObserver twice on one
     * instance lists each address twice.
     */
    private final ArrayList<ContactDetailModel> items;
    private final String contact_id;

    public ContactEmailAsyncObserver(Activity activity, String contact_id) {
        this.activity = activity;
        this.contact_id = contact_id;
        this.items = new ArrayList<>();
    }


    public void startObserver(ContactEmailAsyncObserverListener listener) {
        Observable.just("")
                .flatMap((Function<String, ObservableSource<String>>) s -> {

                    // With no projection and no sort order, every column comes back in the
                    // provider's order; try-with-resources closes the cursor.
                    try (Cursor c = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contact_id}, null)) {
                        if (c != null && c.getCount() > 0) {
                            while (c.moveToNext()) {
                                String email = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                                // Rows with a null or empty DATA value are skipped.
                                if (email != null && !email.equals("")) {
                                    // getTypeLabelResource maps the TYPE value to a built-in
                                    // label. For TYPE_CUSTOM, the row's own LABEL replaces it and
                                    // is passed on as read, null included.
                                    int typeLabelRes = ContactsContract.CommonDataKinds.Email.getTypeLabelResource(c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)));
                                    String type = activity.getResources().getString(typeLabelRes);
                                    if (c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)) == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM) {
                                        type = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL));
                                    }
                                    items.add(new ContactDetailModel(email, type));
                                }
                            }
                        }
                    }
                    // The returned source is empty, so the stream completes without items and only
                    // onComplete fires.
                    return fromIterable(new ArrayList<>());
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull String s) {

                    }

                    // Errors are dropped here, so a failed query never reaches the listener.
                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        listener.onDone(getItems(ContactEmailAsyncObserver.this));
                    }
                });
    }

    public static ArrayList getItems(ContactEmailAsyncObserver contactEmailAsyncObserver) {
        return contactEmailAsyncObserver.items;
    }

    public interface ContactEmailAsyncObserverListener {
        void onDone(ArrayList<ContactDetailModel> items);
    }
}
