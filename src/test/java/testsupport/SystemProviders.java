/*
 * Registers stub providers for Contacts, CallLog and BlockedNumbers under the platform's
 * authorities and inserts rows through the application's ContentResolver, the same route app code
 * takes. register must run before any add method, since each insert goes to whichever provider is
 * registered for that authority. The add methods return the id parsed from the URI the insert
 * returns.
 */
package testsupport;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.BlockedNumberContract;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import systemproviders.BlockedNumberStubProvider;
import systemproviders.CallLogStubProvider;
import systemproviders.ContactsStubProvider;

/** Registers the device's provider stand-ins (stubs/systemproviders) and seeds rows through them. */
public final class SystemProviders {

    /**
     * A private constructor; all members are static.
     */
    private SystemProviders() {
    }

    /** Registers the Contacts, CallLog and BlockedNumbers stand-ins, each with an empty database. */
    public static void register() {
        // Each provider is created and attached to its authority, so content URIs under that
        // authority reach the stub.
        Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogStubProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(BlockedNumberStubProvider.class, BlockedNumberContract.AUTHORITY);
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** A contact with one mobile number per entry of numbers; returns its contact id. */
    public static long addContact(String name, boolean starred, String... numbers) {
        // The contact row is inserted first so its id can link the phone rows below.
        ContentValues c = new ContentValues();
        c.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        c.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
        long id = ContentUris.parseId(resolver().insert(ContactsContract.Contacts.CONTENT_URI, c));
        // Each number becomes one phone row of type TYPE_MOBILE linked by CONTACT_ID; passing no
        // numbers leaves a contact with no phone rows.
        for (String number : numbers) {
            ContentValues d = new ContentValues();
            d.put(ContactsContract.Data.CONTACT_ID, id);
            d.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            d.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            // Every seeded row carries the com.google account type, unlike rows inserted elsewhere
            // with another account or none.
            d.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google");
            resolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, d);
        }
        return id;
    }

    /** A home e-mail address of a contact. */
    public static void addEmail(long contactId, String address) {
        ContentValues d = new ContentValues();
        d.put(ContactsContract.Data.CONTACT_ID, contactId);
        d.put(ContactsContract.CommonDataKinds.Email.ADDRESS, address);
        // The address is always stored with type TYPE_HOME.
        d.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_HOME);
        d.put(ContactsContract.RawContacts.ACCOUNT_TYPE, "com.google");
        resolver().insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, d);
    }

    /** A call-log row (type CallLog.Calls.INCOMING_TYPE/OUTGOING_TYPE/MISSED_TYPE); returns its _id. */
    public static long addCall(String number, int type, long date, int durationSec, String phoneAccountId) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, durationSec);
        // A null phoneAccountId is stored as a null column value.
        v.put(CallLog.Calls.PHONE_ACCOUNT_ID, phoneAccountId);
        return ContentUris.parseId(resolver().insert(CallLog.Calls.CONTENT_URI, v));
    }
}
