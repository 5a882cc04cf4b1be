/*
 * Robolectric tests for the appearance screen: a tap on an option only moves its tick, while Save
 * applies the matching AppCompat night mode, stores it under systemTheme and changes how newly
 * built screens are coloured. A later application start applies the stored mode again, and an
 * unsaved pick is dropped when the screen resumes.
 */
package com.mivevo.iosdialpad.activites;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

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

import testsupport.ContactsFixture;
import testsupport.NightModeIsolation;

@RunWith(RobolectricTestRunner.class)
public class DarkModeActivityTest {

    @Before
    public void forgetActivitiesOfEarlierTests() throws Exception {
        // Runs before each test; the contacts fixture set up here is torn down in the After
        // method.
        NightModeIsolation.forgetActivitiesOfEarlierTests();
        ContactsFixture.setUp();
    }

    @After
    public void resetNightMode() {
        // AppCompatDelegate's default night mode is process-wide static state, so without this
        // reset one test's saved mode would carry into the next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ContactsFixture.tearDown();
    }

    private static int visibility(DarkModeActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** The main screen's page colour and the text colour of a Settings row, as the next start shows them. */
    private static void assertMainScreenColours(int page, int rowText) {
        // A fresh MainActivity picks up the mode now in force; the Settings tab is clicked before
        // the SIM settings row is read from it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.loutSetting).performClick();
        View root = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        // The content root's background must be a plain ColorDrawable; any other drawable throws
        // ClassCastException here.
        assertEquals(page, ((ColorDrawable) root.getBackground()).getColor());
        TextView row = (TextView) ((ViewGroup) main.findViewById(R.id.lout_SimSettings)).getChildAt(0);
        assertEquals(rowText, row.getCurrentTextColor());
    }

    @Test
    public void pickDarkAndSaveAppliesAndStoresIt() {
        DarkModeActivity a = Robolectric.buildActivity(DarkModeActivity.class).setup().get();
        assertEquals(View.VISIBLE, visibility(a, R.id.iv_default));

        a.findViewById(R.id.tv_dark).performClick();
        assertEquals(View.VISIBLE, visibility(a, R.id.iv_dark));
        assertEquals(View.GONE, visibility(a, R.id.iv_default));
        // Picking alone leaves the night mode untouched until Save.
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());

        a.findViewById(R.id.text_save).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Save with dark stores 102 under systemTheme; the second test seeds the same value to
        // open in dark.
        assertEquals(102, (int) new Preference(a).getInteger("systemTheme", 0));
        assertMainScreenColours(0xFF121212, Color.WHITE);

        // the next app start applies the stored mode again
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Resetting the mode and calling the application's onCreate acts as a new start, which
        // reads systemTheme and applies dark again.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        DarkModeActivity light = Robolectric.buildActivity(DarkModeActivity.class).setup().get();
        light.findViewById(R.id.tv_light).performClick();
        light.findViewById(R.id.text_save).performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        // In light mode the page is white and the row text 0xFF1C1C1E, the reverse of the dark
        // pair checked above.
        assertMainScreenColours(Color.WHITE, 0xFF1C1C1E);
    }

    @Test
    public void anUnsavedPickIsDroppedOnResume() {
        // Stored before the screen is built, so it opens with the dark tick.
        new Preference(RuntimeEnvironment.getApplication()).setInteger("systemTheme", 102);
        ActivityController<DarkModeActivity> c = Robolectric.buildActivity(DarkModeActivity.class).setup();
        DarkModeActivity a = c.get();
        assertEquals(View.VISIBLE, visibility(a, R.id.iv_dark));

        a.findViewById(R.id.tv_light).performClick();
        // Pausing and resuming makes the screen show the stored value again, dropping the unsaved
        // light pick while the preference stays 102.
        c.pause().resume();
        assertEquals(View.VISIBLE, visibility(a, R.id.iv_dark));
        assertEquals(View.GONE, visibility(a, R.id.iv_light));
        assertEquals(102, (int) new Preference(a).getInteger("systemTheme", 0));
    }
}
