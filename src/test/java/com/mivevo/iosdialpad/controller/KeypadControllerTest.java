/*
 * Drives the Keypad tab of MainActivity: typing through the digit buttons, matching the typed
 * number to a contact, the clear key's repeat while held, copy and paste through the number
 * bubble, calling through a chosen SIM, and speed-dial slots. Tests call openKeypad first because
 * it sets the shared main field that every helper reads. Speed-dial slots are checked through
 * TinyDB under keys "speedDial_" plus the key digit. Telephony state, such as the SIM count and
 * the default account, is set before the activity is built.
 */
package com.mivevo.iosdialpad.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ContactsFixture.idle;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.iosdialpad.activites.FavActivity;
import com.mivevo.iosdialpad.activites.MainActivity;
import com.mivevo.iosdialpad.activites.SpeedDialActivity;
import com.mivevo.iosdialpad.model.SpeedDialModel;
import com.mivevo.iosdialpad.utils.TinyDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import testsupport.ContactsFixture;
import testsupport.SystemProviders;
import testsupport.Telephony;

/** The Keypad tab: typing, contact match, clear, copy/paste, calling, and speed dial. */
@RunWith(RobolectricTestRunner.class)
public class KeypadControllerTest {

    /**
     * Indexed by digit value, so type maps a character c to DIGITS[c - '0']; a non-digit character
     * would fall outside the array.
     */
    private static final int[] DIGITS = {R.id.lout_num0, R.id.lout_num1, R.id.lout_num2, R.id.lout_num3, R.id.lout_num4,
            R.id.lout_num5, R.id.lout_num6, R.id.lout_num7, R.id.lout_num8, R.id.lout_num9};
    /**
     * Set by openKeypad and read by every helper below.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        ContactsFixture.setUp();
    }

    @After
    public void tearDown() {
        ContactsFixture.tearDown();
    }

    private void openKeypad() {
        // setup takes the activity through create, start and resume before idle flushes queued
        // work and the Keypad tab is clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.loutKeypad).performClick();
    }

    private void type(String digits) {
        for (char c : digits.toCharArray()) {
            main.findViewById(DIGITS[c - '0']).performClick();
        }
    }

    private String number() {
        return ((TextView) main.findViewById(R.id.textViewPhoneNumber)).getText().toString();
    }

    private String name() {
        return ((TextView) main.findViewById(R.id.txtDialContactName)).getText().toString();
    }

    /**
     * Sends one touch event at (5, 5) inside the clear button; the caller pairs a DOWN with a
     * later UP.
     */
    private void touchClear(int action) {
        long now = SystemClock.uptimeMillis();
        main.findViewById(R.id.loutClear).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    @Test
    public void typedNumberFindsItsContactAndClearRepeatsWhileHeld() {
        openKeypad();
        // The clear button stays hidden while the number is empty.
        assertEquals(View.GONE, main.findViewById(R.id.loutClear).getVisibility());
        type("5550200");
        assertEquals("5550200", number());
        // The typed "5550200" finds Bob, whose number 555-0200 differs only by the dash, so
        // matching ignores that formatting.
        assertEquals("Bob Stone", name());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loutClear).getVisibility());

        // The press deletes one digit at once, "5550200" to "555020", and the name falls back to
        // the add-number prompt because the number no longer matches.
        touchClear(MotionEvent.ACTION_DOWN);
        assertEquals("555020", number());
        assertEquals(main.getString(R.string.add_number), name());
        // Holding for 350 ms of main-looper time deletes two more digits, leaving "5550". After
        // the UP, a further 500 ms changes nothing, which shows the repeat stops on release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        touchClear(MotionEvent.ACTION_UP);
        assertEquals("5550", number());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("5550", number());

        // A long press on 0 enters '+', then star and hash append their own symbols.
        main.findViewById(R.id.lout_num0).performLongClick();
        main.findViewById(R.id.lout_numstar).performClick();
        main.findViewById(R.id.lout_numhash).performClick();
        assertEquals("5550+*#", number());

