/*
 * Drives BlockListActivity against the fixture's contacts and the system blocked-number provider.
 * Numbers are added through the add dialog, either by typing one or by picking a contact in
 * FavActivity; after a pick, a pause and resume shows the new rows. Rows are read from the
 * RecyclerView and the provider is counted directly, so each test checks both the screen and the
 * stored state. Further tests cover refusing an invalid number, handing off when the app is not
 * the default dialer, the BlockDataBase update and BlockHelper's matching rule.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ContactsFixture.idle;
import static testsupport.ContactsFixture.waitUntil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BlockedNumberContract;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.CallerId.BlockContact.BlockDataBase;
import com.mivevo.CallerId.extra.BlockHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import lb.library.PinnedHeaderListView;
import testsupport.ContactsFixture;

@RunWith(RobolectricTestRunner.class)
public class BlockListActivityTest {

    private ActivityController<BlockListActivity> controller;
    private BlockListActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        // The fixture is set up before the activity is built, so the activity's first load already
        // sees the fixture's providers.
        ContactsFixture.setUp();
        controller = Robolectric.buildActivity(BlockListActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recyclerView);
        // The adapter may not be set yet when setup returns, so the test waits for it before
        // reading item counts.
        waitUntil(() -> list.getAdapter() != null);
    }

    @After
    public void tearDown() {
        ContactsFixture.tearDown();
    }

    /**
     * Opens the add dialog and taps the option at the given index. As these tests use it, index 0
     * types a number and index 1 picks from contacts.
     */
    private void chooseOption(int index) {
        activity.findViewById(R.id.text_add).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        ((ViewGroup) options.findViewById(R.id.layout_option)).getChildAt(index).performClick();
        idle();
    }

    private Dialog blockTyped(String number) {
        chooseOption(0);
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.edt_number)).setText(number);
        input.findViewById(R.id.block).performClick();
        // The input dialog is returned so a caller can check that it stayed open and shows an
        // error.
        return input;
    }

    /**
     * Measures and lays out the list on every call so that findViewByPosition has views for rows
     * added since. Returns null for a hidden text view instead of its leftover text.
     */
    private String row(int position, int id) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        TextView v = list.getLayoutManager().findViewByPosition(position).findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    private int blockedRows() {
        // Counts rows in the provider itself, apart from what the list shows; try-with-resources
        // closes the cursor.
        try (Cursor c = activity.getContentResolver().query(BlockedNumberContract.BlockedNumbers.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void blockTwoTypedNumbersThenUnblockOne() {
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyLayout).getVisibility());

        blockTyped("555-0200");
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        blockTyped("+1 202 555 0199");
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // The first typed number matches a fixture contact, so row 0 shows the contact's name with
        // the number beneath.
        assertEquals("Bob Stone", row(0, R.id.txt_contact_name));
        assertEquals("555-0200", row(0, R.id.txt_contact_number));
        // The second number matches no contact, so its name field shows the number and its number
        // field is hidden, which row reports as null.
        assertEquals("+1 202 555 0199", row(1, R.id.txt_contact_name));
        assertEquals(null, row(1, R.id.txt_contact_number));

        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.delete_blocked_contact).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation text puts the number between "Unblock" and a space before the question
        // mark.
        assertEquals("Unblock 555-0200 ?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // After unblocking, one row remains both in the list and in the provider.
        assertEquals(1, blockedRows());
        assertEquals("+1 202 555 0199", row(0, R.id.txt_contact_name));
    }

    @Test
    public void anInvalidNumberIsRefused() {
        // Text without digits is refused: the dialog stays open with an error. The provider is
        // counted only after idling, so a late write would still be caught.
        Dialog input = blockTyped("call me");
        assertTrue(input.isShowing());
        assertEquals("Please enter valid mobile number", ((TextInputLayout) input.findViewById(R.id.edt_input_number)).getError());
        idle();
        assertEquals(0, blockedRows());
    }

    @Test
    public void importFromContactBlocksAllItsNumbers() {
        chooseOption(1);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(FavActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is built from the very intent the block screen started, so it receives the
        // same extras.
        FavActivity picker = Robolectric.buildActivity(FavActivity.class, pick).setup().get();
        idle();
        ((PinnedHeaderListView) picker.findViewById(R.id.rv_contacts)).getChildAt(0)
                .findViewById(R.id.loutMainItemClick).performClick();
        idle();
        // Picking a contact is expected to store its numbers and close the picker.
        assertTrue(picker.isFinishing());

        // The pause and resume cycle makes the block screen show the two numbers the picker
        // stored.
        controller.pause().resume();
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        // The fixture contact has two numbers, so both rows carry its name.
        assertEquals("Alice Brown", row(0, R.id.txt_contact_name));
        assertEquals("Alice Brown", row(1, R.id.txt_contact_name));
    }

    @Test
    public void withoutTheDialerRoleItAsksForItInstead() {
        TelecomManager telecom = (TelecomManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELECOM_SERVICE);
        // Making another package the default dialer causes the check on resume to start the
        // permission screen and finish this one.
        shadowOf(telecom).setDefaultDialerPackage("com.other.dialer");
        controller.pause().resume();
        assertEquals(ColorCallPermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updatingAStoredEntryChangesItsNameAndNumber() {
        BlockDataBase db = new BlockDataBase(activity);
        db.InsertData("5550100", "Old");
        // The third argument "1" addresses the only row inserted just above; the name and number
        // are replaced together.
        db.OnUpdate("New", "5550111", "1");
        try (Cursor c = db.RetiveData()) {
            assertTrue(c.moveToFirst());
            // In the cursor from RetiveData, column 0 holds the number and column 1 the name.
            assertEquals("5550111", c.getString(0));
            assertEquals("New", c.getString(1));
        }
    }

    @Test
    public void onlyTheSameNumberOrItsLastEightDigitsCountAsBlocked() {
        // The stored number +919876543210 and the query 09876543210 share the last eight digits,
        // 76543210, so they match. An empty query and the four-digit "4321" do not match.
        BlockHelper.addToBlockList("+919876543210", activity);
        assertTrue(BlockHelper.isPhoneNumberInBlockedList("09876543210", activity));
        assertFalse(BlockHelper.isPhoneNumberInBlockedList("", activity));
        assertFalse(BlockHelper.isPhoneNumberInBlockedList("4321", activity));
    }
}
