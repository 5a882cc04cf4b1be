/*
 * Exercises the Recents tab of MainActivity and the full CallLogActivity on call-log rows spread
 * over two SIMs. The tests cover how calls are grouped into rows, row colours and SIM labels, the
 * missed-calls segment, the row actions (details, calling through a chosen SIM, delete), the
 * 20-row cap with its show-all button, and updates to the list while the screen is open. Each test
 * seeds calls with SystemProviders, then opens the tab through openRecents and reads rows through
 * row, which lays the list out first.
 */
package com.mivevo.iosdialpad.controller;

import static android.provider.CallLog.Calls.INCOMING_TYPE;
import static android.provider.CallLog.Calls.MISSED_TYPE;
import static android.provider.CallLog.Calls.OUTGOING_TYPE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ContactsFixture.idle;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.CallerId.utils.Preference;
import com.mivevo.iosdialpad.activites.CallHistoryDetailActivity;
import com.mivevo.iosdialpad.activites.CallLogActivity;
import com.mivevo.iosdialpad.activites.MainActivity;
import com.mivevo.iosdialpad.model.ContactHistoryBean;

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

/** The Recents tab, its rows and the full call history, on call-log rows of two SIMs. */
@RunWith(RobolectricTestRunner.class)
public class RecentControllerTest {

    /**
     * Set one minute before the test runs, so that offsets such as T + 5 stay in the past and a
     * larger offset means a newer call.
     */
    private static final long T = System.currentTimeMillis() - 60_000;
    private MainActivity main;

    @Before
    public void setUp() {
        ContactsFixture.setUp();
        // Two SIMs are set up for every test, so rows carry a SIM label and calling offers a
        // choice of SIM.
        Telephony.sims(2);
    }

    @After
    public void tearDown() {
        ContactsFixture.tearDown();
    }

