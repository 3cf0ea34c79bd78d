/*
 * Drives CalendarSelectLauncher from a bare BaseActivity, captures the intent it started for a
 * result, and builds SelectCalendarActivity from that same intent, so the calendar reads exactly
 * the extras the launcher wrote. A click on one day cell, found by its tag, must finish the
 * calendar with RESULT_OK and a one-element list holding that date.
 */
package com.elrevex.enterprisehouse100.unified.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.elrevex.enterprisehouse100.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** A booking screen picks one travel date through the launcher, as the bus and train homes do. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSelectLauncherTest {

    /**
     * Depth-first walk of the view tree that returns the first view whose tag is a CalendarDate
     * equal to date by CalendarDate.compare, or null when no view carries that date.
     */
    private static View dayView(View root, CalendarDate date) {
        if (root.getTag() instanceof CalendarDate && CalendarDate.compare((CalendarDate) root.getTag(), date) == 0) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = dayView(((ViewGroup) root).getChildAt(i), date);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void oneDateWithinThirtyDaysComesBackToTheCaller() {
        BaseActivity booking = Robolectric.buildActivity(BaseActivity.class).setup().get();
        CalendarDate today = new CalendarDate();

        // Cut day 30 and request code 100 go in; the checks below expect both to come back
        // unchanged in the started intent, with Mode set to 0 for this call.
        CalendarSelectLauncher.startCalendarSelect(booking, 30, today, 100);

        ShadowActivity.IntentForResult started = shadowOf(booking).getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(30, started.intent.getIntExtra("CutDay", 0));
        assertEquals(0, started.intent.getIntExtra("Mode", -1));
        // Building the calendar from the captured intent rather than a hand-made one means any
        // extra the launcher left out would surface here.
        Activity calendar = Robolectric.buildActivity(SelectCalendarActivity.class, started.intent).setup().get();
        // Two days ahead stays inside the 30-day window; the day arithmetic is left to
        // CalendarDate.
        CalendarDate travel = new CalendarDate(today.getYear(), today.getMonth(), today.getDay() + 2);
        // If no cell is tagged with this date, dayView returns null and performClick throws, so a
        // missing day fails the test at this line.
        dayView(calendar.getWindow().getDecorView(), travel).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        // Even a single pick comes back as a list; exactly one entry is expected, compared by its
        // yyyy_MM_dd field rather than by reference.
        ArrayList<CalendarDate> picked = (ArrayList<CalendarDate>) shadowOf(calendar).getResultIntent()
                .getSerializableExtra("CalendarDate");
        assertEquals(1, picked.size());
        assertEquals(travel.yyyy_MM_dd, picked.get(0).yyyy_MM_dd);
    }
}
