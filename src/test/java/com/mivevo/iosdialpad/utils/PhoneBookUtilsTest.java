/*
 * Tests for call-log formatting helpers and call placement. getTimeStr shows the time for a call
 * made today and "MMM dd" for any other day; convertStringDuration turns a count of seconds into
 * text; calculateTiming adds the year for a date a year back. The expected texts are built with
 * SimpleDateFormat at run time, not written out. The last test checks that makeCall, when
 * CALL_PHONE is not granted, places no call and still notifies its listener.
 */
package com.mivevo.iosdialpad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.mivevo.CallerId.extra.CallLogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import testsupport.Telephony;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookUtilsTest {

    @Test
    public void aCallOfTodayShowsItsTimeAnyOtherDayItsDate() {
        long now = System.currentTimeMillis();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        Calendar yesterday = Calendar.getInstance();
        // Yesterday is recent, yet it still gets the date form: only today's calls show a time.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        assertEquals(new SimpleDateFormat("hh:mm a").format(new Date(now)), PhoneBookUtils.getTimeStr(now));
        assertEquals(new SimpleDateFormat("MMM dd").format(lastYear.getTime()),
                PhoneBookUtils.getTimeStr(lastYear.getTimeInMillis()));
        assertEquals(new SimpleDateFormat("MMM dd").format(yesterday.getTime()),
                PhoneBookUtils.getTimeStr(yesterday.getTimeInMillis()));
    }

    @Test
    public void durationsDropLeadingZeroUnits() {
        // 3725 seconds is 1 × 3600 + 2 × 60 + 5, giving "1 hr 2 min 5 sec".
        assertEquals("1 hr 2 min 5 sec", PhoneBookUtils.convertStringDuration("3725"));
        // Only leading zero units are dropped; once minutes appear, "0 sec" is still shown.
        assertEquals("2 min 0 sec", PhoneBookUtils.convertStringDuration("120"));
        assertEquals("42 sec", PhoneBookUtils.convertStringDuration("42"));
        // An input that is not a number, such as "4x", yields "0 sec".
        assertEquals("0 sec", PhoneBookUtils.convertStringDuration("4x"));
    }

    @Test
    public void aCallOfThisMonthLastYearShowsItsYear() {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // Unlike getTimeStr, calculateTiming formats with the default locale and includes the
        // year.
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(lastYear.getTime()),
                CallLogUtils.calculateTiming(lastYear.getTime()));
    }

    @Test
    public void withoutTheCallPermissionNoCallIsPlacedAndTheListenerHears() {
        // Only READ_PHONE_STATE is granted here; CALL_PHONE is not.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Telephony.oneSim();
        AtomicInteger done = new AtomicInteger();
        PhoneBookUtils.makeCall(Robolectric.buildActivity(Activity.class).setup().get(), "555-0100", v -> done.incrementAndGet());
        // No recorded call shows nothing was placed; a count of 1 shows the listener was called
        // exactly once.
        assertNull(Telephony.lastCall());
        assertEquals(1, done.get());
    }
}