        // Clicking the Keypad tab while already on it clears the number and hides the clear
        // button.
        main.findViewById(R.id.loutKeypad).performClick();
        assertEquals("", number());
        assertEquals(View.GONE, main.findViewById(R.id.loutClear).getVisibility());
    }

    @Test
    public void unknownNumberOffersToAddItAsAContact() {
        openKeypad();
        type("2025550199");
        assertEquals(main.getString(R.string.add_number), name());
        main.findViewById(R.id.txtDialContactName).performClick();
        Intent insert = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
        // The ten digits typed come back formatted as "(202) 555-0199" in the insert intent's
        // phone extra.
        assertEquals("(202) 555-0199", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertTrue(insert.getBooleanExtra("finishActivityOnSaveCompleted", false));
    }

    @Test
    public void copyAndPasteThroughTheNumberBubble() {
        openKeypad();
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        main.findViewById(R.id.textViewPhoneNumber).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.shapeView).getVisibility());
        // With an empty number the bubble offers paste only; copy appears once there are digits,
        // as checked further down.
        assertEquals(View.GONE, main.findViewById(R.id.loutCopy).getVisibility());

        // The letters are turned into keypad digits and the dashes are dropped: F L O W E R S
        // becomes 3 5 6 9 3 7 7, so "1-800-FLOWERS" gives "18003569377".
        clipboard.setPrimaryClip(ClipData.newPlainText("x", "1-800-FLOWERS"));
        main.findViewById(R.id.loutPaste).performClick();
        assertEquals("18003569377", number());
        assertEquals(View.GONE, main.findViewById(R.id.shapeView).getVisibility());

        main.findViewById(R.id.textViewPhoneNumber).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.loutCopy).getVisibility());
        main.findViewById(R.id.loutCopy).performClick();
        assertEquals("18003569377", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void callButtonCallsThroughTheDefaultSimOrRefillsTheLastNumber() {
        // Logs an earlier outgoing call to 555-0300 on SIM "2", with two SIMs set up and SIM 2 as
        // the default outgoing account.
        SystemProviders.addCall("555-0300", android.provider.CallLog.Calls.OUTGOING_TYPE, System.currentTimeMillis(), 5, "2");
        Telephony.sims(2);
        TelecomManager telecom = RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class);
        shadowOf(telecom).setDefaultOutgoingPhoneAccount(PhoneAccount.SCHEME_TEL, Telephony.handle(2));
        openKeypad();

        // With an empty number, the first press refills the last dialled number and Carl's name
        // without placing a call.
        main.findViewById(R.id.btn_call).performClick();
        assertEquals("555-0300", number());
        assertEquals("Carl Young", name());
        assertNull(Telephony.lastCall());

        // The second press dials the refilled number through the default account, handle 2.
        main.findViewById(R.id.btn_call).performClick();
        assertEquals(Uri.parse("tel:555-0300"), Telephony.lastCall().address);
        assertEquals(Telephony.handle(2), Telephony.lastCall().extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));

        // Once CALL_PHONE is denied, a press with "1" typed places no new call, so the outgoing
        // call count stays at the one call made above.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.CALL_PHONE);
        type("1");
        main.findViewById(R.id.btn_call).performClick();
        assertEquals(1, shadowOf(telecom).getAllOutgoingCalls().size());
    }

    @Test
    public void longPressOnAnEmptySpeedDialKeyPicksAContactThenDialsIt() {
        Telephony.oneSim();
        openKeypad();
        // A long press on key 2 with no contact assigned opens a dialog, and its positive button
        // starts FavActivity for a result.
        main.findViewById(R.id.lout_num2).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(FavActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(FavActivity.fromSpeedDial, pick.getStringExtra("from"));

        // Returning Carl's contact id stores his name and number under "speedDial_2", and
        // assigning the slot does not place a call.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("contact_id", String.valueOf(ContactsFixture.carl)));
        SpeedDialModel saved = new TinyDB(main).getObject("speedDial_2", SpeedDialModel.class);
        assertEquals("Carl Young", saved.name);
        assertEquals("555-0300", saved.number);
        assertNull(Telephony.lastCall());

        // Now that slot 2 is set, the same long press dials 555-0300 straight away.
        main.findViewById(R.id.lout_num2).performLongClick();
        assertEquals(Uri.parse("tel:555-0300"), Telephony.lastCall().address);
    }

    @Test
    public void speedDialScreenFromSettingsAssignsAndClearsSlots() {
        // Stores slot 2 before the activity opens, so the speed-dial screen shows Carl there from
        // the start.
        new TinyDB(RuntimeEnvironment.getApplication()).putObject("speedDial_2", new SpeedDialModel("Carl Young", "555-0300"));
        openKeypad();
        main.findViewById(R.id.loutSetting).performClick();
        main.findViewById(R.id.loutSpeedDial).performClick();
        idle();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SpeedDialActivity.class.getName(), open.getComponent().getClassName());

        SpeedDialActivity screen = Robolectric.buildActivity(SpeedDialActivity.class, open).setup().get();
        RecyclerView slots = screen.findViewById(R.id.recyclerView);
        // The adapter is attached later than setup returns, so the test polls for it before laying
        // out.
        ContactsFixture.waitUntil(() -> slots.getAdapter() != null);
        // An exact 1080 by 3000 px layout makes view holders exist for the slot positions used
        // below.
        slots.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        slots.layout(0, 0, 1080, 3000);
        // There are nine slots for keys 1 to 9, so adapter position n is key n + 1. Position 1 is
        // slot 2, and position 4 is slot 5, which receives Bob's 555-0200.
        assertEquals(9, slots.getAdapter().getItemCount());
        View slot2 = slots.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Carl Young", ((TextView) slot2.findViewById(R.id.txtName)).getText().toString());

        slots.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(FavActivity.fromSpeedDial, pick.getStringExtra("from"));
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("contact_id", String.valueOf(ContactsFixture.bob)));
        assertEquals("555-0200", new TinyDB(screen).getObject("speedDial_5", SpeedDialModel.class).number);

        // slot2 was captured before the result came back. Clearing through it removes the
        // "speedDial_2" entry, so getObject returns null.
        slot2.findViewById(R.id.txtClear).performClick();
        assertNull(new TinyDB(screen).getObject("speedDial_2", SpeedDialModel.class));
    }
}