    private void openRecents() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.loutRecent).performClick();
        idle();
    }

    /**
     * Measures and lays out to 1080 by 3000 px on each call so that a view holder exists for the
     * requested position.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts every row in the system call log; try-with-resources closes the cursor even if
     * getCount throws.
     */
    private static int callCount() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(CallLog.Calls.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void recentsGroupCallsAndShowNameTypeAndSim() {
        // Newest first, the two SIM1 missed calls at T + 5 and T + 4 merge into "Alice Brown (2)
        // ". The incoming call at T + 3 and the outgoing call at T + 2 get their own rows. The
        // SIM2 missed call at T + 1 stays apart from the pair, which gives four rows.
        SystemProviders.addCall("555-0101", MISSED_TYPE, T + 5, 0, "1");
        SystemProviders.addCall("555-0101", MISSED_TYPE, T + 4, 0, "1");
        SystemProviders.addCall("555-0101", INCOMING_TYPE, T + 3, 65, "1");
        SystemProviders.addCall("2025550199", OUTGOING_TYPE, T + 2, 10, "2");
        SystemProviders.addCall("555-0101", MISSED_TYPE, T + 1, 0, "2");
        // A missed count of 2 is stored before opening, and showing Recents resets it to 0.
        new Preference(RuntimeEnvironment.getApplication()).setInteger("missed_count", 2);
        openRecents();
        assertEquals(0, (int) new Preference(main).getInteger("missed_count", -1));

        RecyclerView all = main.findViewById(R.id.recent_all_recycler_view);
        assertEquals(4, all.getAdapter().getItemCount());
        View missedPair = row(all, 0);
        assertEquals("Alice Brown (2) ", text(missedPair, R.id.contactNameTextView));
        // Missed rows draw the name in simple_red and the SIM label in pure red; the incoming row
        // below uses dark_black.
        assertEquals(ContextCompat.getColor(main, R.color.simple_red), ((TextView) missedPair.findViewById(R.id.contactNameTextView)).getCurrentTextColor());
        assertEquals("SIM1", text(missedPair, R.id.tvInfo));
        assertEquals(Color.RED, ((TextView) missedPair.findViewById(R.id.tvInfo)).getCurrentTextColor());
        View incoming = row(all, 1);
        assertEquals("Alice Brown", text(incoming, R.id.contactNameTextView));
        assertEquals(ContextCompat.getColor(main, R.color.dark_black), ((TextView) incoming.findViewById(R.id.contactNameTextView)).getCurrentTextColor());
        // The outgoing icon is INVISIBLE on the incoming row and VISIBLE on the outgoing row, so
        // row height does not depend on call type.
        assertEquals(View.INVISIBLE, incoming.findViewById(R.id.outgoingImg).getVisibility());
        View unknown = row(all, 2);
        assertEquals("(202) 555-0199", text(unknown, R.id.contactNameTextView));
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.outgoingImg).getVisibility());
        assertEquals("SIM2", text(unknown, R.id.tvInfo));
        // Only the last row carries the show-all-history button.
        assertEquals(View.VISIBLE, row(all, 3).findViewById(R.id.button_show_all_history).getVisibility());
        assertEquals(View.GONE, row(all, 0).findViewById(R.id.button_show_all_history).getVisibility());

        ViewGroup segments = main.findViewById(R.id.buttonGroup_recent);
        segments.getChildAt(1).performClick();
        // Main-looper time is advanced by 300 ms before the frames are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, main.findViewById(R.id.frame_missed).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.frame_all).getVisibility());
        RecyclerView missed = main.findViewById(R.id.recent_missed_recycler_view);
        // The missed segment keeps the SIM1 pair and the single SIM2 missed call, so it shows two
        // rows.
        assertEquals(2, missed.getAdapter().getItemCount());
        assertEquals("Alice Brown (2) ", text(row(missed, 0), R.id.contactNameTextView));
        assertEquals("SIM2", text(row(missed, 1), R.id.tvInfo));
        segments.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, main.findViewById(R.id.frame_missed).getVisibility());
    }

    @Test
    public void rowActionsDeleteCallAndOpenDetails() {
        SystemProviders.addCall("555-0101", MISSED_TYPE, T + 3, 0, "1");
        SystemProviders.addCall("555-0101", MISSED_TYPE, T + 2, 0, "1");
        SystemProviders.addCall("2025550199", INCOMING_TYPE, T + 1, 10, "2");
        openRecents();
        RecyclerView all = main.findViewById(R.id.recent_all_recycler_view);

        row(all, 0).findViewById(R.id.viewBtn).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CallHistoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("555-0101", detail.getStringExtra("phone_number"));
        assertTrue(detail.getBooleanExtra("show_logs", false));
        assertEquals("Recents", detail.getStringExtra("title"));
        // The grouped row passes both of its calls to the detail screen, so the details list has
        // two entries.
        assertEquals(2, ((ContactHistoryBean) detail.getSerializableExtra("contact")).getDetails().size());

        // Tapping the info area of row 1 opens a dialog with one option per SIM. Choosing child 1
        // calls through handle 2 and stores 1 as defaultSim, the index of the option chosen.
        row(all, 1).findViewById(R.id.infoLayout).performClick();
        idle();
        ViewGroup sims = ShadowDialog.getLatestDialog().findViewById(R.id.layout_option);
        assertEquals(2, sims.getChildCount());
        sims.getChildAt(1).performClick();
        assertEquals(Uri.parse("tel:2025550199"), Telephony.lastCall().address);
        assertEquals(Telephony.handle(2), Telephony.lastCall().extras.getParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE));
        assertEquals(1, (int) new Preference(main).getInteger("defaultSim", -1));

        // Deleting the grouped row removes both of its calls, so the log drops from three rows to
        // one and only the unknown number's row remains.
        row(all, 0).findViewById(R.id.delete).performClick();
        idle();
        assertEquals(1, callCount());
        assertEquals(1, all.getAdapter().getItemCount());
        assertEquals("(202) 555-0199", text(row(all, 0), R.id.contactNameTextView));
    }

    @Test
    public void showAllHistoryOpensTheWholeCallLog() {
        // Numbers alternate, so no two neighbouring calls share a number and none merge. The
        // newest, i = 21, is odd and goes to Bob's 555-0200, which is why Bob heads the list.
        for (int i = 0; i < 22; i++) {
            SystemProviders.addCall(i % 2 == 0 ? "555-0101" : "555-0200", OUTGOING_TYPE, T + i, 30, "1");
        }
        openRecents();
        RecyclerView all = main.findViewById(R.id.recent_all_recycler_view);
        // The tab shows only the newest 20 of the 22 calls, and the show-all button sits on row
        // 19, the last one.
        assertEquals(20, all.getAdapter().getItemCount());
        assertEquals("Bob Stone", text(row(all, 0), R.id.contactNameTextView));
        row(all, 19).findViewById(R.id.button_show_all_history).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(CallLogActivity.class.getName(), history.getComponent().getClassName());

        CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class, history).setup().get();
        idle();
        RecyclerView list = log.findViewById(R.id.recyclerView);
        // The full history lists all 22 calls and hides the show-all button on its last row.
        assertEquals(22, list.getAdapter().getItemCount());
        assertEquals(View.GONE, row(list, 21).findViewById(R.id.button_show_all_history).getVisibility());
        log.findViewById(R.id.back_layout).performClick();
        assertTrue(log.isFinishing());
    }

    @Test
    public void newCallsAndContactsShowUpWhileTheScreenIsOpen() {
        openRecents();
        RecyclerView all = main.findViewById(R.id.recent_all_recycler_view);
        // With no calls in the log, the empty layout is visible at first.
        assertEquals(View.VISIBLE, main.findViewById(R.id.recent_all_emptyLayout).getVisibility());
        // This call is added after the screen opened. After an idle it appears without reopening
        // the tab, with Carl's name resolved.
        SystemProviders.addCall("555-0300", INCOMING_TYPE, T, 5, "1");
        idle();
        assertEquals(1, all.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.recent_all_emptyLayout).getVisibility());
        assertEquals("Carl Young", text(row(all, 0), R.id.contactNameTextView));

        RecyclerView favourites = main.findViewById(R.id.fav_recycler_view);
        assertEquals(1, favourites.getAdapter().getItemCount());
        // Adding a starred contact grows the favourites list while the Recents tab is showing.
        SystemProviders.addContact("Eve Park", true, "555-0500");
        idle();
        assertEquals(2, favourites.getAdapter().getItemCount());
        // The missed call at T + 1 is newer than Carl's call at T, so it becomes row 0 and shows
        // the contact just added.
        SystemProviders.addCall("555-0500", MISSED_TYPE, T + 1, 0, "1");
        idle();
        assertEquals("Eve Park", text(row(all, 0), R.id.contactNameTextView));
    }
}
