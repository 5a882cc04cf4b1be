/*
 * Exercises the Favourites tab of MainActivity: the starred list, adding a favourite through the
 * FavActivity picker, opening a favourite's detail screen, and removing favourites until the list
 * is empty. The picker is built from the exact intent the main screen started, and an idle after
 * it finishes lets the main screen's list pick up the new favourite without the tab being clicked
 * again.
 */
package com.mivevo.iosdialpad.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ContactsFixture.idle;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.iosdialpad.activites.CallHistoryDetailActivity;
import com.mivevo.iosdialpad.activites.FavActivity;
import com.mivevo.iosdialpad.activites.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import lb.library.PinnedHeaderListView;
import testsupport.ContactsFixture;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class FavControllerTest {

    @Before
    public void setUp() {
        ContactsFixture.setUp();
    }

    @After
    public void tearDown() {
        ContactsFixture.tearDown();
    }

    /**
     * Measures with an unspecified spec and lays out to 1000 by 2000 px so that the RecyclerView
     * creates child views. The row argument is a child index, which matches the adapter position
     * only while the list is not scrolled.
     */
    private static String name(RecyclerView rv, int row) {
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return ((TextView) rv.getChildAt(row).findViewById(R.id.fav_contact_name)).getText().toString();
    }

    /** B2: starred contacts, add one through the picker, open one, remove one. */
    @Test
    public void favouritesTabShowsStarredAddsThroughPickerOpensAndRemoves() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.loutFav).performClick();
        RecyclerView favourites = main.findViewById(R.id.fav_recycler_view);
        // The fixture starts with only Bob starred, so the list has one row.
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Bob Stone", name(favourites, 0));

        main.findViewById(R.id.add_new).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The "from" extra tells FavActivity which flow launched it. The speed-dial tests send
        // FavActivity.fromSpeedDial instead.
        assertEquals(FavActivity.fromFav, pick.getStringExtra("from"));
        FavActivity picker = Robolectric.buildActivity(FavActivity.class, pick).setup().get();
        idle();
        PinnedHeaderListView list = picker.findViewById(R.id.rv_contacts);
        // Child 2 is Carl because the picker list shows fixture contacts in name order from the
        // top.
        list.getChildAt(2).findViewById(R.id.loutMainItemClick).performClick();   // Carl
        // Picking a contact finishes the picker at once, before any idle.
        assertTrue(picker.isFinishing());
        idle();
        assertEquals(2, favourites.getAdapter().getItemCount());
        assertEquals("Carl Young", name(favourites, 1));

        // A tap on the whole row opens the detail screen, while the remove control inside the row
        // is separate.
        favourites.getChildAt(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CallHistoryDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(String.valueOf(ContactsFixture.bob), open.getStringExtra("contact_id"));
        assertEquals("Favourites", open.getStringExtra("title"));

        // Removing Bob shifts Carl to child 0. Removing Carl then empties the list and shows
        // emptyLayout.
        favourites.getChildAt(0).findViewById(R.id.fav_contact_remove).performClick();
        idle();
        assertEquals(1, favourites.getAdapter().getItemCount());
        assertEquals("Carl Young", name(favourites, 0));
        favourites.getChildAt(0).findViewById(R.id.fav_contact_remove).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyLayout).getVisibility());
    }
}
