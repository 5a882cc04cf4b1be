/*
 * Reads the device call log on an RxJava io thread, joins each row to its SIM and saved contact,
 * and groups adjacent rows into two lists: one for all calls and one for missed calls. The lists
 * are handed to a listener on the main thread. startObserver does all the work: the query and
 * grouping run inside a flatMap that emits no items, and onComplete then reads the two fields that
 * step wrote and passes them to CallLogAsyncObserverListener.onDone. The constructor flags decide
 * how many rows are read. composePhoneAccountHandle does not touch this state; it builds a
 * PhoneAccountHandle from a flattened component name and an account id.
 */
package com.mivevo.iosdialpad.observer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.mivevo.iosdialpad.model.ContactHistoryBean;
import com.mivevo.iosdialpad.model.HistoryDetailBean;
import com.mivevo.iosdialpad.utils.PhoneBookUtils;
import com.mivevo.CallerId.utils.Constant;
import com.mitra.icall.dialer.callscreen.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import static io.reactivex.rxjava3.core.Observable.fromIterable;

/**
 * The static getters return a raw ArrayList, which onDone receives as typed lists; this suppresses
 * the unchecked conversion warning that causes.
 */
@SuppressWarnings("unchecked")
public class CallLogAsyncObserver {

    private final Context context;
    /**
     * When true, the provider is asked for at most Constant.JURNAL_COUNT_NUM rows; it has no
     * effect when fromNotification is true.
     */
    private final boolean limit;
    /**
     * When true, only the single newest call-log row is read, and this takes priority over limit.
     */
    private final boolean fromNotification;
    /**
     * These hold the result of the last run. They are written on the io thread at the end of the
     * flatMap and read on the main thread in onComplete, so a run that reads nothing reports
     * whatever they already held.
     */
    private ArrayList<ContactHistoryBean> list_menu_all = null, list_menu_missed = null;

    public CallLogAsyncObserver(Context context, boolean limit, boolean fromNotification) {
        this.context = context;
        this.limit = limit;
        this.fromNotification = fromNotification;
        this.list_menu_all = new ArrayList<>();
        this.list_menu_missed = new ArrayList<>();
    }

    /**
     * Returns null if either argument is null or empty, or if componentName can't be parsed by
     * ComponentName.unflattenFromString; otherwise it pairs the parsed component with accountId.
     */
    public final PhoneAccountHandle composePhoneAccountHandle(String componentName, String accountId) {
        if (TextUtils.isEmpty(componentName) || TextUtils.isEmpty(accountId)) {
            return null;
        }

        ComponentName component;
        // unflattenFromString returns null for a string without a '/' separator, and that makes
        // the method return null.
        component = componentName == null ? null : ComponentName.unflattenFromString(componentName);
        if (component == null || accountId == null) {
            return null;
        }

        return new PhoneAccountHandle(component, accountId);
    }

