/*
 * Checks that the refresh-time text gets shorter the more recent the time is: the time alone for
 * today, 昨天 plus the time for yesterday, and the full date for another year. Each form is placed
 * at the %s of the pattern.
 */
package com.elrevex.enterprisehouse100.util;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;

public class DynamicTimeFormatTest {

    @Test
    public void theTimeTextIsShorterTheMoreRecentTheRefresh() throws Exception {
        DynamicTimeFormat format = new DynamicTimeFormat("更新于 %s");
        Date now = new Date();
        // The test uses the real clock, so the expected text is built from the same now.
        assertEquals("更新于 " + new SimpleDateFormat("HH:mm").format(now), format.format(now));

        Date old = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2020-01-02 10:00");
        assertEquals("更新于 2020-01-02 10:00", format.format(old));

        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // On January 1, yesterday falls in the previous year, so this check is skipped then.
        if (yesterday.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            assertEquals("更新于 昨天 " + new SimpleDateFormat("HH:mm").format(yesterday.getTime()),
                    format.format(yesterday.getTime()));
        }
    }
}
