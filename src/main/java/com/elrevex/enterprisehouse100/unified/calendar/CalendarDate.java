/*
 * Value type for a calendar day, used in date extras and in comparisons. Every change goes through
 * set, which normalises the numbers with a lenient Calendar and recomputes all six text forms, so
 * the numbers and the text always agree. dayDiff and compare count whole days by placing both
 * dates at UTC midnight, independent of the device time zone. Being Serializable, it can travel in
 * intents.
 */
package com.elrevex.enterprisehouse100.unified.calendar;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A calendar day (month 1..12). Setting a day, month or year out of range rolls over, so
 * setDay(getDay() + 1) on the 31st gives the 1st of the next month; the text fields follow.
 */
public class CalendarDate implements Serializable {

    /**
     * The month is 1 to 12 here, one more than Calendar.MONTH.
     */
    private int year;
    private int month;
    private int day;

    /** yyyy-MM-dd */
    public String yyyy_MM_dd;
    /** yyyyMMdd */
    public String yyyyMMdd;
    /** MM-dd */
    public String MM_dd;
    /** MM月dd日 */
    public String month_day;
    /** yyyy年MM月 */
    public String year_month;
    /** yyyy年MM月dd日 */
    public String year_month_day;

    /**
     * Today.
     */
    public CalendarDate() {
        // Today is taken in the device's default time zone.
        Calendar cal = Calendar.getInstance();
        set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }

    public CalendarDate(int year, int month, int day) {
        set(year, month, day);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public void setYear(int year) {
        set(year, month, day);
    }

    /**
     * Each setter keeps the other two parts, so setMonth(0) gives December of the previous year
     * and setDay(0) gives the last day of the previous month.
     */
    public void setMonth(int month) {
        set(year, month, day);
    }

    public void setDay(int day) {
        set(year, month, day);
    }

    /**
     * Storing the values read back from the Calendar, rather than the arguments, is what applies
     * the rollover.
     */
    private void set(int y, int m, int d) {
        Calendar cal = toCalendar(y, m, d);
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH) + 1;
        day = cal.get(Calendar.DAY_OF_MONTH);
        yyyy_MM_dd = String.format("%04d-%02d-%02d", year, month, day);
        yyyyMMdd = String.format("%04d%02d%02d", year, month, day);
        MM_dd = String.format("%02d-%02d", month, day);
        month_day = String.format("%02d月%02d日", month, day);
        year_month = String.format("%04d年%02d月", year, month);
        year_month_day = String.format("%04d年%02d月%02d日", year, month, day);
    }

    private static Calendar toCalendar(int y, int m, int d) {
        Calendar cal = Calendar.getInstance();
        // clear zeroes every field, time included, so only the date parts affect the result.
        cal.clear();
        // lenient: day 32 or month 13 roll into the next month or year
        cal.set(y, m - 1, d);
        return cal;
    }

    /**
     * Reads the date at the start of the text ("yyyy-MM-dd", a time after it is ignored); null
     * when the text holds no such date.
     */
    public static CalendarDate parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            Calendar cal = Calendar.getInstance();
            // SimpleDateFormat parses only as much as it needs from the start, so trailing text is
            // accepted, and it is lenient by default, so out-of-range parts roll over as in set.
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(text.trim()));
            return new CalendarDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return 0 the same day, 1 when a is after b, 2 when a is before b
     */
    public static int compare(CalendarDate a, CalendarDate b) {
        // dayDiff(b, a) is positive when a is later, so a date one day after b gives 1 and the
        // method returns 1.
        int diff = dayDiff(b, a);
        return diff == 0 ? 0 : (diff > 0 ? 1 : 2);
    }

    /**
     * Days from start to end (negative when end is earlier), e.g. the nights of a stay.
     */
    public static int dayDiff(CalendarDate start, CalendarDate end) {
        // UTC midnights are whole days apart (no daylight-saving hour)
        return (int) ((utcMillis(end) - utcMillis(start)) / 86400000L);
    }

    private static long utcMillis(CalendarDate date) {
        // Dates two days apart differ by 172,800,000 ms, which divides to exactly 2.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.clear();
        cal.set(date.year, date.month - 1, date.day);
        return cal.getTimeInMillis();
    }
}
