/*
 * Tests the screen that offers shorter segments of a sold-out train. Each test fills the backend
 * itself: segments go under G101's range url, and a train query answer is added where a booking
 * follows. open starts the screen with a G101 whose only seat class has no tickets left. Segments
 * of category before fill the top list and those of after the bottom one. Tapping a segment
 * queries trains again and starts the order screen with that answer.
 */
package com.elrevex.enterprisehouse100.train.activity;

import static com.elrevex.enterprisehouse100.train.TrainTesting.count;
import static com.elrevex.enterprisehouse100.train.TrainTesting.inDays;
import static com.elrevex.enterprisehouse100.train.TrainTesting.row;
import static com.elrevex.enterprisehouse100.train.TrainTesting.seat;
import static com.elrevex.enterprisehouse100.train.TrainTesting.services;
import static com.elrevex.enterprisehouse100.train.TrainTesting.text;
import static com.elrevex.enterprisehouse100.train.TrainTesting.train;
import static com.elrevex.enterprisehouse100.train.TrainTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.train.TrainTesting;
import com.elrevex.enterprisehouse100.train.bean.TrainInterval;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Booking part of a sold-out train, started from the train list's grab dialog. */
@RunWith(RobolectricTestRunner.class)
public class TrainIntervalActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TrainTesting.start();
    }

    @After
    public void tearDown() {
        TrainTesting.stop(backend);
    }

    /** A segment of the train on the day so many days ahead, from 北京南. */
    private static TrainInterval segment(String trainNo, int days, String category, String to, int seats) {
        // Every segment starts at 北京南 as 二等座 for 443.5. train_at uses the yyyy_MM_dd form of the
        // date, and the screen drops segments whose day differs from its own.
        TrainInterval interval = new TrainInterval();
        interval.train_no = trainNo;
        interval.train_at = inDays(days).yyyy_MM_dd;
        interval.category = category;
        interval.from_station = "北京南";
        interval.to_station = to;
        interval.seat_class_name = "二等座";
        interval.price = 443.5;
        interval.seats = seats;
        return interval;
    }

    private static Activity open() throws Exception {
        // A sold-out G101, two days ahead. This screen reads the train under the key Trains,
        // capitalised, unlike the seat and order screens.
        Trains soldOut = train("G101", "08:00", "12:30", 270, seat("二等座", 553.5, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainIntervalActivity.class)
                .putExtra("Trains", soldOut)
                .putExtra("CalendarDate", inDays(2)).putExtra("approve_flow_order_id", -1);
        return Robolectric.buildActivity(TrainIntervalActivity.class, intent).setup().get();
    }

    @Test
    public void aShorterSegmentIsBookedAtItsOwnPrice() throws Exception {
        // Segments end before or after the sold-out train's 上海虹桥; those of another day or train are not its own.
        backend.add(ApiUrls.getTrainRangeUrl("G101", "", "", ""), segment("G101", 2, "before", "南京南", 12));
        backend.add(ApiUrls.getTrainRangeUrl("G101", "", "", ""), segment("G101", 2, "after", "苏州北", 3));
        // The day-3 segment and the G103 segment are the two the screen must drop, which is why
        // each list ends up with a single row.
        backend.add(ApiUrls.getTrainRangeUrl("G101", "", "", ""), segment("G101", 3, "before", "济南西", 5));
        backend.add(ApiUrls.getTrainRangeUrl("G101", "", "", ""), segment("G103", 2, "before", "天津南", 7));
        // This answers the query made when a segment is tapped: a G101 arriving at 11:10 under key
        // Q3. Its train and key go on to the order screen.
        backend.put(ApiUrls.getTrainUrl("", "", ""), services("Q3",
                train("G101", "08:00", "11:10", 190, seat("二等座", 443.5, 12))));
        Activity screen = open();
        // Both lists fill only after the backend answers. One row in each means the filter kept
        // just the two day-2 G101 segments.
        waitFor(() -> count(screen, R.id.train_interval_lv_top) == 1 && count(screen, R.id.train_interval_lv_bot) == 1);
        assertEquals("南京南", text(row(screen, R.id.train_interval_lv_top, 0), R.id.train_interval_tv_mid));
        assertEquals("12张", text(row(screen, R.id.train_interval_lv_top, 0), R.id.train_interval_tv_count));

        row(screen, R.id.train_interval_lv_top, 0).performClick();
        // The tap sends a train query first, so the order screen starts only after that answer
        // arrives; the test waits for it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("Q3", order.getStringExtra("queryKey"));
        // 443.5 is the segment's fare, not the 553.5 of the sold-out full route.
        assertEquals(443.5, ((Seat) order.getSerializableExtra("seat")).price, 0.001);
        // toTime 11:10 belongs to the queried train, so the order is for the shorter trip.
        assertEquals("11:10", ((Trains) order.getSerializableExtra("trains")).toTime);
    }

    @Test
    public void noSegmentShowsTheEmptyNotice() throws Exception {
        Activity screen = open();
        // With nothing stored under the range url, the empty notice shows once the answer arrives
        // and the top list stays hidden.
        waitFor(() -> screen.findViewById(R.id.train_interval_rl_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.train_interval_lv_top).getVisibility());
    }
}
