/*
 * Robolectric tests for the contact picker used to assign a video: the activity receives the video
 * path as the SetVideoURI extra, lists two contacts registered through SystemProviders, and on
 * Done returns the picked numbers as the Data_V list plus a CheckAllSelect flag. The list fills
 * asynchronously, so the helper polls until both rows are present.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.iosdialpad.adapter.Contact.Contact_List_Adapter;
import com.mivevo.iosdialpad.model.ContactBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import testsupport.SystemProviders;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Polls up to 250 times with 20 ms sleeps, about 5 s, idling the main looper each time so
     * results posted from a background load reach the adapter; if two rows never appear it still
     * returns and the assertions fail.
     */
    private ContactListActivity open(String theme) throws InterruptedException {
        SystemProviders.register();
        SystemProviders.addContact("Ann", false, "555-0101");
        SystemProviders.addContact("Bob", false, "555-0102");
        ContactListActivity a = Robolectric.buildActivity(ContactListActivity.class,
                new Intent(app, ContactListActivity.class).putExtra("SetVideoURI", theme)).setup().get();
        ListView lv = a.findViewById(R.id.lvContacts);
        for (int i = 0; i < 250 && lv.getAdapter().getCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return a;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<String> picked(Activity a) {
        // Data_V is read from the activity's result intent as an ArrayList of numbers; with no
        // result intent set this throws.
        return (ArrayList<String>) shadowOf(a).getResultIntent().getSerializableExtra("Data_V");
    }

    @Test
    public void contactsAlreadyOnThisThemeStartTickedAndTapsToggle() throws Exception {
        // commit() writes synchronously before the screen opens; the store maps each number to a
        // video path, and only 555-0102 is on /t/a.mp4, so only that contact starts ticked.
        app.getSharedPreferences("VideoSave", 0).edit().putString("555-0102", "/t/a.mp4").putString("555-0101", "/t/b.mp4").commit();
        ContactListActivity a = open("/t/a.mp4");
        a.findViewById(R.id.btnDone).performClick();
        assertEquals(Arrays.asList("555-0102"), picked(a));
        assertFalse(shadowOf(a).getResultIntent().getBooleanExtra("CheckAllSelect", true));

        ListView lv = a.findViewById(R.id.lvContacts);
        // Positions 0 and 1 hold 555-0101 and 555-0102 here; each tap flips its row, so the first
        // becomes picked and the second drops out.
        lv.performItemClick(null, 0, 0);
        lv.performItemClick(null, 1, 0);
        a.findViewById(R.id.btnDone).performClick();
        assertEquals(Arrays.asList("555-0101"), picked(a));
    }

    @Test
    public void selectAllTogglesEveryContactAndEmptyDoneStays() throws Exception {
        ContactListActivity a = open("/t/a.mp4");
        // Two taps on select all tick every row and then clear them all, leaving nothing picked.
        a.findViewById(R.id.txtSelectAll).performClick();
        a.findViewById(R.id.txtSelectAll).performClick();
        a.findViewById(R.id.btnDone).performClick();
        // An empty Done only shows the contact_list_none toast and keeps the screen open.
        assertEquals(app.getString(R.string.contact_list_none), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // A third tap selects both again; Done then reports CheckAllSelect true, both numbers in
        // list order, and finishes.
        a.findViewById(R.id.txtSelectAll).performClick();
        a.findViewById(R.id.btnDone).performClick();
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("CheckAllSelect", false));
        assertEquals(Arrays.asList("555-0101", "555-0102"), picked(a));
        assertTrue(a.isFinishing());
    }

    /** In block mode a number on the checked list shows ticked. */
    @Test
    public void blockModeTicksTheCheckedNumbers() throws Exception {
        ContactListActivity a = open("/t/a.mp4");
        ContactBean ann = new ContactBean("1");
        ann.setDisplayName("Ann");
        ann.setPhoneNumber("555-0101");
        Contact_List_Adapter adapter = new Contact_List_Adapter(a, new ArrayList<>(Arrays.asList(ann)), new ArrayList<>(), true, null);
        // checkedNumbers is filled after construction but before getView, which binds the row from
        // it.
        adapter.checkedNumbers.add("555-0101");
        ImageView check = adapter.getView(0, null, a.findViewById(R.id.lvContacts)).findViewById(R.id.checkContact);
        // getCreatedFromResId tells which drawable resource the tick image was set from.
        assertEquals(R.drawable.ic_checked_row_fill, shadowOf(check.getDrawable()).getCreatedFromResId());
    }
}
