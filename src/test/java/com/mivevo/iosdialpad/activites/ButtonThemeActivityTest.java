/*
 * Checks ButtonThemeActivity's list of four call-button styles, what tapping one stores in
 * Preference, and the back path. Taps are real down and up touch events sent to the RecyclerView,
 * so the list's own touch handling runs, and an idle of the main looper follows each one. A stored
 * choice is checked by opening the activity again and seeing which row is marked. Stored image
 * paths are asset URIs, and assertAsset opens each one to show that the file exists.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mitra.icall.dialer.callscreen.R;
import com.mivevo.CallerId.utils.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;

import testsupport.AdOrder;

@RunWith(RobolectricTestRunner.class)
public class ButtonThemeActivityTest {

    /**
     * This prefix is stripped from stored URIs to get a path that AssetManager.open accepts.
     */
    private static final String ASSET = "file:///android_asset/";

    /**
     * Sends a down and then an up at the row's centre 50 ms apart, which counts as a tap rather
     * than a long press. It then idles so click handlers posted to the main looper run.
     */
    private static void tap(RecyclerView rv, int position) {
        View row = rv.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup runs create, start and resume; the idle lets posted work finish before the test looks
     * at rows.
     */
    private static ButtonThemeActivity open() {
        ButtonThemeActivity a = Robolectric.buildActivity(ButtonThemeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void assertAsset(Activity a, String uri) throws IOException {
        try (InputStream in = a.getAssets().open(uri.substring(ASSET.length()))) {
            // Reading one byte shows that the asset exists and is not empty; the URI serves as the
            // failure message.
            assertTrue(uri, in.read() >= 0);
        }
    }

    @Test
    public void tappingAStyleStoresItsButtonsAndCloses() throws IOException {
        ButtonThemeActivity a = open();
        RecyclerView rv = a.findViewById(R.id.rcvcall);
        assertEquals(4, rv.getAdapter().getItemCount());
        // On a first open, with nothing stored, style 0 is the row marked as selected.
        assertEquals(View.VISIBLE, rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.loutSelected).getVisibility());
        assertEquals(View.GONE, rv.getLayoutManager().findViewByPosition(3).findViewById(R.id.loutSelected).getVisibility());

        // Style 3 stores its thumbnail under SelectedCall, a green and a red button image under
        // CallGreen and CallRed, and sets CheckGIF to true.
        tap(rv, 3);
        Preference p = new Preference(a);
        assertEquals(ASSET + "btnthumb/3.png", p.getString("SelectedCall"));
        assertEquals(ASSET + "call/c3/0.png", p.getString("CallGreen"));
        assertEquals(ASSET + "call/c3/1.png", p.getString("CallRed"));
        assertTrue(p.getBoolean("CheckGIF", false));
        assertAsset(a, p.getString("CallGreen"));
        assertAsset(a, p.getString("CallRed"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // reopened, the stored style is the one marked
        RecyclerView again = open().findViewById(R.id.rcvcall);
        assertEquals(View.VISIBLE, again.getLayoutManager().findViewByPosition(3).findViewById(R.id.loutSelected).getVisibility());
        assertEquals(View.GONE, again.getLayoutManager().findViewByPosition(0).findViewById(R.id.loutSelected).getVisibility());
    }

    @Test
    public void thirdStyleIsTheGifThemeAndFirstIsTheSlider() throws IOException {
        ButtonThemeActivity a = open();
        tap(a.findViewById(R.id.rcvcall), 2);
        Preference p = new Preference(a);
        // Style 2 stores .gif paths but leaves CheckGIF false, while style 3's .png paths come
        // with CheckGIF true.
        assertEquals(ASSET + "call/c2/0.gif", p.getString("CallGreen"));
        assertEquals(ASSET + "call/c2/1.gif", p.getString("CallRed"));
        assertFalse(p.getBoolean("CheckGIF", true));
        assertAsset(a, p.getString("CallGreen"));
        assertAsset(a, p.getString("CallRed"));

        // A second activity is opened because the first one finished after its tap.
        ButtonThemeActivity b = open();
        tap(b.findViewById(R.id.rcvcall), 0);
        // The same Preference object is read after the new tap and sees the new values. Style 0
        // stores the literal "default" instead of asset paths.
        assertEquals(ASSET + "btnthumb/0.png", p.getString("SelectedCall"));
        assertEquals("default", p.getString("CallGreen"));
        assertEquals("default", p.getString("CallRed"));
    }

    @Test
    public void backShowsTheAdBeforeTheScreenCloses() {
        // finishingAtAd[0] is filled in when the ad is shown. Expecting false means the screen had
        // not started finishing at that moment, and it finishes afterwards.
        boolean[] finishingAtAd = AdOrder.recordFinishingAtAd();
        ButtonThemeActivity a = open();
        a.findViewById(R.id.loutBack).performClick();
        assertFalse(finishingAtAd[0]);
        assertTrue(a.isFinishing());
    }
}
