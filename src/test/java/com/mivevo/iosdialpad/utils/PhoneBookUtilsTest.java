package com.mivevo.iosdialpad.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PhoneBookUtilsTest {

    @Test
    public void aCallOfTodayShowsItsTimeAnyOtherDayItsDate() {
        long now = System.currentTimeMillis();
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);

        assertEquals(new SimpleDateFormat("hh:mm a").format(new Date(now)), PhoneBookUtils.getTimeStr(now));
        assertEquals(new SimpleDateFormat("MMM dd").format(lastYear.getTime()),
                PhoneBookUtils.getTimeStr(lastYear.getTimeInMillis()));
        assertEquals(new SimpleDateFormat("MMM dd").format(yesterday.getTime()),
                PhoneBookUtils.getTimeStr(yesterday.getTimeInMillis()));
    }

    @Test
    public void durationsDropLeadingZeroUnits() {
        assertEquals("1 hr 2 min 5 sec", PhoneBookUtils.convertStringDuration("3725"));
        assertEquals("2 min 0 sec", PhoneBookUtils.convertStringDuration("120"));
        assertEquals("42 sec", PhoneBookUtils.convertStringDuration("42"));
        assertEquals("0 sec", PhoneBookUtils.convertStringDuration("4x"));
    }
}
