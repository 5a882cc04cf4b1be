/*
 * Static helpers that a dialer screen uses to reach platform phone services: the blocked-number
 * provider, the contacts provider, TelecomManager for placing calls, SubscriptionManager for the
 * SIM list, and intents that hand off to messaging, mail and sharing apps. The four call-placing
 * methods share one pattern. getSimList separates single-SIM from multi-SIM setups,
 * hasDefaultOutgoingPhoneAccount checks for a system default, and the chosen PhoneAccountHandle
 * goes to placeCall as an extra. The only state kept between calls is the integer under the
 * "defaultSim" key in Preference. makeCall's SIM dialog writes it, and makeCallByContext reads it
 * back as an index into the call-capable account list. The contact lookups by number or id read
 * only the first matching provider row.
 */
package com.mivevo.iosdialpad.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.BlockedNumberContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.mivevo.CallerId.utils.Preference;
import com.mitra.icall.dialer.callscreen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class PhoneBookUtils {

    /**
     * Writes the number, exactly as given, into the original-number column. The provider's insert
     * returns the new row's Uri, which is discarded here.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void addToBlocklist(Context context, String number) {
        // TODO: check if number is already there

        ContentValues values = new ContentValues();
        values.put(BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER, number);
        context.getContentResolver().insert(BlockedNumberContract.BlockedNumbers.CONTENT_URI, values);
    }

    /**
     * Same insert as the Context overload. An Activity argument binds to this overload because it
     * is the more specific parameter type.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void addToBlocklist(Activity activity, String number) {
        // TODO: check if number is already there

        ContentValues values = new ContentValues();
        values.put(BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER, number);
        activity.getContentResolver().insert(BlockedNumberContract.BlockedNumbers.CONTENT_URI, values);
    }

    /**
     * Returns true when at least one blocked-number row has an original number equal to the
     * argument as an exact string, so "555-1234" does not match a stored "5551234". The E.164
     * column is fetched, but the match uses only the original-number column. Any exception is
     * printed and yields false.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static boolean isBlocked(Activity activity, String number) {
        boolean isBlock = false;
        try {
            Cursor c = activity.getContentResolver().query(
                    BlockedNumberContract.BlockedNumbers.CONTENT_URI,
                    new String[]{BlockedNumberContract.BlockedNumbers.COLUMN_ID,
                            BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER,
                            BlockedNumberContract.BlockedNumbers.COLUMN_E164_NUMBER},
                    BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER + " = ?",
                    new String[]{number},
                    null);

            if (c != null && c.getCount() != 0) {
                // The loop only drains the cursor: any row sets the flag, so the result equals
                // c.getCount() > 0.
                while (c.moveToNext()) {
                    isBlock = true;
                }
            }
            if (c != null) c.close();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return isBlock;
    }

    /**
     * Inserts the number to get a row Uri back from the provider, then deletes through that Uri.
     * The row removed is therefore whichever one the provider's insert reports for this number.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public static void deleteFromBlocklist(Activity activity, String number) {
        ContentValues values = new ContentValues();
        values.put(BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER, number);
        Uri uri = activity.getContentResolver().insert(BlockedNumberContract.BlockedNumbers.CONTENT_URI, values);
        activity.getContentResolver().delete(uri, null, null);
    }

    /**
     * Reports whether the system has a default account for tel: calls. Without READ_PHONE_STATE it
     * answers false and never calls TelecomManager, so callers treat a missing permission the same
     * as having no default.
     */
    public static boolean hasDefaultOutgoingPhoneAccount(Activity activity) {

        if ( ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ) {
            return false;
        }
        TelecomManager telecomManager = (TelecomManager)activity.getSystemService( Context.TELECOM_SERVICE );
        PhoneAccountHandle handle = telecomManager.getDefaultOutgoingPhoneAccount( PhoneAccount.SCHEME_TEL );
        return (handle != null);
    }

    /**
     * Uses the same permission gate but returns the handle itself. The result is null when the
     * permission is missing or no default is set.
     */
    public static PhoneAccountHandle getDefaultPhoneAccount(Activity activity) {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelecomManager telecomManager = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
        return telecomManager.getDefaultOutgoingPhoneAccount(PhoneAccount.SCHEME_TEL);
    }

    /**
     * Chooses an outgoing account and places the call, or returns silently. With one active SIM
     * and a default, it uses the first call-capable account. With a default otherwise, it uses the
     * default handle. With no default, it asks through the SIM dialog and stores the pick.
     * Example: two SIMs and no default open the dialog; choosing index 1 calls through
     * getCallCapablePhoneAccounts().get(1) and stores 1 under "defaultSim".
     */
    public static void makeCall(Activity activity, String number) {
        // Created up front so the dialog callback below can capture it.
        Preference preference = new Preference(activity);
        // getSimList returns an empty list, not null, when READ_PHONE_STATE is missing. That case
        // passes this check, fails the size test, finds no default, and ends at the permission
        // check inside the dialog callback.
        if (PhoneBookUtils.getSimList(activity) == null) {
            return;
        }
        // Both conditions are needed: a single SIM without a system default goes to the dialog
        // branch instead.
        if (PhoneBookUtils.getSimList(activity).size() == 1 && hasDefaultOutgoingPhoneAccount(activity)) {

            final TelecomManager tm = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
            // Checked again right before the TelecomManager calls that need it. Returning here
            // skips the call with no feedback to the user.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<PhoneAccountHandle> phoneAccountHandleList = tm.getCallCapablePhoneAccounts();

            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
            Bundle extras = new Bundle();
            // Index 0 is taken as the single SIM's account, which requires the call-capable list
            // to be non-empty.
            extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(0));
            // CALL_PHONE is checked last, just before placeCall, which requires it.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            tm.placeCall(uri, extras);
        } else {
            if (hasDefaultOutgoingPhoneAccount(activity)) {
                final TelecomManager tm = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);

                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                List<PhoneAccountHandle> phoneAccountHandleList = tm.getCallCapablePhoneAccounts();

                Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
                Bundle extras = new Bundle();
                // getDefaultPhoneAccount repeats the permission check and returns the default that
                // hasDefaultOutgoingPhoneAccount just saw. The first call-capable account is the
                // fallback if that default comes back null.
                PhoneAccountHandle defaultHandle = getDefaultPhoneAccount(activity);
                if (defaultHandle != null) {
                    extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, defaultHandle);
                } else {
                    extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(0));
                }
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                tm.placeCall(uri, extras);
            } else {
                // The dialog reports the chosen SIM as simId, which indexes
                // getCallCapablePhoneAccounts() directly. The dialog's order must therefore match
                // that list's order.
                DialogUtils.openSimDialog(activity, simId -> {
                    final TelecomManager tm = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);

                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    List<PhoneAccountHandle> phoneAccountHandleList = tm.getCallCapablePhoneAccounts();

                    Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
                    Bundle extras = new Bundle();
                    extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(simId));
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    // The choice is saved only after both permissions pass, just before placing
                    // the call. makeCallByContext later reads it back as its account index.
                    preference.setInteger("defaultSim", simId);
                    tm.placeCall(uri, extras);
                });
            }
        }
    }

    /**
     * Same account choice as the two-argument makeCall. Here the listener is invoked once the call
     * is placed or when it is given up. It gives up at once when either permission is missing.
     */
    public static void makeCall(Activity activity, String number, View.OnClickListener onItemClick) {
        // Both permissions are checked once up front, so the branches below call TelecomManager
        // without repeating the checks the two-argument version makes. The listener always
        // receives a null View.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            onItemClick.onClick(null);
            return;
        }

        Preference preference = new Preference(activity);
        // A null SIM list gives up but still notifies the listener.
        if (PhoneBookUtils.getSimList(activity) == null) {
            onItemClick.onClick(null);
            return;
        }
        if (PhoneBookUtils.getSimList(activity).size() == 1 && hasDefaultOutgoingPhoneAccount(activity)) {

            final TelecomManager tm = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);

            List<PhoneAccountHandle> phoneAccountHandleList = tm.getCallCapablePhoneAccounts();

            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
            Bundle extras = new Bundle();
            extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(0));
            tm.placeCall(uri, extras);
            // placeCall hands the request to the telecom service, and the listener runs right
            // after that hand-off.
            onItemClick.onClick(null);
        } else {
            if (hasDefaultOutgoingPhoneAccount(activity)) {
                final TelecomManager tm = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);

                List<PhoneAccountHandle> phoneAccountHandleList = tm.getCallCapablePhoneAccounts();

                Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
                Bundle extras = new Bundle();
                PhoneAccountHandle defaultHandle = getDefaultPhoneAccount(activity);
                if (defaultHandle != null) {
                    extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, defaultHandle);
                } else {
                    extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(0));
                }
                tm.placeCall(uri, extras);
                onItemClick.onClick(null);
            } else {
                // In this branch the listener runs only from inside the dialog callback. If the
                // dialog never reports a choice, the listener never runs.
                DialogUtils.openSimDialog(activity, simId -> {
                    final TelecomManager tm = (TelecomManager) activity.getSystemService(Context.TELECOM_SERVICE);
                    List<PhoneAccountHandle> phoneAccountHandleList = tm.getCallCapablePhoneAccounts();
                    Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, number, "");
                    Bundle extras = new Bundle();
                    extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(simId));
                    // Stores the pick under the same key as the two-argument makeCall, so both
                    // versions feed makeCallByContext.
                    preference.setInteger("defaultSim", simId);
                    tm.placeCall(uri, extras);
                    onItemClick.onClick(null);
                });
            }
        }
    }

    /**
     * Places a call without any dialog, and only in the single-SIM-with-default case. Any other
     * setup is handed back by invoking the listener, so the caller can take another path. The
     * listener is not invoked after a successful placeCall, nor when a permission check in that
     * branch fails. It therefore means "not placed here" only for a null list, a null number or a
     * non-single setup.
     */
    public static void makeCallByContextOnlyDefaultOrSingle(Context context, String finalContactNumber, View.OnClickListener onItemClick) {

        if (PhoneBookUtils.getSimList(context) == null || finalContactNumber == null) {
            onItemClick.onClick(null);
            return;
        }

        // This call resolves to the Context overload of hasDefaultOutgoingPhoneAccount, which
        // applies the same check as the Activity one.
        if (PhoneBookUtils.getSimList(context).size() == 1 && hasDefaultOutgoingPhoneAccount(context)) {
            final TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<PhoneAccountHandle> phoneAccountHandleList = tm.getCallCapablePhoneAccounts();

            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, finalContactNumber, "");
            Bundle extras = new Bundle();
            extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(0));
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            tm.placeCall(uri, extras);


        } else {
            onItemClick.onClick(null);
        }
    }

    /**
     * Places a call without showing UI, for callers that only have a Context. A single SIM with a
     * default uses the first call-capable account. Every other case uses the index saved under
     * "defaultSim" by makeCall's SIM dialog, not the system default handle.
     */
    public static void makeCallByContext(Context context, String finalContactNumber) {

        if (PhoneBookUtils.getSimList(context) == null || finalContactNumber == null) {
            return;
        }

        if (PhoneBookUtils.getSimList(context).size() == 1 && hasDefaultOutgoingPhoneAccount(context)) {
            final TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<PhoneAccountHandle> phoneAccountHandleList = tm.getCallCapablePhoneAccounts();

            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, finalContactNumber, "");
            Bundle extras = new Bundle();
            extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(0));
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            tm.placeCall(uri, extras);


        } else {
            // Read only here. This method never writes the preference, so the index comes from an
            // earlier dialog choice.
            Preference preference = new Preference(context);
            final TelecomManager tm = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<PhoneAccountHandle> phoneAccountHandleList = tm.getCallCapablePhoneAccounts();

            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, finalContactNumber, "");
            Bundle extras = new Bundle();
            // Example: if the user last picked the second SIM in makeCall's dialog, "defaultSim"
            // holds 1 and the call goes through getCallCapablePhoneAccounts().get(1). The stored
            // index must still be within the list's current size.
            extras.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandleList.get(preference.getInteger("defaultSim")));
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            tm.placeCall(uri, extras);
        }
    }

    /**
     * Opens a chat with the number through the api.whatsapp.com send link, pinned to the
     * com.whatsapp package so no other app, such as a browser, resolves it. resolveActivity
     * returns null when nothing in that package handles the link, and the toast is shown instead.
     * Any exception shows the same toast.
     */
    @SuppressLint("QueryPermissionsNeeded")
    public static void openWa(Activity activity, String mobile) {
        PackageManager packageManager = activity.getPackageManager();
        try {
            String url = "https://api.whatsapp.com/send?phone=" + mobile;
            Intent waIntent = new Intent(Intent.ACTION_VIEW);
            waIntent.setPackage("com.whatsapp");
            waIntent.setData(Uri.parse(url));
            if (waIntent.resolveActivity(packageManager) != null) {
                activity.startActivity(waIntent);
            } else {
                Toast.makeText(activity, "WhatsApp in not installed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(activity, "WhatsApp in not installed", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Strips spaces, hyphens and round brackets and keeps every other character, including '+' and
     * '.'. Null gives the empty string. Example: "+1 (555) 123-4567" becomes "+15551234567".
     */
    public static String RefactorNumber(String number) {
        if (number != null) {
            // The brackets go through Pattern.quote because replaceAll takes a regular expression,
            // where a lone "(" or ")" would fail to compile.
            return number.replaceAll(" ", "").replaceAll("-", "").replaceAll(Pattern.quote("("), "").replaceAll(Pattern.quote(")"), "");
        }
        return "";
    }

    /**
     * Views an sms: Uri for the number, so whatever app handles that scheme opens a conversation.
     * Any exception, including no handler being found, is printed and ignored.
     */
    public static void openMessageApp(Context context, String mobile) {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + mobile));
            context.startActivity(smsIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries to delete the contact through its contact id Uri first. If none is removed, or the
     * delete throws, it deletes through the contact's lookup Uri instead. Returns the row
     * count of whichever delete ran last. The id must parse as a long, because the lookup Uri is
     * built before either attempt.
     */
    public static int deleteContact(Activity activity, String contactID) {
        // The lookup key is read before anything is deleted, since the contact it is read from
        // may be gone afterwards.
        Uri uri = ContactsContract.Contacts.getLookupUri(Long.parseLong(contactID), getLookUp(activity, contactID));
        int n;
        try {
            n = activity.getContentResolver().delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactID),
                    null, null);
            if (n == 0) {
                // If getLookUp found no contact for the id, its "Unknown" result is the lookup
                // segment of this fallback Uri.
                n = deleteContact(activity, uri);
            }
        } catch (Exception e) {
            n = deleteContact(activity, uri);
        }

        return n;
    }

    /**
     * On API 30 (R) and later, the delete(Uri, Bundle) overload is used with no extras. Earlier
     * versions use the selection-based overload with no selection. Either way, only the Uri
     * decides which rows go.
     */
    public static int deleteContact(Activity activity, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return activity.getContentResolver().delete(uri, null);
        } else {
            return activity.getContentResolver().delete(uri, null, null);
        }
    }

    /**
     * Maps CallLog.Calls type constants to labels. Any other value, such as the voicemail type,
     * gives the generic "Call".
     */
    public static String getCallType(int callType) {

        if (callType == CallLog.Calls.OUTGOING_TYPE) {
            return "Outgoing Call";
        } else if (callType == CallLog.Calls.INCOMING_TYPE) {
            return "Incoming Call";
        } else if (callType == CallLog.Calls.MISSED_TYPE) {
            return "Missed Call";
        } else if (callType == CallLog.Calls.REJECTED_TYPE) {
            return "Rejected Call";
        } else if (callType == CallLog.Calls.BLOCKED_TYPE) {
            return "Blocked Call";
        }
        return "Call";
    }

    /**
     * Returns the active SIM subscriptions. Without READ_PHONE_STATE it returns an empty list
     * instead of null, so the call methods' null check does not catch that case: their size() == 1
     * test fails and they take their other branches.
     */
    public static List<SubscriptionInfo> getSimList(Context context) {
        SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return new ArrayList<>();
        }
        return subscriptionManager.getActiveSubscriptionInfoList();
    }

    /**
     * Sets the STARRED flag of the contact row whose _ID equals contactId to value; 1 stars the
     * contact and 0 unstars it. The id is bound as a selection argument rather than concatenated
     * into the where clause.
     */
    @SuppressLint("ServiceCast")
    public static void addRemoveFavById(Activity activity, String contactId, int value) {
        ContentValues values = new ContentValues();
        String[] args = {contactId};
        String where = ContactsContract.Contacts._ID + "= ?";
        values.put(ContactsContract.Contacts.STARRED, value);
        activity.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, where, args);
    }

    /**
     * Performs the same update with STARRED fixed at 0.
     */
    public static void removeFavById(Activity activity, String contactId) {
        ContentValues values = new ContentValues();
        String[] args = {contactId};
        String where = ContactsContract.Contacts._ID + "= ?";
        values.put(ContactsContract.Contacts.STARRED, 0);
        activity.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, where, args);
    }

    /**
     * Formats a call time as "hh:mm a" when it falls on the current calendar day and as "MMM dd"
     * otherwise, both in the default locale and time zone. Example: a call at 14:05 today gives
     * "02:05 PM", with the AM/PM marker following the locale.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getTimeStr(long timeLong) {
        Date currentDate = new Date();
        Date callDate = new Date(timeLong);
        String timeStr;

        SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat simpleDayOfWeek = new SimpleDateFormat("EEEE");
        SimpleDateFormat simpleMonth = new SimpleDateFormat("MMM dd");
        SimpleDateFormat simpleDay = new SimpleDateFormat("MMM dd yyyy");

        // Comparing the "MMM dd yyyy" strings matches on day, month and year, so the same day in
        // an earlier year does not count as today.
        if (simpleDay.format(callDate).equals(simpleDay.format(currentDate))) {
            timeStr = simpleDateTimeFormat.format(callDate);
        } else {
            timeStr = simpleMonth.format(callDate);
        }

        return timeStr;
    }

    /**
     * Turns a count of seconds into hours, minutes and seconds, each followed by its StringUtils
     * unit label, and drops leading zero units. Example: "3725" gives hours 3725 / 3600 = 1,
     * minutes (3725 % 3600) / 60 = 2 and seconds 5, producing all three parts. "125" gives 2
     * minutes 5 seconds, and "45" gives only 45 seconds.
     */
    public static String convertStringDuration(String durationInSec) {
        // Null or empty input gives the zero-seconds label. Because & does not short-circuit,
        // "".equalsIgnoreCase(null) still runs and simply returns false.
        if (durationInSec != null & !"".equalsIgnoreCase(durationInSec)) {
            int secondsTotal = 0;
            try {
                // A negative count stays negative; for example, "-5" formats as -5 seconds.
                secondsTotal = Integer.parseInt(durationInSec);
                int seconds = secondsTotal % 60;
                int minutes = (secondsTotal % 3600) / 60;
                int hours = secondsTotal / 3600;
                if (hours > 0) {
                    @SuppressLint("DefaultLocale") String duration = String.format("%d " + StringUtils.TIME_HR + " %d " + StringUtils.TIME_MIN + " %d " + StringUtils.TIME_SEC, hours, minutes, seconds);
                    return duration;
                } else if (minutes > 0) {
                    @SuppressLint("DefaultLocale") String duration = String.format("%d " + StringUtils.TIME_MIN + " %d " + StringUtils.TIME_SEC, minutes, seconds);
                    return duration;
                } else {
                    @SuppressLint("DefaultLocale") String duration = String.format("%d " + StringUtils.TIME_SEC, seconds);
                    return duration;
                }
            } catch (NumberFormatException nfe) {
                return "0 " + StringUtils.TIME_SEC;
            }
        }
        return "0 " + StringUtils.TIME_SEC;
    }

    /**
     * Returns "0" when no contact matches the number or the lookup fails, and the first match's id
     * otherwise.
     */
    public static String getContactId(Context context, String mobile) {
        String contactId = "0";
        // Uri.encode escapes characters such as '+' and '#', so the whole number travels as one
        // path segment of the PhoneLookup filter Uri.
        Uri uri = Uri.withAppendedPath(ContactsContract
                        .PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(mobile));

        String[] projection = new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME
        };

        try (Cursor cursor = context.getContentResolver().query(uri,
                projection, null, null, null)) {
            if (cursor.moveToFirst()) {
                // Column 0 is PhoneLookup._ID, the first entry of the projection.
                contactId = cursor.getString(0);
                cursor.close();
            } else {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contactId;
    }

    /**
     * Returns the NUMBER of the first Phone data row that belongs to the contact, or null if there
     * is none. With several numbers, the provider's default order decides which comes first, since
     * no sort order is given.
     */
    @SuppressLint("Range")
    public static String getNumberByID(Activity activity, String contactId) {
        String number = null;

        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        // try (cursor) closes a cursor declared outside the statement, a form Java 9 allows for
        // effectively final variables.
        try (cursor) {
            if (cursor.moveToFirst()) {
                number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                cursor.close();
            } else {
                cursor.close();
            }
        }

        return number;
    }

    /**
     * Returns the LOOKUP_KEY of the contact with this _ID, or the string "Unknown" when no contact
     * matches. deleteContact passes the result to getLookupUri.
     */
    @SuppressLint("Range")
    public static String getLookUp(Activity activity, String id) {
        String lookUp = null;

        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + " = ?", new String[]{id}, null);
        try (cursor) {
            if (cursor.moveToFirst()) {
                lookUp = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                cursor.close();
            } else {
                cursor.close();
                return "Unknown";
            }
        }

        return lookUp;
    }

    /**
     * Reads DISPLAY_NAME from the contact's first phone row, so a contact without any phone number
     * gives null even though it exists.
     */
    @SuppressLint("Range")
    public static String getDisplayNameByID(Activity activity, String contactId) {
        String displayName = null;


        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);

        try (cursor) {
            if (cursor.moveToFirst()) {
                displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                cursor.close();
            } else {
                cursor.close();
                return null;
            }
        }

        return displayName;
    }

    /**
     * Finds the contact name for a number through PhoneLookup and returns the first match's name,
     * or null when nothing matches. Unlike searchDisplayName, it lets exceptions reach the caller.
     */
    @SuppressLint("Range")
    public static String getDisplayName(Activity activity, String number) {
        String displayName = null;
        Uri uri = Uri.withAppendedPath(ContactsContract
                        .PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        String[] projection = new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.DISPLAY_NAME
        };

        try (Cursor cursor = activity.getContentResolver().query(uri,
                projection, null, null, null)) {
            if (cursor.moveToFirst()) {
                displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                cursor.close();
            } else {
                cursor.close();
                return null;
            }
        }

        return displayName;
    }

    /**
     * Returns the PHOTO_URI string of the first contact matching the number. The result is null
     * when nothing matches or the contact has no photo. Exceptions propagate, unlike in the
     * Activity overload below.
     */
    @SuppressLint("Range")
    public static String getDisplayImage(Context context, String number) {
        String photoUri = null;
        Uri uri = Uri.withAppendedPath(ContactsContract
                        .PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        String[] projection = new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.PHOTO_URI
        };

        try (Cursor cursor = context.getContentResolver().query(uri,
                projection, null, null, null)) {
            if (cursor.moveToFirst()) {
                photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
                cursor.close();
            } else {
                cursor.close();
                return null;
            }
        }
        return photoUri;
    }

    /**
     * Performs the same photo lookup, but any exception is printed and null is returned.
     */
    @SuppressLint("Range")
    public static String getDisplayImage(Activity activity, String number) {
        String photoUri = null;
        Uri uri = Uri.withAppendedPath(ContactsContract
                        .PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        String[] projection = new String[]{
                ContactsContract.PhoneLookup._ID,
                ContactsContract.PhoneLookup.NUMBER,
                ContactsContract.PhoneLookup.PHOTO_URI
        };

        try (Cursor cursor = activity.getContentResolver().query(uri,
                projection, null, null, null)) {
            if (cursor.moveToFirst()) {
                photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
                cursor.close();
            } else {
                cursor.close();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoUri;
    }

    /**
     * Does the same name lookup as getDisplayName, but any exception is printed and null is
     * returned.
     */
    @SuppressLint("Range")
    public static String searchDisplayName(Activity activity, String number) {
        String displayName = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract
                            .PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));

            String[] projection = new String[]{
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME
            };

            try (Cursor cursor = activity.getContentResolver().query(uri,
                    projection, null, null, null)) {
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    cursor.close();
                } else {
                    cursor.close();
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayName;
    }

    /**
     * Context overload with identical behaviour, for callers that have no Activity.
     */
    @SuppressLint("Range")
    public static String searchDisplayName(Context context, String number) {
        String displayName = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract
                            .PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));

            String[] projection = new String[]{
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.DISPLAY_NAME
            };

            try (Cursor cursor = context.getContentResolver().query(uri,
                    projection, null, null, null)) {
                if (cursor.moveToFirst()) {
                    displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    cursor.close();
                } else {
                    cursor.close();
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return displayName;
    }

    /**
     * Looks up a photo the same way as getDisplayImage and returns null on no match or on any
     * exception.
     */
    @SuppressLint("Range")
    public static String searchDisplayProfile(Activity activity, String number) {
        String photoUri = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract
                            .PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));

            String[] projection = new String[]{
                    ContactsContract.PhoneLookup._ID,
                    ContactsContract.PhoneLookup.NUMBER,
                    ContactsContract.PhoneLookup.PHOTO_URI
            };

            try (Cursor cursor = activity.getContentResolver().query(uri,
                    projection, null, null, null)) {
                if (cursor.moveToFirst()) {
                    photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
                    cursor.close();
                } else {
                    cursor.close();
                    return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return photoUri;
    }

    /**
     * Opens a chooser of apps that handle a mailto: Uri for the address, with empty subject and
     * body extras. The chooser title is the send_email string followed by "...". Only
     * ActivityNotFoundException is caught, and it is reported with a toast.
     */
    public static void openMailApp(Activity activity, String toMail) {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.fromParts("mailto", toMail, null));
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
            activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.send_email) + "..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "Unable to send mail", Toast.LENGTH_SHORT).show();
        }
    }

    // Builds a tel: Uri with every '#' encoded so USSD codes survive parsing
    private static Uri ussdToCallableUri(String ussd) {

        StringBuilder uriString = new StringBuilder();

        // An existing "tel:" prefix is kept as is rather than doubled.
        if (!ussd.startsWith("tel:"))
            uriString.append("tel:");

        for (char c : ussd.toCharArray()) {

            // Example: "*#06#" becomes "tel:*%2306%23". Without encoding, Uri.parse would treat
            // the first '#' as the start of a fragment and cut the code short.
            if (c == '#')
                uriString.append(Uri.encode("#"));
            else
                uriString.append(c);
        }

        return Uri.parse(uriString.toString());
    }

    /**
     * Context overload used by the makeCallByContext methods, with the same result rules as the
     * Activity version.
     */
    public static boolean hasDefaultOutgoingPhoneAccount(Context context) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        PhoneAccountHandle handle = telecomManager.getDefaultOutgoingPhoneAccount(PhoneAccount.SCHEME_TEL);
        return (handle != null);
    }

    /**
     * Sends the contact as a vCard: the stream extra is CONTENT_VCARD_URI with contactId appended,
     * the type is text/x-vcard, and the system resolves the receiving app without a chooser.
     */
    public static void shareContact(Activity activity, String contactId) {
        Uri vCardUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, contactId);
        Intent sendVCardIntent = new Intent(Intent.ACTION_SEND);
        sendVCardIntent.setType("text/x-vcard");
        sendVCardIntent.putExtra(Intent.EXTRA_STREAM, vCardUri);
        activity.startActivity(sendVCardIntent);
    }

    /**
     * Finds a Data row by exact display name and MIME type and returns that data row's _ID, or
     * null when nothing matches. The query filters on the name only, and the loop checks the MIME
     * type row by row, so the first row matching both wins.
     */
    @SuppressLint("Range")
    public static Long getVideoCallID(String name, String mimeType, Context context) {
        @SuppressLint("Recycle") Cursor lookUpDisplayName = context.getApplicationContext().getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                new String[]{name},
                ContactsContract.Contacts.DISPLAY_NAME
        );

        while (lookUpDisplayName.moveToNext()) {
            Long id = lookUpDisplayName.getLong(lookUpDisplayName.getColumnIndex(ContactsContract.Data._ID));
            String displayName = lookUpDisplayName.getString(lookUpDisplayName.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            String rowMimeType = lookUpDisplayName.getString(lookUpDisplayName.getColumnIndex(ContactsContract.Data.MIMETYPE));
            // The name comparison repeats the selection's filter as an exact, case-sensitive
            // check.
            if (displayName.equals(name) && rowMimeType.equals(mimeType)) {
                // The cursor is closed on both the match path and the no-match path before
                // returning.
                lookUpDisplayName.close();
                return id;
            }
        }
        lookUpDisplayName.close();
        return null;
    }
}
