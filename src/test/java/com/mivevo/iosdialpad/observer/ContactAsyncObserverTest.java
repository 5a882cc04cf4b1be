/*
 * Tests for the observers that load one contact's phone numbers and e-mails from the Contacts stub
 * provider and pass the resulting lists to a callback. setUp adds Zoe with two spellings of one
 * number, then extra rows through insert: a WhatsApp mobile number, a number with a custom label
 * and an e-mail with a custom label. insert needs zoe, so it runs only after addContact has
 * returned. Each test calls idle() before asserting, so the callbacks have fired by then.
 */
package com.mivevo.iosdialpad.observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.ContactsFixture.idle;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.mivevo.iosdialpad.model.ContactDetailModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import systemproviders.ContactsStubProvider;
import testsupport.ContactsFixture;
import testsupport.SystemProviders;

@RunWith(RobolectricTestRunner.class)
public class ContactAsyncObserverTest {

    private Activity activity;
    /**
     * Zoe's contact id; insert links rows to it and the observers receive it as a string.
     */
    private long zoe;

    @Before
    public void setUp() {
        ContactsFixture.setUp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // "555 0500" and "5550500" have the same digits with different spacing; the expected list
        // keeps only the first.
        zoe = SystemProviders.addContact("Zoe", false, "555 0500", "5550500");
        insert(Phone.CONTENT_URI, "555-0600", Phone.TYPE_MOBILE, null, "com.whatsapp");
        insert(Phone.CONTENT_URI, "555-0700", Phone.TYPE_CUSTOM, "Boat", "com.google");
        insert(Email.CONTENT_URI, "zoe@example.com", Email.TYPE_CUSTOM, "Club", "com.google");
    }

    @After
    public void tearDown() {
        ContactsFixture.tearDown();
    }

    /**
     * DATA1, DATA2 and DATA3 hold the value, type and label for both phone and e-mail rows; a null
     * label is stored as null.
     */
    private void insert(android.net.Uri uri, String data, int type, String label, String account) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.CONTACT_ID, zoe);
        v.put(ContactsContract.Data.DATA1, data);
        v.put(ContactsContract.Data.DATA2, type);
        v.put(ContactsContract.Data.DATA3, label);
        v.put(ContactsContract.RawContacts.ACCOUNT_TYPE, account);
        activity.getContentResolver().insert(uri, v);
    }

    private static String describe(ArrayList<ContactDetailModel> items) {
        StringBuilder s = new StringBuilder();
        // Joins entries as number/type separated by spaces, for example "555 0500/Mobile
        // 555-0700/Boat".
        for (ContactDetailModel m : items) s.append(m.number).append('/').append(m.type).append(' ');
        return s.toString().trim();
    }

    /**
     * A number written twice with other spacing shows once, WhatsApp's copies are skipped, and a
     * custom type shows the user's own label, on a device in any language.
     */
    @Test
    @Config(qualifiers = "fr")
    public void numbersAndEmailsAreListedOnceWithTheUsersOwnLabels() {
        // One-element arrays let the lambdas hand their results out; an entry stays null if its
        // callback never runs.
        String[] numbers = new String[1];
        String[] emails = new String[1];
        new ContactAsyncObserver(activity, String.valueOf(zoe)).startObserver((items, isFav, lookupKey, bitmap) -> numbers[0] = describe(items));
        new ContactEmailAsyncObserver(activity, String.valueOf(zoe)).startObserver(items -> emails[0] = describe(items));
        idle();
        // The expected mobile label comes from the platform resource under the fr qualifier, so it
        // matches the device language rather than a fixed English word.
        String mobile = activity.getString(Phone.getTypeLabelResource(Phone.TYPE_MOBILE));
        // The second spelling and the WhatsApp row are dropped, and the custom-type row shows
        // "Boat" in place of a type name.
        assertEquals("555 0500/" + mobile + " 555-0700/Boat", numbers[0]);
        assertEquals("zoe@example.com/Club", emails[0]);
    }

    /** A number of a contact kept only on the device, with no account, is listed too. */
    @Test
    public void aNumberWithoutAnAccountIsListed() {
        // A null account type stands for a number kept only on the device.
        insert(Phone.CONTENT_URI, "555-0800", Phone.TYPE_MOBILE, null, null);
        String[] numbers = new String[1];
        new ContactAsyncObserver(activity, String.valueOf(zoe)).startObserver((items, isFav, lookupKey, bitmap) -> numbers[0] = describe(items));
        idle();
        // The full list is passed as the assertion message, so a failure shows what was listed.
        assertTrue(numbers[0], numbers[0].contains("555-0800/"));
    }

    /** The email query's cursor is closed also when the contact has no email. */
    @Test
    public void theEmailCursorIsClosedWhenThereIsNoEmail() {
        // A fresh LastCursor registered on the Contacts authority has no rows, so the e-mail query
        // comes back empty and the test can check its cursor afterwards.
        Robolectric.setupContentProvider(LastCursor.class, ContactsContract.AUTHORITY);
        new ContactEmailAsyncObserver(activity, String.valueOf(zoe)).startObserver(items -> { });
        idle();
        assertTrue(LastCursor.last.isClosed());
    }

    /** An empty Contacts stand-in that keeps the last cursor it handed out. */
    public static class LastCursor extends ContactsStubProvider {
        /**
         * Static so the test can reach it; each query overwrites it, so it holds the most recent
         * cursor.
         */
        static Cursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Returns the parent's cursor unchanged and records it before handing it out.
            return last = super.query(uri, projection, selection, args, sort);
        }
    }
}
