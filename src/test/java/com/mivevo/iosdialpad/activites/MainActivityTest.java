/*
 * Robolectric tests for MainActivity, whose tab panels are stacked in one frame where the selected
 * one is moved to the end of the child list. frontPanel() reads that last child, and highlighted()
 * compares a tab label's colour with the selected-tab colour. Stored values read and written
 * through Preference decide the starting panel: "tab_order", "missed_count" and "ratingGiven".
 * Several tests therefore open the activity more than once so a later launch sees what an earlier
 * one wrote. The launch intents tested are tel: dial and view, placeCall with a reminder number,
 * checkContacts and checkAddCall. Back-press tests check the rating prompt and finishing.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ContactsFixture.idle;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.CallerId.utils.Preference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import testsupport.ContactsFixture;
import testsupport.Telephony;

/** The main screen: tabs and their memory, intents it is opened with, Back and the rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads and writes the same stored values the activity uses, through the application context.
     */
    private final Preference preference = new Preference(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        ContactsFixture.setUp();
    }

    @After
    public void tearDown() {
        ContactsFixture.tearDown();
    }

    private static MainActivity open(Intent intent) {
        // setup() takes the activity to visible. idle() then runs anything posted during start-up,
        // such as the initial panel switch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** The panel brought to the front last, i.e. the one on top of the others. */
    private static int frontPanel(MainActivity main) {
        // View.bringToFront moves a child to the end of its parent's child list. The parent of
        // fav_layout is taken to be the frame holding every panel, so its last child is the one on
        // top.
        ViewGroup frame = (ViewGroup) main.findViewById(R.id.fav_layout).getParent();
        return frame.getChildAt(frame.getChildCount() - 1).getId();
    }

    private static boolean highlighted(MainActivity main, int label) {
        // The label's current colour is used as the selection indicator, so a different selected
        // colour for a tab would fail this check.
        return ((TextView) main.findViewById(label)).getCurrentTextColor() == ContextCompat.getColor(main, R.color.bottom_tab_selected);
    }

    @Test
    public void tabsComeToFrontAndTheLastOneOpensNextTime() {
        MainActivity main = open(null);
        assertEquals(R.id.fav_layout, frontPanel(main));
        // The three arrays are parallel: index i gives the tab to click, the panel that must come
        // forward and the label that must be highlighted.
        int[] tabs = {R.id.loutRecent, R.id.loutContact, R.id.loutSetting, R.id.loutFav, R.id.loutKeypad};
        int[] panels = {R.id.layout_recent, R.id.contact_layout, R.id.setting_layout, R.id.fav_layout, R.id.keypad_layout};
        int[] labels = {R.id.tv_recent, R.id.tv_contact, R.id.tv_setting, R.id.tv_fav, R.id.tv_keypad};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(panels[i], frontPanel(main));
            assertTrue(highlighted(main, labels[i]));
        }
        // The loop ends on the keypad, so 4 is the keypad's stored index. The stored index is not
        // the array position, as the test at 372 stores 2 for the contact panel.
        assertEquals(4, (int) preference.getInteger("tab_order", 0));
        // A fresh launch with no intent reopens the tab saved last.
        assertEquals(R.id.keypad_layout, frontPanel(open(null)));

        // With missed calls counted, a later launch shows Recents even though Setting was the last
        // tab clicked. The count ends at 0, and the -1 default proves it was written rather than
        // missing.
        preference.setInteger("missed_count", 3);
        open(null).findViewById(R.id.loutSetting).performClick();
        MainActivity again = open(null);
        assertEquals(R.id.layout_recent, frontPanel(again));
        assertTrue(highlighted(again, R.id.tv_recent));
        assertEquals(0, (int) preference.getInteger("missed_count", -1));
    }

    @Test
    public void withoutContactPermissionItSendsToTheLaunchScreen() {
        // With READ_CONTACTS denied, create() alone is enough: the activity starts
        // ColorCallPermissionActivity and finishes before it ever starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.READ_CONTACTS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(main.isFinishing());
        assertEquals(ColorCallPermissionActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dialIntentOpensTheKeypadWithItsNumber() {
        // The number from the tel: URI is shown on the keypad, and the fixture contact with that
        // number supplies the name.
        MainActivity main = open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:555-0200")));
        assertEquals(R.id.keypad_layout, frontPanel(main));
        assertEquals("555-0200", ((TextView) main.findViewById(R.id.textViewPhoneNumber)).getText().toString());
        assertEquals("Bob Stone", ((TextView) main.findViewById(R.id.txtDialContactName)).getText().toString());
        // Opening the keypad from a dial intent also saves it as the last tab.
        assertEquals(R.id.keypad_layout, frontPanel(open(null)));

        // ACTION_VIEW with a tel: URI fills the keypad the same way.
        MainActivity view = open(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:12345")));
        assertEquals("12345", ((TextView) view.findViewById(R.id.textViewPhoneNumber)).getText().toString());
    }

    @Test
    public void placeCallExtraCallsTheReminderNumber() {
        // With a single SIM, the call is placed at once on handle 1 instead of asking which
        // account to use.
        Telephony.oneSim();
        open(new Intent().putExtra("placeCall", true).putExtra("reminderNumber", "555-0300"));
        assertEquals(Uri.parse("tel:555-0300"), Telephony.lastCall().address);
        assertEquals(Telephony.handle(1), Telephony.lastCall().extras.getParcelable(android.telecom.TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
    }

    @Test
    public void callScreenTabsOpenOverTheStoredTabAndBackReturns() {
        // Stored index 2 is the contact panel, and checkContacts opens over it.
        preference.setInteger("tab_order", 2);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("checkContacts", true)).setup();
        idle();
        assertEquals(R.id.contact_layout, frontPanel(c.get()));
        // A pause and resume must not switch panels.
        c.pause().resume();
        assertEquals(R.id.contact_layout, frontPanel(c.get()));
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        // getLatestDialog is null, so this Back created no dialog at all. The rating prompt that a
        // first Back shows in the test at 389 is skipped for this launch.
        assertNull(ShadowDialog.getLatestDialog());

        preference.setInteger("tab_order", 4);
        // checkAddCall opens Recents even though the keypad is the stored tab.
        MainActivity addCall = open(new Intent().putExtra("checkAddCall", true));
        assertEquals(R.id.layout_recent, frontPanel(addCall));
    }

    @Test
    public void backAsksForARatingFirstAndEveryThirdTime() {
        MainActivity main = open(null);
        main.onBackPressed();
        // The first Back of a run shows the prompt, and choosing No still finishes the activity.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.dialogButtonNO).performClick();
        assertFalse(rate.isShowing());
        assertTrue(main.isFinishing());

        // The next two Backs show no prompt. The latest dialog is still the one dismissed earlier,
        // which is why its isShowing is checked instead of checking for null.
        for (int i = 0; i < 2; i++) {
            main = open(null);
            main.onBackPressed();
            assertTrue(main.isFinishing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The fourth Back prompts again, so the prompt comes on Backs 1 and 4.
        main = open(null);
        main.onBackPressed();
        rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.dialogButtonOK).performClick();
        // Choosing OK opens the store details URI built from the app's package name and stores
        // ratingGiven.
        assertEquals(Uri.parse("market://details?id=" + main.getPackageName()),
                shadowOf(main).getNextStartedActivity().getData());
        assertTrue(preference.getBoolean("ratingGiven", false));
        assertTrue(main.isFinishing());

        // Once ratingGiven is set, Back finishes without showing the prompt.
        main = open(null);
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
