/*
 * Checks CalendarDate's day arithmetic and text fields, its comparison, its whole-day differences
 * and its parsing, without any screen.
 */
package com.elrevex.enterprisehouse100.unified.calendar;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class CalendarDateTest {

    @Test
    public void dayArithmeticRollsOverMonthsAndYearsAndRefreshesTheTexts() {
        CalendarDate date = new CalendarDate(2023, 12, 31);
        // Adding one to a year's last day rolls over both the month and the year, and every text
        // field is recomputed.
        date.setDay(date.getDay() + 1);
        assertEquals("2024-01-01", date.yyyy_MM_dd);
        assertEquals("20240101", date.yyyyMMdd);
        assertEquals("01-01", date.MM_dd);
        assertEquals("01月01日", date.month_day);
        assertEquals("2024年01月01日", date.year_month_day);

        CalendarDate leap = new CalendarDate(2024, 3, 1);
        leap.setDay(leap.getDay() - 1);
        assertEquals("2024-02-29", leap.yyyy_MM_dd);
        // a hotel stay's check-out one day after check-in at a month end
        CalendarDate checkOut = new CalendarDate(2023, 4, 30 + 1);
        assertEquals(5, checkOut.getMonth());
        assertEquals(1, checkOut.getDay());
    }

    @Test
    public void compareAndDayDiffCountWholeDays() {
        CalendarDate start = new CalendarDate(2024, 2, 27);
        CalendarDate end = new CalendarDate(2024, 3, 2);
        // From the 27th of a leap February to March 2nd counts the 28th, 29th, 1st and 2nd, so 4;
        // swapping the ends gives -4.
        assertEquals(4, CalendarDate.dayDiff(start, end));
        assertEquals(-4, CalendarDate.dayDiff(end, start));
        assertEquals(0, CalendarDate.compare(start, new CalendarDate(2024, 2, 27)));
        assertEquals(1, CalendarDate.compare(end, start));
        // compare returns 0 for equal dates, 1 when the first is later and 2 when it is earlier.
        assertEquals(2, CalendarDate.compare(start, end));
    }

    @Test
    public void parseDateReadsTheDateBeforeATimeAndRejectsOtherText() {
        assertEquals("2024-05-10", CalendarDate.parseDate("2024-05-10 08:30").yyyy_MM_dd);
        assertEquals(2, CalendarDate.compare(CalendarDate.parseDate("2020-01-01"), new CalendarDate()));
        assertNull(CalendarDate.parseDate("tomorrow"));
    }
}
