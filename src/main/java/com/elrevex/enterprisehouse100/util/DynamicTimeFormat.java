/*
 * format picks a date pattern by comparing the time with the current clock and renders it with a
 * fresh SimpleDateFormat. It then inserts the result into the caller's pattern through
 * String.format, so that pattern should hold one %s for the time text. parse accepts only the full
 * form.
 */
package com.elrevex.enterprisehouse100.util;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Formats a time into a pattern such as "更新于 %s", with a time text that is shorter the more
 * recent the time is: "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd HH:mm" this year, else
 * "yyyy-MM-dd HH:mm" (the last refresh time of a pull-to-refresh header).
 */
public class DynamicTimeFormat extends DateFormat {
    private final String format;

    public DynamicTimeFormat(String format) {
        this.format = format;
        // Inherited DateFormat members such as hashCode and setTimeZone read these fields, so they
        // must not stay null.
        calendar = Calendar.getInstance();
        numberFormat = NumberFormat.getInstance();
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd HH:mm";
        } else if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
            pattern = "HH:mm";
        } else if (then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR) - 1) {
            pattern = "昨天 HH:mm";
        } else {
            pattern = "MM-dd HH:mm";
        }
        // The SimpleDateFormat uses the default locale and time zone, and the FieldPosition
        // argument is not used.
        return toAppendTo.append(String.format(format, new SimpleDateFormat(pattern).format(date)));
    }

    /**
     * Reads the full form ("yyyy-MM-dd HH:mm") back.
     */
    @Override
    public Date parse(String source, ParsePosition pos) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(source, pos);
    }
}
