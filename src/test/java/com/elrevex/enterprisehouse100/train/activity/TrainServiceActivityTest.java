/*
 * Drives the train list screen against a Backend started before each test, opening it with the
 * extras the search screen passes and waiting for the asynchronous query to fill the list.
 * tearDown stops the Backend, so each test sees only the trains it stores. Most tests go through
 * open, which stores three trains and waits for all three rows. The tests then read adapter items
 * and rows to check sorting, filtering, day paging, and the intents started by a row or the grab
 * icon.
 */
package com.elrevex.enterprisehouse100.train.activity;

import static com.elrevex.enterprisehouse100.train.TrainTesting.count;
import static com.elrevex.enterprisehouse100.train.TrainTesting.inDays;
import static com.elrevex.enterprisehouse100.train.TrainTesting.row;
import static com.elrevex.enterprisehouse100.train.TrainTesting.seat;
import static com.elrevex.enterprisehouse100.train.TrainTesting.services;
import static com.elrevex.enterprisehouse100.train.TrainTesting.station;
import static com.elrevex.enterprisehouse100.train.TrainTesting.text;
import static com.elrevex.enterprisehouse100.train.TrainTesting.train;
import static com.elrevex.enterprisehouse100.train.TrainTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.train.TrainTesting;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The train list, started as the search screen starts it (CalendarDate, isHigh, from, togo). */
@RunWith(RobolectricTestRunner.class)
public class TrainServiceActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TrainTesting.start();
    }

    @After
    public void tearDown() {
        TrainTesting.stop(backend);
    }

    private Activity open(CalendarDate date) throws Exception {
        // D301's seat is built with 0 where the others have 20 or 8, and K11 leaves in the evening
        // and arrives the next morning. By departure (07:00, 08:00, 20:00) the list order is D301,
        // G101, K11.
        backend.put(ApiUrls.getTrainUrl("", "", ""), services("Q1",
                train("G101", "08:00", "12:30", 270, seat("二等座", 553.5, 20)),
                train("D301", "07:00", "17:00", 600, seat("二等座", 300, 0)),
                train("K11", "20:00", "09:00", 780, seat("硬座", 150, 8))));
        Activity screen = search(date);
        // The query answers on another thread, so the list is still empty right after setup.
        // Waiting for exactly three rows also shows that nothing extra is listed.
        waitFor(() -> count(screen, R.id.train_service_lv_service) == 3);
        return screen;
    }

    /** Opens the list as the search screen does: 北京 to 上海 on the day given. */
    private static Activity search(CalendarDate date) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainServiceActivity.class)
                .putExtra("CalendarDate", date).putExtra("isHigh", -1)
                .putExtra("from", station("北京", "BJP")).putExtra("togo", station("上海", "SHH"));
        // setup runs the activity through create and resume, so the query has been sent by the
        // time this returns.
        return Robolectric.buildActivity(TrainServiceActivity.class, intent).setup().get();
    }

    @Test
    public void aSearchWithNothingStoredSaysNoTrainIsFoundWithNoToast() {
        // Nothing is stored for this query, so the empty notice must appear on its own. The
        // absence of any toast shows that an empty answer is not reported as an error.
        Activity screen = search(inDays(2));
        waitFor(() -> screen.findViewById(R.id.train_service_tv_empty).getVisibility() == View.VISIBLE);
        assertEquals("查询不到车次哦(⊙﹏⊙)", text(screen, R.id.train_service_tv_empty));
        assertNull(ShadowToast.getLatestToast());
    }

    private static String trainAt(Activity screen, int position) {
        return ((Trains) ((android.widget.ListView) screen.findViewById(R.id.train_service_lv_service))
                .getAdapter().getItem(position)).trainNo;
    }

    @Test
    public void theSearchListsTheStoredTrainsBetweenTheCitiesAsked() throws Exception {
        // G79 keeps the departure city but its arrival is moved elsewhere. A single row, G101,
        // shows that the screen matches both ends of the trip, not just the origin.
        Trains elsewhere = train("G79", "10:00", "18:00", 480, seat("二等座", 862, 5));
        elsewhere.toStation = "广州南";
        backend.put(ApiUrls.getTrainUrl("", "", ""), Arrays.asList(train("G101", "08:00", "12:30", 270, seat("二等座", 553.5, 20)), elsewhere));
        Activity screen = search(inDays(2));
        waitFor(() -> count(screen, R.id.train_service_lv_service) == 1);
        assertEquals("G101", trainAt(screen, 0));
    }

    @Test
    public void trainsAreListedByDepartureAndARowOpensItsSeats() throws Exception {
        Activity screen = open(inDays(2));
        assertEquals("北京—上海", text(screen, R.id.train_service_tv_title));
        assertEquals("D301", trainAt(screen, 0));
        assertEquals("G101", trainAt(screen, 1));
        assertEquals("K11", trainAt(screen, 2));
        // Row 1 is G101, running 08:00 to 12:30 and stored with 270, which is 4 × 60 + 30 and
        // gives the hours-and-minutes text.
        assertEquals("4时30分", text(row(screen, R.id.train_service_lv_service, 1), R.id.train_list_tv_cost));

        row(screen, R.id.train_service_lv_service, 1).performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen is checked
        // once.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("G101", ((Trains) detail.getSerializableExtra("trains")).trainNo);
        assertEquals("Q1", detail.getStringExtra("queryKey"));
        assertEquals(-1, detail.getIntExtra("approve_flow_order_id", 0));
    }

    @Test
    public void sortTabsOrderByPriceAndFlipOnASecondTap() throws Exception {
        Activity screen = open(inDays(2));
        // The prices are 150 for K11, 300 for D301 and 553.5 for G101. The first tap sorts
        // ascending, putting K11 first and G101 last; the second tap reverses that, and the tab
        // keeps the highlight colour.
        screen.findViewById(R.id.train_service_rl_tab_0).performClick();
        assertEquals("K11", trainAt(screen, 0));
        assertEquals("G101", trainAt(screen, 2));
        screen.findViewById(R.id.train_service_rl_tab_0).performClick();
        assertEquals("G101", trainAt(screen, 0));
        assertEquals(Color.parseColor("#3783d7"), ((TextView) screen.findViewById(R.id.train_service_tv_tab_0)).getCurrentTextColor());
    }

    @Test
    public void theFilterKeepsHighSpeedTrainsAndMarksItsTab() throws Exception {
        Activity screen = open(inDays(2));
        // The filter opens as the latest dialog. Choosing high-speed keeps G101 and D301 and drops
        // K11, leaving two rows, and the filter tab takes the highlight colour.
        screen.findViewById(R.id.train_service_rl_tab_3).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.train_srceen_tbv_high).performClick();
        filter.findViewById(R.id.train_srceen_tv_confirm).performClick();

        assertEquals(2, count(screen, R.id.train_service_lv_service));
        assertEquals(Color.parseColor("#3783d7"), ((TextView) screen.findViewById(R.id.train_service_tv_tab_3)).getCurrentTextColor());
    }

    @Test
    public void theNextDayIsQueriedButNotADayBeforeToday() throws Exception {
        // Opened on today, so stepping back a day is refused with a toast, while stepping forward
        // shows tomorrow's month-day text.
        Activity screen = open(inDays(0));
        screen.findViewById(R.id.train_service_tv_before).performClick();
        assertEquals("只能查看当天及以后的车次", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.train_service_tv_after).performClick();
        assertTrue(text(screen, R.id.train_service_tv_today).startsWith(inDays(1).MM_dd));
    }

    @Test
    public void aSoldOutTrainOffersGrabbingOrASegment() throws Exception {
        Activity screen = open(inDays(2));
        // Row 0 is the sold-out D301, so only its row shows the grab icon.
        View soldOut = row(screen, R.id.train_service_lv_service, 0);
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.train_list_iv_rob).getVisibility());
        assertEquals(View.GONE, row(screen, R.id.train_service_lv_service, 1).findViewById(R.id.train_list_iv_rob).getVisibility());

        soldOut.findViewById(R.id.train_list_iv_rob).performClick();
        // Each tap on the icon opens a choice dialog. Its grab option starts the grab-booking
        // screen with the train under the extra Trains and a title; its segment option starts the
        // segment screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.rob_choice_iv_rob).performClick();
        Intent grab = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainRobBookActivity.class.getName(), grab.getComponent().getClassName());
        assertEquals("D301", ((Trains) grab.getSerializableExtra("Trains")).trainNo);
        assertEquals("新增抢票", grab.getStringExtra("title"));

        soldOut.findViewById(R.id.train_list_iv_rob).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rob_choice_iv_interval).performClick();
        assertEquals(TrainIntervalActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
