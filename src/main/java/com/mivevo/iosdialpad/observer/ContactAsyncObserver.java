/*
 * Loads the phone numbers of one contact on an RxJava io thread and passes them, with the
 * contact's starred flag, lookup key and photo, to a listener on the main thread. startObserver
 * queries the Data table for that contact's phone rows. It filters and de-duplicates them into
 * items and updates isFav, lookupKey and thumb_bitmap as it goes. onComplete then reads those
 * fields through the static getters and calls ContactAsyncObserverListener.onDone. The fields are
 * never reset, so a second run on the same instance starts from the first run's results.
 */
package com.mivevo.iosdialpad.observer;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.mivevo.CallerId.utils.Utility;
import com.mivevo.iosdialpad.model.ContactDetailModel;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import static io.reactivex.rxjava3.core.Observable.fromIterable;

public class ContactAsyncObserver {

    private final Activity activity;
    /**
     * Each run only appends to this list and never clears it.
     */
    private final ArrayList<ContactDetailModel> items;
    private final String contact_id;
    /**
     * isFav becomes true on the first starred row and stays true. lookupKey and thumb_bitmap take
     * their value from the last row that sets them.
     */
    private boolean isFav = false;
    private String lookupKey = null;
    private Bitmap thumb_bitmap = null;
    public ContactAsyncObserver(Activity activity, String contact_id) {
        this.activity = activity;
        this.contact_id = contact_id;
        this.items = new ArrayList<>();
    }


    public void startObserver(ContactAsyncObserverListener listener) {
        Observable.just("").flatMap((Function<String, ObservableSource<String>>) s -> {
            // This selects only phone rows of contact_id. The null projection returns every Data
            // column, which the reads below need for the account type, STARRED and LOOKUP_KEY.
            // try-with-resources closes the cursor.
            try (Cursor c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'", new String[]{contact_id}, "UPPER(" + ContactsContract.Contacts.DISPLAY_NAME + ") ASC")) {
                if (c != null && c.getCount() > 0) {
                    while (c.moveToNext()) {
                        String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String accountType = c.getString(c.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
                        // Rows with no number are skipped, as are rows whose account type contains
                        // "com.whatsapp", so entries synced from that app don't repeat numbers. A row
                        // with no account type (a contact kept only on the device) is listed.
                        if (number == null || (accountType != null && accountType.contains("com.whatsapp"))) continue;

                        String photoUri = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                        if (photoUri != null) {
                            try {
                                // submit().get() blocks this io thread until Glide returns the
                                // bitmap. A later row with a photo overwrites it, and a failed
                                // load sets it to null even if an earlier row loaded one.
                                thumb_bitmap = Glide.with(activity).asBitmap().load(photoUri).submit().get();
                            } catch (ExecutionException | InterruptedException e) {
                                e.printStackTrace();
                                thumb_bitmap = null;
                            }
                        }

                        int starred = c.getInt(c.getColumnIndex(ContactsContract.Contacts.STARRED));
                        if (!isFav && starred == 1) {
                            isFav = true;
                        }
                        lookupKey = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));

                        // Empty numbers still affect the photo, starred flag and lookup key above,
                        // but they are not listed.
                        if (!number.equals("")) {

                            boolean isBlocked = false;
                            // The blocked check runs only on API 24 and up and when
                            // Utility.isAppDefaultSet returns true; otherwise each number is
                            // reported as not blocked.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && Utility.isAppDefaultSet(activity))
                                isBlocked = PhoneBookUtils.isBlocked(activity, number);

                            String type = activity.getResources().getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))));
                            if (c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                                type = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
                            }

                            // A custom type with a null LABEL reaches this point, and its type
                            // becomes "Custom".
                            if (type == null) {
                                type = "Custom";
                            }

                            boolean isExists = false;
                            for (int i = 0; i < items.size(); i++) {
                                // A number counts as a duplicate when it matches after whitespace
                                // is removed and case is ignored, and the type matches too. For
                                // example, "555 0100" and "5550100", both Mobile, are listed once,
                                // while the same number marked Work is listed again.
                                if (items.get(i).number.replaceAll("\\s+", "").equalsIgnoreCase(number.replaceAll("\\s+", "")) && items.get(i).type.equals(type)) {
                                    isExists = true;
                                }
                            }

                            if (!isExists) {
                                items.add(new ContactDetailModel(number, type, isBlocked));
                            }
                        }
                    }
                }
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
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        // This runs on the main thread once the cursor is fully read; onError only
                        // prints, so the listener is not called after a failure.
                        listener.onDone(getItems(ContactAsyncObserver.this), isFav(ContactAsyncObserver.this), getLookupKey(ContactAsyncObserver.this), getThumbBitmap(ContactAsyncObserver.this));
                    }
                });
    }

    public static ArrayList getItems(ContactAsyncObserver contactAsyncObserver) {
        return contactAsyncObserver.items;
    }

    public static boolean isFav(ContactAsyncObserver contactAsyncObserver) {
        return contactAsyncObserver.isFav;
    }

    public static String getLookupKey(ContactAsyncObserver contactAsyncObserver) {
        return contactAsyncObserver.lookupKey;
    }

    public static Bitmap getThumbBitmap(ContactAsyncObserver contactAsyncObserver) {
        return contactAsyncObserver.thumb_bitmap;
    }

    public interface ContactAsyncObserverListener {
        void onDone(ArrayList<ContactDetailModel> items, boolean isFav, String lookupKey, Bitmap thumb_bitmap);
    }
}
