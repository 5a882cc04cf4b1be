/*
 * Checks two Constant helpers: formatPhoneNo, which formats a number by the default locale's
 * country, and addDays, which moves a date by whole days across month and year boundaries.
 */
package com.mivevo.CallerId.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConstantTest {

    @Test
    public void formatPhoneNoUsesTheLocaleCountry() {
        // The default locale is process-wide and is not restored here, so tests run after this one
        // in the same JVM see the UK locale.
        Locale.setDefault(Locale.US);
        assertEquals("(212) 555-1234", Constant.formatPhoneNo("2125551234"));
        Locale.setDefault(Locale.UK);
        assertEquals("020 7946 0018", Constant.formatPhoneNo("02079460018"));
    }

    @Test
    public void addDaysRollsOverMonthsBothWays() {
        GregorianCalendar jan30 = new GregorianCalendar(2026, Calendar.JANUARY, 30);
        GregorianCalendar result = new GregorianCalendar();
        // Three days from the 30th of a 31-day month step through the 31st, then the 1st, then the
        // 2nd of the next month.
        result.setTime(Constant.addDays(jan30.getTime(), 3));
        assertEquals(Calendar.FEBRUARY, result.get(Calendar.MONTH));
        assertEquals(2, result.get(Calendar.DAY_OF_MONTH));
        // Thirty days back from the 30th of the year's first month crosses into the previous
        // year's last month and lands on its 31st.
        result.setTime(Constant.addDays(jan30.getTime(), -30));
        assertEquals(2025, result.get(Calendar.YEAR));
        assertEquals(31, result.get(Calendar.DAY_OF_MONTH));
    }
}
