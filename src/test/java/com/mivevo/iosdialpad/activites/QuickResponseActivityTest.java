/*
 * Tests the quick-reply screen under Robolectric: it opens with four built-in replies, adds new
 * ones through the add dialog, and deletes only user-added replies. Each change is checked both in
 * the RecyclerView and in the list stored by TinyDB under "quickResList". Text is typed through
 * the first EditText found in the dialog's view tree.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.ContactsFixture.waitUntil;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.iosdialpad.model.QuickResponseModel;
import com.mivevo.iosdialpad.utils.TinyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QuickResponseActivityTest {

    /**
     * Depth-first search that returns the view itself if it matches, else the first matching
     * descendant in child order, or null when none exists.
     */
    static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = first(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static AlertDialog add(QuickResponseActivity a, String text) {
        a.findViewById(R.id.text_add).performClick();
        // The add button shows a dialog, which is found as the most recent one; its positive click
        // is followed by idle() so the list update runs.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        first(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String rowText(RecyclerView rv, int position) {
        // Measures and lays out a 1080 by 4000 area so the layout manager creates row views;
        // findViewByPosition returns null for rows it has not laid out.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return ((TextView) rv.getLayoutManager().findViewByPosition(position).findViewById(R.id.tv_msg)).getText().toString();
    }

    private static ArrayList<QuickResponseModel> stored(QuickResponseActivity a) {
        return new TinyDB(a).getListObject("quickResList", QuickResponseModel.class);
    }

    @Test
    public void addTwoRepliesAndDeleteOne() {
        QuickResponseActivity a = Robolectric.buildActivity(QuickResponseActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitUntil(() -> rv.getAdapter() != null);
        // Four built-in replies, the first one's delete icon disabled.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals(a.getString(R.string.meeting_right_now), rowText(rv, 0));
        assertFalse(rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_delete).isEnabled());

        add(a, "Call you back in 5");
        add(a, "On my way");
        // Two added gives six rows, the newest appended last at position 5, and all six are
        // stored.
        assertEquals(6, rv.getAdapter().getItemCount());
        assertEquals("On my way", rowText(rv, 5));
        assertEquals(6, stored(a).size());

        View delete = rv.getLayoutManager().findViewByPosition(4).findViewById(R.id.iv_delete);
        assertTrue(delete.isEnabled());
        // Deleting row 4, "Call you back in 5", moves "On my way" from index 5 to 4.
        delete.performClick();
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("On my way", stored(a).get(4).msg);
        assertEquals(5, stored(a).size());

        // a built-in reply stays
        rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_delete).performClick();
        // The disabled delete of a built-in row removes nothing.
        assertEquals(5, stored(a).size());
    }

    @Test
    public void aBlankReplyIsRefused() {
        QuickResponseActivity a = Robolectric.buildActivity(QuickResponseActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        waitUntil(() -> rv.getAdapter() != null);

        // A whitespace-only entry is rejected: the dialog stays open, nothing is added, and the
        // field shows its error.
        AlertDialog dialog = add(a, "   ");
        assertTrue(dialog.isShowing());
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals(4, stored(a).size());
        assertEquals("Please enter message", first(dialog.getWindow().getDecorView(), EditText.class).getError());
    }
}
