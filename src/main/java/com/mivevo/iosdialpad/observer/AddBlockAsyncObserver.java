/*
 * Runs one contacts query for the given contact id on an RxJava io thread, passes each non-empty
 * number to PhoneBookUtils.addToBlocklist, and then signals completion on the main thread. The
 * flatMap returns an empty Observable, so onNext never fires and the stream goes straight to
 * onComplete, where the listener's onDone runs.
 */
package com.mivevo.iosdialpad.observer;

import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.mivevo.iosdialpad.utils.PhoneBookUtils;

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
 * Adds every phone number of one contact to the system block list off the main thread, then
 * reports on the main thread.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class AddBlockAsyncObserver {

    private final Activity activity;
    private final String contactId;

    public AddBlockAsyncObserver(Activity activity, String contactId) {
        this.activity = activity;
        this.contactId = contactId;
    }

    public void startObserver(AddBlockAsyncObserverListener listener) {
        // just("") only starts the chain. subscribeOn(io) makes the query and the blocking calls
        // run off the main thread, while observeOn moves the callbacks back.
        Observable.just("").flatMap((Function<String, ObservableSource<String>>) s -> {
            Cursor c = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            if (c != null) {
                while (c.moveToNext()) {
                    String number = c.getString(0);
                    // Null or empty numbers are skipped; every other row, duplicates included,
                    // goes to addToBlocklist.
                    if (number != null && !number.isEmpty()) PhoneBookUtils.addToBlocklist(activity, number);
                }
                c.close();
            }
            // Emits nothing; completion alone tells the listener that the work is done.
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
                        // A failure in the query or in the block calls ends here, so onDone is not
                        // called in that case.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        listener.onDone();
                    }
                });
    }

    public interface AddBlockAsyncObserverListener {
        void onDone();
    }
}
