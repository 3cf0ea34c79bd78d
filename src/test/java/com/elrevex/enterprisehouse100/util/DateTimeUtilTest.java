/*
 * Checks day labels and duration arithmetic on CalendarDate values and hh:mm strings across month
 * ends, midnight and a leap day.
 */
package com.elrevex.enterprisehouse100.util;

import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DateTimeUtilTest {

    @Test
    public void relativeDayLabelsCrossMonthEnds() {
        // With January 31 as the base, tomorrow and the day after fall in February; three days on
        // gets no label.
        CalendarDate base = new CalendarDate(2024, 1, 31);
        assertEquals("今天", DateTimeUtil.getRelativeDayText(new CalendarDate(2024, 1, 31), base));
        assertEquals("明天", DateTimeUtil.getRelativeDayText(new CalendarDate(2024, 2, 1), base));
        assertEquals("后天", DateTimeUtil.getRelativeDayText(new CalendarDate(2024, 2, 2), base));
        assertEquals("", DateTimeUtil.getRelativeDayText(new CalendarDate(2024, 2, 3), base));
        assertEquals("周四", DateTimeUtil.getWeekday(new CalendarDate(2024, 2, 1)));
    }

    @Test
    public void durationsAcrossMidnight() {
        // a train leaving 22:30 and arriving 06:10 the next day
        assertEquals(460, DateTimeUtil.minutesBetween("22:30", "06:10"));
        assertEquals("7时40分", DateTimeUtil.formatMinutesAsText(460));
        // 1500 minutes is 1440 plus 60, so one day, one hour and zero minutes.
        assertEquals("1天1时0分", DateTimeUtil.formatMinutesAsText(1500));
        // 2024 is a leap year, so 460 minutes after 22:30 on February 29 lands on March 1.
        CalendarDate arrival = DateTimeUtil.addMinutes(new CalendarDate(2024, 2, 29), "22:30", 460);
        assertEquals("2024-03-01", arrival.yyyy_MM_dd);
        // 326000 ms is 326 seconds, which is 5 minutes 26 seconds.
        assertEquals("05:26", DateTimeUtil.formatCountdown(326000L));
    }
}
