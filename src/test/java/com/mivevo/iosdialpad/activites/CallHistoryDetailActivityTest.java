/*
 * Drives CallHistoryDetailActivity in its two entry modes. From the contacts tabs it gets a
 * contact id with logs hidden; from a Recents row it gets a ContactHistoryBean with its calls, and
 * logs shown. Each test builds the activity through open and idles, then reads views, started
 * intents and, directly, the contacts and blocked-number providers seeded by ContactsFixture and
 * SystemProviders. The cases cover which cards and options appear for a saved or an unknown
 * number, and quick actions that either act at once or ask which entry. They also cover edit,
 * share, favourites, delete, per-number blocking and the hand-off when the app is not the default
 * dialer.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ContactsFixture.idle;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BlockedNumberContract;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.iosdialpad.model.ContactHistoryBean;
import com.mivevo.iosdialpad.model.HistoryDetailBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import testsupport.ContactsFixture;
import testsupport.SystemProviders;

@RunWith(RobolectricTestRunner.class)
public class CallHistoryDetailActivityTest {

    /**
     * Each call to open replaces this, so a test that opens twice works on the second screen from
     * then on.
     */
    private CallHistoryDetailActivity activity;

    @Before
    public void setUp() {
        ContactsFixture.setUp();
    }

    @After
    public void tearDown() {
        ContactsFixture.tearDown();
    }

    /** As the Contacts and Favourites tabs open it. */
    private void openContact(long contactId) {
        // The contact id travels as a string extra, and show_logs false hides the call-log card.
        open(new Intent().putExtra("contact_id", String.valueOf(contactId)).putExtra("show_logs", false).putExtra("title", "Contacts"));
    }

    /** As a Recents row opens it. */
    private void openFromRecents(String number) {
        // Two calls in list order: the first with type 3 and 00:12, the second a minute older with
        // type 1 and 01:05. Row 0 of the logs later shows the first as a missed call.
        ArrayList<HistoryDetailBean> calls = new ArrayList<>();
        calls.add(new HistoryDetailBean(System.currentTimeMillis(), "00:12", 3, "1"));
        calls.add(new HistoryDetailBean(System.currentTimeMillis() - 60000, "01:05", 1, "2"));
        ContactHistoryBean bean = new ContactHistoryBean("0", null, null, null, number, calls, "3", "", "SIM1", "0", 0, null);
        open(new Intent().putExtra("contact", bean).putExtra("phone_number", number).putExtra("show_logs", true).putExtra("title", "Recents"));
    }

    /**
     * setup runs create through resume, and the idle lets the screen finish loading before any
     * view is read.
     */
    private void open(Intent intent) {
        activity = Robolectric.buildActivity(CallHistoryDetailActivity.class, intent).setup().get();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the text view textId inside the child at index row of a container that holds one
     * inflated row per entry.
     */
    private String rowText(int layoutId, int row, int textId) {
        return ((TextView) ((ViewGroup) activity.findViewById(layoutId)).getChildAt(row).findViewById(textId)).getText().toString();
    }

    /**
     * Option rows are shown and hidden through the text view's parent, so visibility is read from
     * there.
     */
    private boolean optionShown(int id) {
        return ((View) activity.findViewById(id).getParent()).getVisibility() == View.VISIBLE;
    }

    /**
     * Presses the positive button of the latest dialog and idles, so the confirmed action has
     * finished before the next check.
     */
    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads the original numbers straight from the system blocked-number provider, in the order
     * the provider returns them.
     */
    private ArrayList<String> blocked() {
        ArrayList<String> numbers = new ArrayList<>();
        try (Cursor c = activity.getContentResolver().query(BlockedNumberContract.BlockedNumbers.CONTENT_URI,
                new String[]{BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER}, null, null, null)) {
            while (c.moveToNext()) numbers.add(c.getString(0));
        }
        return numbers;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so consecutive calls yield consecutive
     * started activities.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** B15: a saved contact shows its numbers, emails and contact options. */
    @Test
    public void savedContactShowsNumbersEmailsAndContactOptions() {
        openContact(ContactsFixture.alice);
        assertEquals("Contacts", text(R.id.tv_title));
        assertEquals("Alice Brown", text(R.id.txt_contact_details_contact_name));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.layout_contacts)).getChildCount());
        assertEquals("+1 555-0101", rowText(R.id.layout_contacts, 0, R.id.txt_contact_details_contact_number));
        // Row 1 is the second of the contact's two numbers and is checked by its type label.
        assertEquals("Mobile", rowText(R.id.layout_contacts, 1, R.id.txt_contact_details_contact_type));
        assertEquals("alice@example.com", rowText(R.id.layout_email, 0, R.id.txt_contact_details_contact_number));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_list_emails).getVisibility());
        // With show_logs false the call-log card stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.card_list_call_logs).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_edit_contact).getVisibility());
        assertTrue(optionShown(R.id.txt_option_delete_contact) && optionShown(R.id.txt_contact_details_share_number));
        // A saved contact has no add-contact or contact-level block option; blocking happens on
        // each number row instead, as the blocking test shows.
        assertFalse(optionShown(R.id.txt_contact_details_add_contact) || optionShown(R.id.txt_option_block_contact));
        assertEquals("Add to Favourites", text(R.id.txt_option_add_favourites));
    }

    /** Without being the default phone app the screen hands over to the permission screen. */
    @Test
    public void notTheDefaultDialerOpensThePermissionScreenInstead() {
        shadowOf((TelecomManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELECOM_SERVICE)).setDefaultDialerPackage("com.other.dialer");
        openContact(ContactsFixture.alice);
        assertEquals(ColorCallPermissionActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The screen starts the permission activity and finishes before it fills in any number
        // rows.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.layout_contacts)).getChildCount());
    }

    /** B15: a number not in Contacts, opened from Recents, shows its calls and the add options. */
    @Test
    public void unknownNumberFromRecentsShowsItsCallsAndAddOptions() {
        // Type 3 is CallLog.Calls.MISSED_TYPE; this writes one call-log row for the same number.
        SystemProviders.addCall("555-0999", 3, System.currentTimeMillis(), 0, "1");
        openFromRecents("555-0999");
        assertEquals("555-0999", text(R.id.txt_contact_details_contact_name));
        // Two log rows appear while the call log holds one row, so the rows come from the bean's
        // two calls.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.layout_logs)).getChildCount());
        assertEquals("Missed Call", rowText(R.id.layout_logs, 0, R.id.call_type));
        assertEquals("01:05", rowText(R.id.layout_logs, 1, R.id.call_duration));
        assertEquals(View.GONE, activity.findViewById(R.id.text_edit_contact).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_list_phone_numbers).getVisibility());
        assertTrue(optionShown(R.id.txt_contact_details_add_contact) && optionShown(R.id.txt_contact_details_add_contact_to_existing));
        assertFalse(optionShown(R.id.txt_option_add_favourites) || optionShown(R.id.txt_option_delete_contact));
        // No contact means no email address, so the email action is disabled.
        assertFalse(activity.findViewById(R.id.loutEmail).isEnabled());

        activity.findViewById(R.id.loutMessage).performClick();
        // With a single number, the message action goes straight to an sms URI without asking.
        assertEquals(Uri.parse("sms:555-0999"), started().getData());
        activity.findViewById(R.id.txt_contact_details_add_contact).performClick();
        Intent add = started();
        // Adding a new contact prefills the number, while adding to an existing contact uses
        // insert-or-edit.
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals("555-0999", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        activity.findViewById(R.id.txt_contact_details_add_contact_to_existing).performClick();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, started().getAction());
    }

    /** B15: a contact with no number cannot be called, texted or messaged on WhatsApp. */
    @Test
    public void contactWithoutNumberHasTheNumberActionsDisabled() {
        // The contact gets an email but no phone number, so the three number actions are disabled
        // and only email stays enabled.
        long id = SystemProviders.addContact("Erin Mail", false);
        SystemProviders.addEmail(id, "erin@example.com");
        openContact(id);
        assertFalse(activity.findViewById(R.id.loutCall).isEnabled());
        assertFalse(activity.findViewById(R.id.loutMessage).isEnabled());
        assertFalse(activity.findViewById(R.id.loutWhatsapp).isEnabled());
        assertTrue(activity.findViewById(R.id.loutEmail).isEnabled());
    }

    /** B16: one entry acts at once, several ask which one; WhatsApp only when it is installed. */
    @Test
    public void quickActionsActOnTheOnlyEntryOrAskWhichOne() {
        openContact(ContactsFixture.alice);
        activity.findViewById(R.id.loutMessage).performClick();
        // With two numbers the message action opens a chooser with one row per number; tapping row
        // 1 texts the second number.
        ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.layout_option);
        assertEquals(2, options.getChildCount());
        options.getChildAt(1).performClick();
        // The sms URI keeps the number as stored, spaces included.
        assertEquals(Uri.parse("sms:555 0102"), started().getData());

        activity.findViewById(R.id.loutEmail).performClick();
        // The email action starts a chooser, so the mail intent is held in EXTRA_INTENT and its
        // scheme-specific part is the address.
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("alice@example.com", mail.getData().getSchemeSpecificPart());

        // A long press on the name copies it to the clipboard.
        activity.findViewById(R.id.txt_contact_details_contact_name).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Alice Brown", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        openContact(ContactsFixture.bob);
        activity.findViewById(R.id.loutWhatsapp).performClick();
        // The second contact has one number; until an app is registered under that package name,
        // the action only shows a toast.
        assertEquals("WhatsApp in not installed", ShadowToast.getTextOfLatestToast());
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registers an activity whose filter handles https views, so the action then starts an
        // intent bound to that package with the contact's number in the data.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);
        activity.findViewById(R.id.loutWhatsapp).performClick();
        Intent wa = started();
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=555-0200", wa.getDataString());
    }

    /** B17: edit, share, favourite toggle and delete of a saved contact. */
    @Test
    public void manageContactEditsSharesTogglesFavouriteAndDeletes() {
        openContact(ContactsFixture.alice);
        activity.findViewById(R.id.text_edit_contact).performClick();
        Intent edit = started();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Edit targets the contact's own URI, Contacts.CONTENT_URI followed by the id.
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + ContactsFixture.alice, edit.getDataString());
        activity.findViewById(R.id.txt_contact_details_share_number).performClick();
        Intent share = started();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends a stream attachment, which is checked only for being present.
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.txt_option_add_favourites).performClick();
        // Each tap flips STARRED in the provider and switches the option's label between add and
        // remove.
        assertEquals(1, starred(ContactsFixture.alice));
        assertEquals("Remove from Favourites", text(R.id.txt_option_add_favourites));
        activity.findViewById(R.id.txt_option_add_favourites).performClick();
        assertEquals(0, starred(ContactsFixture.alice));

        activity.findViewById(R.id.txt_option_delete_contact).performClick();
        confirm();
        // Delete asks for confirmation, then removes both the phone rows and the contact row and
        // finishes the screen.
        assertTrue(activity.isFinishing());
        try (Cursor c = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(ContactsFixture.alice)}, null)) {
            assertEquals(0, c.getCount());
        }
        try (Cursor c = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(ContactsFixture.alice)}, null)) {
            assertEquals(0, c.getCount());
        }
    }

    /**
     * Reads the STARRED column, 1 or 0, of one contact by id.
     */
    private int starred(long contactId) {
        try (Cursor c = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.STARRED},
                ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(contactId)}, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /** B18: block and unblock one number of a contact, and an unknown number. */
    @Test
    public void blockAndUnblockANumberAfterConfirming() {
        openContact(ContactsFixture.alice);
        // Each number row carries its own block toggle; row 0 is the first number.
        TextView block = ((ViewGroup) activity.findViewById(R.id.layout_contacts)).getChildAt(0).findViewById(R.id.text_block);
        assertEquals("Block this Caller", block.getText().toString());
        block.performClick();
        confirm();
        // Only the tapped number is blocked, and it is stored in its original form.
        assertEquals("[+1 555-0101]", blocked().toString());
        assertEquals("Unblock this Caller", block.getText().toString());
        block.performClick();
        confirm();
        // Unblocking empties the provider again and restores the label.
        assertTrue(blocked().isEmpty());
        assertEquals("Block this Caller", block.getText().toString());

        openFromRecents("555-0999");
        // For an unknown number the block option sits in the options list; once confirmed, it
        // stores the number and relabels itself.
        activity.findViewById(R.id.txt_option_block_contact).performClick();
        confirm();
        assertEquals("[555-0999]", blocked().toString());
        assertEquals("Unblock this Caller", text(R.id.txt_option_block_contact));
    }
}
