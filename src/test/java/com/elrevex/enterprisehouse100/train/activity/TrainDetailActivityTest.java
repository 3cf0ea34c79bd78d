/*
 * Drives the seat screen of one train under Robolectric against a local backend. setUp starts the
 * backend and has it answer the train query with G101 under query key Q2. open builds the screen
 * with the extras the train list passes, then waits for both seat rows. Each test taps a seat row
 * and checks which screen is started next and with what. tearDown stops the backend after each
 * test.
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
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.train.TrainTesting;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The seats of one train, started as the train list starts it. */
@RunWith(RobolectricTestRunner.class)
public class TrainDetailActivityTest {
    private Backend backend;
    /**
     * G101 has two seat classes: row 0 is 二等座 with 20 tickets and row 1 is 一等座 with 3. That keeps
     * row 1 under the ten tickets that make the screen ask before booking.
     */
    private Trains g101;

    @Before
    public void setUp() throws Exception {
        backend = TrainTesting.start();
        g101 = train("G101", "08:00", "12:30", 270, seat("二等座", 553.5, 20), seat("一等座", 933, 3));
        // The screen queries trains again. The answer carries key Q2, not the Q1 passed in, so a
        // test can tell which key goes on to the order screen.
        backend.put(ApiUrls.getTrainUrl("", "", ""), services("Q2", g101));
    }

    @After
    public void tearDown() {
        TrainTesting.stop(backend);
    }

    private Activity open(Intent extras) {
        // putExtras runs last, so a test's own extras add to, or replace, the default train, key,
        // date and approval id set here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainDetailActivity.class)
                .putExtra("trains", g101).putExtra("queryKey", "Q1").putExtra("CalendarDate", inDays(2))
                .putExtra("approve_flow_order_id", -1).putExtras(extras);
        Activity screen = Robolectric.buildActivity(TrainDetailActivity.class, intent).setup().get();
        // The seat list may fill only after the screen's query is answered, so the test waits for
        // both rows before touching them.
        waitFor(() -> count(screen, R.id.train_detail_lv_seat) == 2);
        return screen;
    }

    @Test
    public void aSeatWithTicketsLeftIsBookedWithTheNewQuery() {
        Activity screen = open(new Intent());
        assertEquals("G101", text(screen, R.id.train_detail_train_code));
        assertEquals("二等座", text(row(screen, R.id.train_detail_lv_seat, 0), R.id.train_seat_tv_seat_name));
        assertEquals("20张", text(row(screen, R.id.train_detail_lv_seat, 0), R.id.train_seat_tv_seat_count));

        // Row 0 still has 20 tickets, so the tap starts the order screen at once, with no dialog
        // in between.
        row(screen, R.id.train_detail_lv_seat, 0).findViewById(R.id.train_seat_tv_seat_order).performClick();
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("二等座", ((Seat) order.getSerializableExtra("seat")).seatName);
        // The key is Q2 rather than the Q1 the screen started with: the order screen gets the key
        // of the fresh query.
        assertEquals("Q2", order.getStringExtra("queryKey"));
    }

    @Test
    public void fewerThanTenTicketsAskFirstAndAChangeGoesToTheChangeScreen() {
        TrainOrderList original = TrainTesting.order("T1", "issued", 0, TrainTesting.ticket(1, "issued", 553.5, "李四"));
        // isEndorse together with the original order T1 makes this a change of an issued ticket
        // rather than a new booking.
        Activity screen = open(new Intent().putExtra("isEndorse", true).putExtra("position", 0).putExtra("TrainOrderList", original));
        row(screen, R.id.train_detail_lv_seat, 1).findViewById(R.id.train_seat_tv_seat_order).performClick();
        // With only 3 tickets left, nothing is started yet; the screen shows a dialog first.
        assertNull(shadowOf(screen).getNextStartedActivity());

        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The work behind the positive button runs on the main looper, so the looper is drained
        // before the started screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent change = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainEndorseActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("T1", ((TrainOrderList) change.getSerializableExtra("TrainOrderList")).no);
        // In change mode the title carries the （改签） suffix after the train code.
        assertEquals("G101（改签）", text(screen, R.id.toolbar_tv_title));
    }
}
