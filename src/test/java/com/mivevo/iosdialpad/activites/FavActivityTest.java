/*
 * Robolectric tests for FavActivity, a contact picker whose behaviour is chosen by the "from"
 * extra it is launched with. Most tests go through pick(), which builds the activity with a mode
 * and a slot and drains the main looper. It then taps one list row and drains again before the
 * test inspects the outcome. The outcome is rows written to the system blocked-number provider,
 * the activity's result code and extras, or the list adapter's count. ContactsFixture is set up
 * before each test and torn down after it, so each test starts from the same contacts.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ContactsFixture.idle;
import static testsupport.ContactsFixture.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BlockedNumberContract;
import android.widget.TextView;

import com.mitra.icall.dialer.callscreen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import lb.library.PinnedHeaderListView;
import testsupport.ContactsFixture;

/**
 * The fixed 360x640dp screen gives the list a size to lay rows out in. pick() reaches rows through
 * getChildAt, which only returns laid-out children, so rows 0 to 2 must fit on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FavActivityTest {

    @Before
    public void setUp() {
        ContactsFixture.setUp();
    }

    @After
    public void tearDown() {
        ContactsFixture.tearDown();
    }

    /** Opens the picker in a mode and taps the contact on the given row (0 Alice, 1 Bob, 2 Carl). */
    private FavActivity pick(String from, int row) {
        // The slot value 4 is only checked by the fake-caller test. That test expects it back
        // unchanged, and its default of 0 would show the extra was dropped.
        Intent intent = new Intent().putExtra("from", from).putExtra("slot", 4);
        // setup() runs create, start, resume and visible, so the list exists and is attached
        // before the looper is drained.
        FavActivity activity = Robolectric.buildActivity(FavActivity.class, intent).setup().get();
        // Runs the work queued on the main looper, such as filling the list, so the row at the
        // given index is present when it is read.
        idle();
        ((PinnedHeaderListView) activity.findViewById(R.id.rv_contacts)).getChildAt(row)
                .findViewById(R.id.loutMainItemClick).performClick();
        // Drains again so the work triggered by the click, such as provider writes, setting a
        // result or finishing, has happened before the caller asserts.
        idle();
        return activity;
    }

    /** B14 fromBLock (block list's add): every number of the contact is blocked, then Back. */
    @Test
    public void blockModeBlocksEveryNumberOfTheContact() {
        FavActivity activity = pick(FavActivity.fromBLock, 0);
        ArrayList<String> blocked = new ArrayList<>();
        // Reads back every stored original number from the platform's blocked-number provider.
        // try-with-resources closes the cursor even if an assertion fails inside the loop.
        try (Cursor c = activity.getContentResolver().query(BlockedNumberContract.BlockedNumbers.CONTENT_URI,
                new String[]{BlockedNumberContract.BlockedNumbers.COLUMN_ORIGINAL_NUMBER}, null, null, null)) {
            while (c.moveToNext()) blocked.add(c.getString(0));
        }
        // The first fixture contact has two numbers, so exactly two rows are expected. A duplicate
        // or a missing write changes the count.
        assertEquals(2, blocked.size());
        // The exact strings are compared, so each number has to be stored in its original
        // formatting rather than normalized.
        assertTrue(blocked.contains("+1 555-0101") && blocked.contains("555 0102"));
        // isFinishing shows the activity closes itself after blocking, with no further tap needed.
        assertTrue(activity.isFinishing());
    }

    /** B14 fromFakeCaller: name, number and photo go back on the launching intent. */
    @Test
    public void fakeCallerModeReturnsNameNumberAndPhoto() {
        FavActivity activity = pick(FavActivity.fromFakeCaller, 1);
        // The shadow exposes the result code and intent that the activity passed to setResult.
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("Bob Stone", result.getStringExtra("name"));
        assertEquals("555-0200", result.getStringExtra("number"));
        // Only the presence of the photo extra is checked, not its content.
        assertTrue(result.hasExtra("thumb"));
        // The slot must be echoed back so the caller knows which entry the picked contact fills.
        assertEquals(4, result.getIntExtra("slot", 0));
        assertTrue(activity.isFinishing());
    }

    /** B14 fromSpeedDial: the chosen contact's id is the result. */
    @Test
    public void speedDialModeReturnsTheContactId() {
        FavActivity activity = pick(FavActivity.fromSpeedDial, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The id is returned as a String extra, so the fixture's numeric id is converted before
        // comparing.
        assertEquals(String.valueOf(ContactsFixture.carl), shadowOf(activity).getResultIntent().getStringExtra("contact_id"));
    }

    /** Typing before the contacts have arrived does nothing; the search then filters the picker. */
    @Test
    public void searchBeforeTheContactsArriveIsIgnoredThenFilters() {
        // Only create() runs at first, so onStart and onResume have not run yet. Typing and
        // tapping clear here happen before any contact has been loaded.
        ActivityController<FavActivity> controller = Robolectric.buildActivity(FavActivity.class,
                new Intent().putExtra("from", FavActivity.fromFav));
        FavActivity activity = controller.create().get();
        TextView search = activity.findViewById(R.id.search_contact);
        // Setting text before the contacts arrive must not filter or crash.
        search.setText("dav");
        // Clearing at this point must also leave nothing behind once the list is filled.
        activity.findViewById(R.id.tvClear).performClick();
        // Finishing the lifecycle lets the contacts load into the list.
        controller.start().resume().visible();
        idle();
        PinnedHeaderListView list = activity.findViewById(R.id.rv_contacts);
        // A count of 4 is the full unfiltered list, so neither the early "dav" nor the clear left
        // a filter applied.
        assertEquals(4, list.getAdapter().getCount());
        search.setText("dav");
        // The filter may be applied after setText returns, so the count is polled until it drops
        // to the single matching entry.
        waitUntil(() -> list.getAdapter().getCount() == 1);
    }
}
