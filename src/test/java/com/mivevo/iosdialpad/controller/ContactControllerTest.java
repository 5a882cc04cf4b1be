/*
 * Drives the Contacts tab of MainActivity under Robolectric on the shared contacts fixture, then
 * checks that a contact bean survives Java serialization. The main test adds twelve contacts and
 * switches tabs by clicking. It then reads rows straight from the list's adapter. The sidebar
 * jump, the searches, the tab round trip and the row click run in that order, so each step starts
 * from the list state the step before it left.
 */
package com.mivevo.iosdialpad.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ContactsFixture.idle;
import static testsupport.ContactsFixture.waitUntil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.iosdialpad.activites.CallHistoryDetailActivity;
import com.mivevo.iosdialpad.activites.MainActivity;
import com.mivevo.iosdialpad.model.ContactBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import lb.library.PinnedHeaderListView;
import testsupport.ContactsFixture;
import testsupport.SystemProviders;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ContactControllerTest {

    @Before
    public void setUp() {
        // Runs before every test, and tearDown below runs after it, so each test starts from the
        // fixture's contacts and not from another test's leftovers.
        ContactsFixture.setUp();
    }

    @After
    public void tearDown() {
        ContactsFixture.tearDown();
    }

    /**
     * Casts the item to ContactBean, so it assumes the letter headers are drawn inside row views
     * and are not separate adapter items, which the header_text checks below also rely on.
     */
    private static String nameAt(ListAdapter adapter, int position) {
        return ((ContactBean) adapter.getItem(position)).getDisplayName();
    }

    /** B5: the Contacts tab lists, searches, jumps by letter and opens a contact. */
    @Test
    public void contactsTabListsSearchesJumpsByLetterAndOpensTheContact() {
        // Adds "Eve a" to "Eve l" with numbers 555-1010 to 555-1021; for example i = 11 gives 'a'
        // + 11 = 'l' and "555-10" + 21 = "555-1021".
        for (int i = 0; i < 12; i++) SystemProviders.addContact("Eve " + (char) ('a' + i), false, "555-10" + (10 + i));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets queued main-thread work finish after setup, before the tab is clicked.
        idle();
        activity.findViewById(R.id.loutContact).performClick();
        idle();

        PinnedHeaderListView list = activity.findViewById(R.id.rv_contacts);
        ListAdapter adapter = list.getAdapter();
        // One row per contact, by name; Alice's second number does not make a second row.
        assertEquals(16, adapter.getCount());
        assertEquals("Alice Brown", nameAt(adapter, 0));
        assertEquals("Carl Young", nameAt(adapter, 2));
        // A section letter heads only the first row of its section.
        TextView firstE = adapter.getView(4, null, list).findViewById(R.id.header_text);
        assertEquals(View.VISIBLE, firstE.getVisibility());
        assertEquals("E", firstE.getText().toString());
        assertEquals(View.GONE, adapter.getView(5, null, list).findViewById(R.id.header_text).getVisibility());

        // The middle letter of A-E is C: the list jumps to Carl, with a short vibration.
        View sidebar = activity.findViewById(R.id.section_sidebar);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at half the width and half the height is enough to jump; no move or
        // up event is sent.
        sidebar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, sidebar.getWidth() / 2f, sidebar.getHeight() / 2f, 0));
        idle();
        assertEquals(2, list.getFirstVisiblePosition());
        // The shadow vibrator reports the duration of the last vibration, which here is 50 ms.
        assertEquals(50, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Search by part of a number, then by a name that is not there.
        TextView search = activity.findViewById(R.id.search_contact);
        // "0300" is part of Carl's number 555-0300 and of no other contact's number, so exactly
        // one row remains. waitUntil polls because the filtered count is not yet there when
        // setText returns.
        search.setText("0300");
        waitUntil(() -> adapter.getCount() == 1);
        assertEquals("Carl Young", nameAt(adapter, 0));
        search.setText("zzz");
        waitUntil(() -> adapter.getCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contactEmptyLayout).getVisibility());
        // With no matches the sidebar is hidden as well as the list being emptied.
        assertEquals(View.GONE, sidebar.getVisibility());
        // Coming back to the tab drops the leftover search.
        activity.findViewById(R.id.loutFav).performClick();
        activity.findViewById(R.id.loutContact).performClick();
        waitUntil(() -> adapter.getCount() == 16);
        assertEquals("", search.getText().toString());

        // The sidebar jump left position 2 at the top, so the list is scrolled back first. That
        // way child 1 is adapter position 1, which is Bob.
        list.setSelection(0);
        idle();
        list.getChildAt(1).findViewById(R.id.loutMainItemClick).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallHistoryDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.valueOf(ContactsFixture.bob), intent.getStringExtra("contact_id"));
        // The default passed is true, so this assertion only passes if the extra was set to false.
        assertFalse(intent.getBooleanExtra("show_logs", true));
        assertEquals("Contacts", intent.getStringExtra("title"));
    }

    /** A contact bean with its Uri set serializes whole, as a serializable extra needs. */
    @Test
    public void aContactBeanWithItsUriSerializes() throws Exception {
        // Round-trips the bean through an in-memory object stream. writeObject throws if any field
        // cannot be serialized, so reaching the assertion already shows that the Uri was written.
        ContactBean bean = new ContactBean("7");
        bean.setContactUri(Uri.parse("content://com.android.contacts/contacts/7"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(bean);
        ContactBean back = (ContactBean) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(bean.getContactUri(), back.getContactUri());
    }
}
