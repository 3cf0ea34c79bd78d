/*
 * Starts SelectCalendarActivity directly with the extras a hotel booking uses: range mode, a
 * 360-day cut and a preselected two-day stay. The test then checks the range workflow. A day
 * before today cannot be selected, the first tap leaves the screen open, and the second tap
 * finishes it with RESULT_OK and both dates in the order they were tapped.
 */
package com.elrevex.enterprisehouse100.unified.calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SelectCalendarActivityTest {

    /** The day cell showing this date, found by its tag. */
    private static View dayView(View root, CalendarDate date) {
        // A view matches when its tag is a CalendarDate that compares equal to date; otherwise
        // every child is searched depth-first, and null comes back when nothing matches.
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
    public void aHotelStayIsPickedAsARangeWithinTheSelectableDays() {
        // as CalendarSelectLauncher starts it for a hotel: range mode, 360 days, the current stay
        CalendarDate today = new CalendarDate();
        // The preselected stay is today and tomorrow, while the test then picks a different range,
        // so the result must reflect the taps rather than these extras.
        ArrayList<CalendarDate> stay = new ArrayList<>();
        stay.add(today);
        stay.add(new CalendarDate(today.getYear(), today.getMonth(), today.getDay() + 1));
        // Mode 1 selects range picking, which the two-tap checks below rely on; MultiSize,
        // DisplayOnly and an empty TipArray are also supplied so none of these extras is absent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCalendarActivity.class)
                .putExtra("CutDay", 360).putExtra("Mode", 1).putExtra("MultiSize", -1)
                .putExtra("DisplayOnly", false).putExtra("CalendarDate", stay)
                .putExtra("TipArray", new HashMap<String, String>());
        Activity activity = Robolectric.buildActivity(SelectCalendarActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();

        CalendarDate yesterday = new CalendarDate(today.getYear(), today.getMonth(), today.getDay() - 1);
        View past = dayView(root, yesterday);
        // Yesterday may not be drawn at all, giving null, or it may be drawn without a click
        // listener; either way it must not be selectable.
        assertTrue(past == null || !past.hasOnClickListeners());

        CalendarDate checkIn = new CalendarDate(today.getYear(), today.getMonth(), today.getDay() + 3);
        CalendarDate checkOut = new CalendarDate(today.getYear(), today.getMonth(), today.getDay() + 5);
        dayView(root, checkIn).performClick();
        // After only the check-in tap the range is still open, so the activity must not be
        // finishing yet.
        assertFalse(activity.isFinishing());
        dayView(root, checkOut).performClick();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The second tap closes the range: for example, taps on today+3 and then today+5 give a
        // list of exactly those two dates, check-in first.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        ArrayList<CalendarDate> picked = (ArrayList<CalendarDate>) shadow.getResultIntent().getSerializableExtra("CalendarDate");
        assertEquals(2, picked.size());
        assertEquals(checkIn.yyyy_MM_dd, picked.get(0).yyyy_MM_dd);
        assertEquals(checkOut.yyyy_MM_dd, picked.get(1).yyyy_MM_dd);
    }
}