    /**
     * The call returns at once; the work runs on Schedulers.io() and the result is delivered on
     * the main thread. listener.onDone is called only from onComplete. If anything in the flatMap
     * throws that isn't caught inside it, onError prints the trace and the listener is never
     * called. For example, each row's date must parse as a long.
     */
    public void startObserver(CallLogAsyncObserverListener listener) {
        Observable.just("")
                .flatMap((Function<String, ObservableSource<String>>) s -> {

                    // Opened from a notification, only the newest row is read (limit 1, offset 0);
                    // with limit set, at most Constant.JURNAL_COUNT_NUM rows are read; otherwise the
                    // whole log. Rows come newest first so that adjacent grouping works.
                    @SuppressLint("Recycle") Cursor cursor = context.getContentResolver().query(fromNotification ? android.provider.CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter(android.provider.CallLog.Calls.LIMIT_PARAM_KEY, String.valueOf(1))
                                    .appendQueryParameter(android.provider.CallLog.Calls.OFFSET_PARAM_KEY, String.valueOf(0)).build() : limit ?
                                    android.provider.CallLog.Calls.CONTENT_URI.buildUpon().appendQueryParameter(
                                            android.provider.CallLog.Calls.LIMIT_PARAM_KEY, String.valueOf(Constant.JURNAL_COUNT_NUM))
                                            .appendQueryParameter(android.provider.CallLog.Calls.OFFSET_PARAM_KEY, String.valueOf(0)).build() :
                                    android.provider.CallLog.Calls.CONTENT_URI,
                            new String[]{
                                    android.provider.CallLog.Calls.NUMBER,
                                    android.provider.CallLog.Calls.TYPE,
                                    android.provider.CallLog.Calls.DATE,
                                    android.provider.CallLog.Calls.DURATION,
                                    android.provider.CallLog.Calls._ID, /*ID*/
                                    android.provider.CallLog.Calls.PHONE_ACCOUNT_ID/*sim id*/
                            },
                            null, null, android.provider.CallLog.Calls.DATE + " DESC");
                    // A null cursor skips all work, and the stream still completes. For a fresh
                    // instance the listener then gets the two empty lists made in the constructor.
                    if (cursor != null) {

                        int indexPhoneNumber = cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
                        int indexCallType = cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);
                        int indexDate = cursor.getColumnIndex(android.provider.CallLog.Calls.DATE);
                        int indexDuration = cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION);
                        int indexId = cursor.getColumnIndex(android.provider.CallLog.Calls._ID);
                        int indexSim = cursor.getColumnIndex(android.provider.CallLog.Calls.PHONE_ACCOUNT_ID);

                        String phoneNumber;
                        int callType;
                        String date, callDuration;
                        String id;
                        String sim;
                        String sim_id;
                        int iconTint;
                        String name;
                        String contact_id;
                        // type and raw_id are declared outside the loop, but both are set again on
                        // every row that gets past the contact query, so no value carries over
                        // from the previous row.
                        String type = "";
                        String raw_id = "";
                        // The groups are built in local lists and published to the fields only
                        // after the cursor is consumed, so onComplete never sees a half-filled
                        // list.
                        final ArrayList<ContactHistoryBean> listAll = new ArrayList<>();
                        final ArrayList<ContactHistoryBean> listMissed = new ArrayList<>();

                        // The SIM list and the phone accounts are read once per run and reused for
                        // every row.
                        final List<SubscriptionInfo> simList = PhoneBookUtils.getSimList(context);
                        final TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                        // Without READ_PHONE_STATE the phone accounts can't be listed; the stream
                        // completes empty, the call-log cursor is closed, and the listener gets
                        // the lists from the constructor, both empty.
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                            cursor.close();
                            return fromIterable(new ArrayList<>());
                        }
                        final List<PhoneAccountHandle> phoneAccountHandleList = telecomManager.getCallCapablePhoneAccounts();

                        // Rows are read by absolute position. Because they come newest first, the
                        // first detail in each group is its newest call, and the date given to
                        // ContactHistoryBean is that newest date.
                        for (int i = 0; i < cursor.getCount(); i++) {
                            SubscriptionInfo subscriptionInfo;
                            PhoneAccountHandle subscriptionAccountHandle;

                            cursor.moveToPosition(i);
                            phoneNumber = cursor.getString(indexPhoneNumber);
                            callType = cursor.getInt(indexCallType);
                            date = cursor.getString(indexDate);
                            callDuration = cursor.getString(indexDuration);
                            id = cursor.getString(indexId);
                            sim_id = cursor.getString(indexSim);
                            // These are per-row defaults: a row whose PHONE_ACCOUNT_ID matches no
                            // SIM keeps an empty sim name, an empty slot string and iconTint 1.
                            sim = "";
                            iconTint = 1;
                            StringBuilder simBuilder = new StringBuilder();
                            final String newDuration = PhoneBookUtils.convertStringDuration(callDuration);

                            // Rows with a null or empty number are left out of both lists.
                            if (phoneNumber != null && !phoneNumber.equals("")) {
                                if (simList != null && simList.size() > 0) {
                                    // SIM entries and phone accounts are paired by position
                                    for (int j = 0; j < phoneAccountHandleList.size() && j < simList.size(); j++) {
                                        subscriptionInfo = simList.get(j);
                                        subscriptionAccountHandle = phoneAccountHandleList.get(j);
                                        if (subscriptionInfo == null || subscriptionAccountHandle == null || sim_id == null)
                                            continue;
                                        // If more than one pair matches, the last one sets the sim
                                        // name and tint, while simBuilder appends each matching
                                        // slot index; matches in slots 0 and 1 would give "01".
                                        if (sim_id.equals(subscriptionAccountHandle.getId())) {
                                            sim = subscriptionInfo.getDisplayName().toString();
                                            simBuilder.append(subscriptionInfo.getSimSlotIndex());
                                            iconTint = subscriptionInfo.getIconTint();
                                        }
                                    }
                                }

                                Cursor contactCursor = null;
                                try {
                                    // PhoneLookup filters contacts by phone number, and Uri.encode
                                    // keeps characters such as '+' or '#' intact in the path
                                    // segment. Only the first returned row is used below.
                                    contactCursor = context.getContentResolver().query(
                                            Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
                                            new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.PhoneLookup._ID, ContactsContract.CommonDataKinds.Phone.PHOTO_URI, ContactsContract.PhoneLookup.TYPE, ContactsContract.PhoneLookup.LABEL, ContactsContract.Contacts.LOOKUP_KEY},
                                            null, null, null);
                                } catch (RuntimeException e) {
                                    e.printStackTrace();
                                }

                                String photo_uri = null;
                                String lookupKey = "";
                                String displayName = null;
                                try {
                                    // There are three outcomes. No cursor gives displayName as the
                                    // no_name string and photo_uri null. A cursor with no match
                                    // gives displayName and name null and photo_uri "". A match
                                    // fills every value from the contact.
                                    if (contactCursor == null) {
                                        displayName = context.getResources().getString(R.string.no_name);
                                        photo_uri = null;
                                    } else {
                                        photo_uri = "";
                                    }

                                    if (contactCursor != null && contactCursor.moveToFirst()) {
                                        name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                                        raw_id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.PhoneLookup._ID));

                                        photo_uri = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
                                        lookupKey = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                                        // Indexes 3 and 4 are TYPE and LABEL by their place in the
                                        // projection above, so reordering that array changes this
                                        // result; getTypeLabel uses the label text for a custom
                                        // type.
                                        type = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), contactCursor.getInt(3), contactCursor.getString(4));
                                        displayName = name;
                                    } else {
                                        // "0" marks a number that matched no contact, and it
                                        // becomes the group's contact_id.
                                        raw_id = "0";
                                        name = null;
                                        type = "";
                                    }
                                    contact_id = raw_id;
                                    if (contactCursor != null && !contactCursor.isClosed()) {
                                        contactCursor.close();
                                    }

                                    // Missed rows are grouped on SIM name and number only; every
                                    // entry in listMissed is a missed call, so the type needs no
                                    // comparison. The same row still goes on to the all-calls
                                    // grouping below.
                                    if (callType == android.provider.CallLog.Calls.MISSED_TYPE) {

                                        if (listMissed.size() == 0) {
                                            ArrayList<HistoryDetailBean> detailBeanArrayList = new ArrayList<>();
                                            detailBeanArrayList.add(new HistoryDetailBean(Long.parseLong(date), newDuration, callType, id));
                                            listMissed.add(new ContactHistoryBean(contact_id, name, displayName, photo_uri, phoneNumber, detailBeanArrayList, type, date, sim, simBuilder.toString(), iconTint, lookupKey));
                                        } else {
                                            int l = listMissed.size() - 1;
                                            // A group is extended or a new one started only when
                                            // the last group has a number.
                                            if (listMissed.get(l).getPhoneNumber() != null) {
                                                ContactHistoryBean contactBean = listMissed.get(listMissed.size() - 1);
                                                // Only the last group is compared, so a number split
                                                // by another call starts a new group. For example,
                                                // missed rows A, A, B, A (newest first) give three
                                                // groups: A with 2, B with 1, A with 1.
                                                if (contactBean.getSim().equals(sim) && contactBean.getPhoneNumber().equals(phoneNumber)) {
                                                    contactBean.getDetails().add(new HistoryDetailBean(Long.parseLong(date), newDuration, callType, id));
                                                } else {
                                                    ArrayList<HistoryDetailBean> detailBeanArrayList = new ArrayList<>();
                                                    detailBeanArrayList.add(new HistoryDetailBean(Long.parseLong(date), newDuration, callType, id));
                                                    listMissed.add(new ContactHistoryBean(contact_id, name, displayName, photo_uri, phoneNumber, detailBeanArrayList, type, date, sim, simBuilder.toString(), iconTint, lookupKey));
                                                }
                                            }
                                        }
                                    }

                                    // listAll follows the same adjacent grouping but also requires
                                    // the call type to match.
                                    if (listAll.size() == 0) {
                                        ArrayList<HistoryDetailBean> detailBeanArrayList = new ArrayList<>();
                                        detailBeanArrayList.add(new HistoryDetailBean(Long.parseLong(date), newDuration, callType, id));
                                        listAll.add(new ContactHistoryBean(contact_id, name, displayName, photo_uri, phoneNumber, detailBeanArrayList, type, date, sim, simBuilder.toString(), iconTint, lookupKey));
                                    } else {
                                        if (listAll.get(listAll.size() - 1).getPhoneNumber() != null) {
                                            ContactHistoryBean contactBean = listAll.get(listAll.size() - 1);

                                            // Every detail in a group has the same call type by
                                            // construction, so checking the last one is enough.
                                            HistoryDetailBean historyDetailBean = contactBean.getDetails().get(contactBean.getDetails().size() - 1);
                                            // For example, with rows on one SIM (newest first) A
                                            // missed, A missed, A incoming, B outgoing, listAll
                                            // becomes A with 2 missed, A with 1 incoming, B with 1
                                            // outgoing, and listMissed becomes A with 2.
                                            if (contactBean.getSim().equals(sim) && contactBean.getPhoneNumber().equals(phoneNumber) && historyDetailBean.callType == callType) {
                                                contactBean.getDetails().add(new HistoryDetailBean(Long.parseLong(date), newDuration, callType, id));
                                            } else {
                                                ArrayList<HistoryDetailBean> detailBeanArrayList = new ArrayList<>();
                                                detailBeanArrayList.add(new HistoryDetailBean(Long.parseLong(date), newDuration, callType, id));
                                                listAll.add(new ContactHistoryBean(contact_id, name, displayName, photo_uri, phoneNumber, detailBeanArrayList, type, date, sim, simBuilder.toString(), iconTint, lookupKey));
                                            }
                                        }
                                    }
                                } catch (SecurityException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (!cursor.isClosed()) {
                            cursor.close();
                        }
                        // The fields are replaced, not appended to, so calling startObserver again
                        // on the same instance reports only the newest run.
                        list_menu_all = listAll;
                        list_menu_missed = listMissed;
                    }
                    // The returned source is empty, so the stream emits nothing and just
                    // completes; onNext never runs.
                    return fromIterable(new ArrayList<>());
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    // The Disposable is not kept, so a running query can't be cancelled through
                    // this object.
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
                        // This runs on the main thread because of observeOn, after the background
                        // step has assigned both fields.
                        listener.onDone(getListMenuAll(CallLogAsyncObserver.this), getListMenuMissed(CallLogAsyncObserver.this));
                    }
                });
    }

    /**
     * Both getters return the fields themselves, not copies, so a listener that edits the lists
     * edits this object's state.
     */
    public static ArrayList getListMenuAll(CallLogAsyncObserver callLogAsyncObserver) {
        return callLogAsyncObserver.list_menu_all;
    }

    public static ArrayList getListMenuMissed(CallLogAsyncObserver callLogAsyncObserver) {
        return callLogAsyncObserver.list_menu_missed;
    }

    /**
     * onDone is called once per successful run, on the main thread; it is not called when the run
     * ends in onError.
     */
    public interface CallLogAsyncObserverListener {
        void onDone(ArrayList<ContactHistoryBean> list_menu_all, ArrayList<ContactHistoryBean> list_menu_missed);
    }

}
