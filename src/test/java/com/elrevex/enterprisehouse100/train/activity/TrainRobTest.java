/*
 * Robolectric tests for setting up and placing a grab order: the set-up screen, the train and seat
 * pickers, the order form that submits the grab, and the grab detail with its fee, coupon and
 * cancel. Each test gets a fresh backend from TrainTesting and fills it with the search answers,
 * insurance, coupons or stored orders its screen loads. Screens are launched with the extras the
 * previous screen would pass, and picker answers are fed back through receiveResult, so each step
 * is checked on its own. Amounts are asserted as worked totals of seat price, insurance and a grab
 * fee of 30 per passenger.
 */
package com.elrevex.enterprisehouse100.train.activity;

import static com.elrevex.enterprisehouse100.train.TrainTesting.contact;
import static com.elrevex.enterprisehouse100.train.TrainTesting.count;
import static com.elrevex.enterprisehouse100.train.TrainTesting.inDays;
import static com.elrevex.enterprisehouse100.train.TrainTesting.order;
import static com.elrevex.enterprisehouse100.train.TrainTesting.row;
import static com.elrevex.enterprisehouse100.train.TrainTesting.seat;
import static com.elrevex.enterprisehouse100.train.TrainTesting.services;
import static com.elrevex.enterprisehouse100.train.TrainTesting.station;
import static com.elrevex.enterprisehouse100.train.TrainTesting.text;
import static com.elrevex.enterprisehouse100.train.TrainTesting.ticket;
import static com.elrevex.enterprisehouse100.train.TrainTesting.train;
import static com.elrevex.enterprisehouse100.train.TrainTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.train.TrainTesting;
import com.elrevex.enterprisehouse100.train.bean.TrainInsurance;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.creat.RobSelect;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Grabbing tickets: the set-up, its train and seat pickers, the grab order and its detail. */
@RunWith(RobolectricTestRunner.class)
public class TrainRobTest {
    /**
     * Holds the train answers, insurance, coupons and orders a test stores. It also keeps the
     * orders the screens send, which are read back as a JSON array.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TrainTesting.start();
    }

    @After
    public void tearDown() {
        TrainTesting.stop(backend);
    }

    @Test
    public void aSoldOutTrainIsSetUpWithSeatsAndGoesToTheGrabOrder() throws Exception {
        // Both seats of D301 are built with 0 as their last argument, and the set-up screen opens
        // for this train with no seat chosen.
        Trains d301 = train("D301", "07:00", "17:00", 600, seat("二等座", 300, 0), seat("一等座", 480, 0));
        // queryKey Q5 travels with this intent and must come out unchanged on the grab order
        // intent below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainRobBookActivity.class)
                .putExtra("Trains", d301).putExtra("CalendarDate", inDays(3))
                .putExtra("from", station("北京", "BJP")).putExtra("togo", station("上海", "SHH"))
                .putExtra("queryKey", "Q5").putExtra("title", "新增抢票").putExtra("approve_flow_order_id", -1);
        Activity screen = Robolectric.buildActivity(TrainRobBookActivity.class, intent).setup().get();
        assertEquals("北京", text(screen, R.id.train_rob_book_tv_from));

        // Submitting before a seat is chosen only toasts and starts nothing.
        screen.findViewById(R.id.train_rob_book_tbv_search).performClick();
        assertEquals("请先选择坐席", ShadowToast.getTextOfLatestToast());

        // The seat row opens the seat picker. Its answer is handed back by receiveResult as if
        // first class had been confirmed.
        screen.findViewById(R.id.train_rob_book_rl_train_seat).performClick();
        Intent seats = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainRobSeatActivity.class.getName(), seats.getComponent().getClassName());
        ArrayList<Seat> chosen = new ArrayList<>(Arrays.asList(seat("一等座", 480, 0)));
        shadowOf(screen).receiveResult(seats, Activity.RESULT_OK, new Intent().putExtra("Seats", chosen));

        // With a seat chosen, submitting opens the grab order form carrying the train, the seats
        // and the query key.
        screen.findViewById(R.id.train_rob_book_tbv_search).performClick();
        Intent order = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainRobOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("Q5", order.getStringExtra("queryKey"));
        // The returned seat arrives marked as selected.
        assertTrue(((List<Seat>) order.getSerializableExtra("Seats")).get(0).isSelect);
        assertEquals("D301", ((List<Trains>) order.getSerializableExtra("Trains")).get(0).trainNo);
    }

    /** The trains picker listing G101 and G105, opened with G101 already chosen. */
    private Activity g101AndG105WithG101Passed() throws Exception {
        // The search answer the picker loads: query key Q6 with G101 and G105, each having one
        // second-class seat.
        backend.put(ApiUrls.getTrainUrl("", "", ""), services("Q6",
                train("G101", "08:00", "12:30", 270, seat("二等座", 553.5, 0)),
                train("G105", "09:00", "13:40", 280, seat("二等座", 553.5, 0))));
        // The passed G101 is a separate object without seats, yet the picker shows it as already
        // chosen, as the count of 1 in the tests confirms.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainRobServerActivity.class)
                .putExtra("CalendarDate", inDays(3)).putExtra("from", station("北京", "BJP")).putExtra("togo", station("上海", "SHH"))
                .putExtra("trains", new ArrayList<>(Arrays.asList(train("G101", "08:00", "12:30", 270))));
        Activity screen = Robolectric.buildActivity(TrainRobServerActivity.class, intent).setup().get();
        // Two rows once the search answer has loaded.
        waitFor(() -> count(screen, R.id.train_rob_service_lv_service) == 2);
        return screen;
    }

    @Test
    public void severalTrainsAreChosenAndThenTheFirstChoiceIsSet() throws Exception {
        Activity screen = g101AndG105WithG101Passed();
        assertEquals("1", text(screen, R.id.train_rob_service_tbv_count));

        // Selecting G105 raises the count to 2.
        row(screen, R.id.train_rob_service_lv_service, 1).findViewById(R.id.train_rob_service_iv_select).performClick();
        assertEquals("2", text(screen, R.id.train_rob_service_tbv_count));
        // The first confirm does not return. It switches the picker to choosing the first-choice
        // train, shown by the changed caption.
        screen.findViewById(R.id.train_rob_service_tbv_sure).performClick();
        assertEquals("次列车为首选", text(screen, R.id.train_rob_service_tv_count_after));
        // In that mode, tapping G105 marks it as the first choice, and the second confirm returns.
        row(screen, R.id.train_rob_service_lv_service, 1).findViewById(R.id.train_rob_service_iv_select).performClick();
        screen.findViewById(R.id.train_rob_service_tbv_sure).performClick();

        List<Trains> picked = (List<Trains>) shadowOf(screen).getResultIntent().getSerializableExtra("Trains");
        assertEquals(2, picked.size());
        // In the result, isSelect marks the first choice, not mere inclusion: G105 at index 1 is
        // set and G101 is not.
        assertTrue(picked.get(1).isSelect && !picked.get(0).isSelect);
        // Q6 comes from the search answer, not from the intent.
        assertEquals("Q6", shadowOf(screen).getResultIntent().getStringExtra("queryKey"));
    }

    @Test
    public void aPullToRefreshKeepsThePassedTrainChosenOnce() throws Exception {
        Activity screen = g101AndG105WithG101Passed();

        // a pull: the layout shows its spinner and calls the screen's onRefresh (it does so at the end of the
        // spinner's animation, which Robolectric does not run); the reload stops the spinner
        SwipeRefreshLayout refresh = screen.findViewById(R.id.train_rob_service_srl_refresh);
        // Setting the spinner first means the wait below ends only when the reload stops it.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
        waitFor(() -> !refresh.isRefreshing());

        // After the reload G101 is still counted once, and confirm returns a single G101, so
        // reloading does not add the passed train a second time.
        assertEquals("1", text(screen, R.id.train_rob_service_tbv_count));
        screen.findViewById(R.id.train_rob_service_tbv_sure).performClick();
        List<Trains> picked = (List<Trains>) shadowOf(screen).getResultIntent().getSerializableExtra("Trains");
        assertEquals(1, picked.size());
        assertEquals("G101", picked.get(0).trainNo);
    }

    @Test
    public void seatsOfAllChosenTrainsAreOfferedAtTheirHighestPrice() throws Exception {
        Trains g101 = train("G101", "08:00", "12:30", 270, seat("二等座", 553.5, 0));
        Trains g105 = train("G105", "09:00", "13:40", 280, seat("二等座", 563.5, 0), seat("一等座", 933, 0));
        for (Trains train : Arrays.asList(g101, g105)) {
            // Each train's seat list is built by getListSeatOrder from its tickets before launch,
            // so the picker receives trains with their seats filled in.
            train.tickets.seats = com.elrevex.enterprisehouse100.train.bean.TrainBase.getListSeatOrder(train.tickets);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainRobSeatActivity.class)
                .putExtra("Trains", new ArrayList<>(Arrays.asList(g101, g105)));
        Activity screen = Robolectric.buildActivity(TrainRobSeatActivity.class, intent).setup().get();
        // Second class is on both trains but shows once, so G101 and G105 give two rows: second
        // class and first class.
        assertEquals(2, count(screen, R.id.train_rob_seat_lv_service));
        // The merged second-class row carries the higher price: 563.5 from G105 over 553.5 from
        // G101.
        assertEquals("¥563.5", text(row(screen, R.id.train_rob_seat_lv_service, 0), R.id.train_rob_seat_tv_seat_price));

        row(screen, R.id.train_rob_seat_lv_service, 0).findViewById(R.id.train_rob_seat_iv_select).performClick();
        assertEquals("1", text(screen, R.id.train_rob_seat_tbv_count));
        screen.findViewById(R.id.train_rob_seat_tbv_confirm).performClick();
        // Confirm returns the chosen seats, here second class by name.
        assertEquals("二等座", ((List<Seat>) shadowOf(screen).getResultIntent().getSerializableExtra("Seats")).get(0).seatName);
    }

    @Test
    public void aGrabOrderIsSentWithItsPassengersTrainsAndSeats() throws Exception {
        TrainInsurance insurance = new TrainInsurance();
        insurance.insure_name = "火车综合险5元";
        insurance.insure_unit_price = "5.00";
        insurance.pub_pid = "P5";
        // Insurance P5, priced 5.00, is offered on the form, and its id is sent on each passenger.
        backend.add(ApiUrls.TRAIN_INSURANCE, insurance);
        // the trains as the search found them: 一等座 only on G105
        Trains g105 = train("G105", "09:00", "13:40", 280, seat("二等座", 553.5, 0), seat("一等座", 933, 0));
        backend.put(ApiUrls.getTrainUrl("", "", ""), Arrays.asList(train("G101", "08:00", "12:30", 270, seat("二等座", 553.5, 0)), g105));
        // G105 is marked as the first-choice train and second class as the first-choice seat. The
        // G101 passed in the intent is a copy without seats.
        g105.isSelect = true;
        Seat second = seat("二等座", 553.5, 0);
        second.isSelect = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainRobOrderActivity.class)
                .putExtra("queryKey", "Q7").putExtra("Trains", new ArrayList<>(Arrays.asList(train("G101", "08:00", "12:30", 270), g105)))
                .putExtra("Seats", new ArrayList<>(Arrays.asList(second, seat("一等座", 933, 0))))
                .putExtra("CalendarDate", inDays(3)).putExtra("TrainStation_From", station("北京", "BJP"))
                .putExtra("TrainStation_Togo", station("上海", "SHH")).putExtra("approve_flow_order_id", -1);
        Activity screen = Robolectric.buildActivity(TrainRobOrderActivity.class, intent).setup().get();
        waitFor(() -> "火车综合险5元".equals(text(screen, R.id.train_rob_order_tv_insurance)));

        screen.findViewById(R.id.train_rob_order_rl_add_take).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The contact picker's answer is fed back as one contact, so the total counts one
        // passenger: 933 for first class, plus 5 for insurance, plus the 30 fee, gives 968.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("CommonContact", new ArrayList<>(Arrays.asList(contact("王五", "110101199001011234")))));
        // the highest chosen seat price, the insurance and the grab fee of 30
        assertEquals("支付金额：¥968", text(screen, R.id.train_rob_order_tv_pay));

        // Fills the remark field; the memo asserted below is the text it enters.
        TrainOrderActivityTest.remark(screen, R.id.train_rob_order_et_mark);
        screen.findViewById(R.id.train_rob_order_tv_submit).performClick();
        // Submitting sends the order and only then opens the grab detail, so the wait is on the
        // next started activity.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainRobDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The first stored order is the one just sent, since this test stores no other order.
        JsonObject sent = ((JsonArray) backend.get(ApiUrls.TRAIN_ORDERS)).get(0).getAsJsonObject();
        // The detail is opened with the number the backend holds for the sent order.
        assertEquals(sent.get("no").getAsString(), detail.getStringExtra("order_no"));
        assertEquals("true", sent.get("grab").getAsString());
        assertEquals("拜访客户", sent.get("memo").getAsString());
        JsonObject passenger = sent.getAsJsonArray("passengers").get(0).getAsJsonObject();
        assertEquals("110101199001011234", passenger.get("id_no").getAsString());
        assertEquals(0, passenger.get("sex").getAsInt());
        assertEquals("P5", passenger.get("insure_id").getAsString());
        JsonObject firstTrain = sent.getAsJsonArray("train_no").get(0).getAsJsonObject();
        assertEquals("G101", firstTrain.get("name").getAsString());
        // G101 goes out first and is not main; main follows the isSelect set on G105.
        assertFalse(firstTrain.get("main").getAsBoolean());
        // The chosen second-class seat is sent by its category name.
        assertEquals("secondseat", sent.getAsJsonArray("seat_class").get(0).getAsJsonObject().get("category").getAsString());

        // the detail: the main train, the choices, the highest seat price with the insurance and the fee, awaiting payment
        Activity grab = Robolectric.buildActivity(TrainRobDetailActivity.class, detail).setup().get();
        // The info card shows the main train, G105.
        waitFor(() -> "G105".equals(text(grab, R.id.train_rob_info_card_tv_train_no)));
        assertEquals("待支付", text(grab, R.id.train_rob_detail_tv_status));
        // Child 1 of each grid is G105 and first class, the second entry of each choice list.
        assertEquals("G105", text(((ViewGroup) grab.findViewById(R.id.train_rob_info_card_gv_train_no)).getChildAt(1), R.id.train_rob_select_tv_name));
        assertEquals("一等座", text(((ViewGroup) grab.findViewById(R.id.train_rob_info_card_gv_train_seat)).getChildAt(1), R.id.train_rob_select_tv_name));
        // The ticket price is the highest chosen seat price, 933. With insurance at 5 and the fee
        // at 30, the pay amount awaited next is 968.
        assertEquals("¥ 933", text(grab, R.id.train_rob_detail_tv_ticket_price));
        waitFor(() -> "支付金额 ¥ 968".equals(text(grab, R.id.train_rob_detail_tv_pay_amount)));
    }

    /**
     * Name and text are given the same value; main marks the first choice.
     */
    private static RobSelect choice(String name, boolean main) {
        RobSelect select = new RobSelect();
        select.name = name;
        select.text = name;
        select.main = main;
        return select;
    }

    /** Stores T400, an unpaid grab for two on G101 or G105 in second class. */
    private void unpaidGrab() {
        // Two prepending tickets at 553.5 each; the total of 1167 is 2 × 553.5 = 1107, plus a grab
        // fee of 30 for each of the two passengers.
        TrainOrderList grab = order("T400", "prepending", 2, ticket(1, "prepending", 553.5, "王五"), ticket(2, "prepending", 553.5, "赵六"));
        grab.state_name = "待支付";
        grab.total_amount = 1167;
        // G101 is the main train, and second class is the only seat category.
        grab.service_order.grab_train_no = Arrays.asList(choice("G101", true), choice("G105", false));
        grab.service_order.grab_seat_category = Arrays.asList(choice("secondseat", true));
        backend.add(ApiUrls.TRAIN_ORDERS, grab);
    }

    @Test
    public void anUnpaidGrabIsOfferedAGrabCoupon() {
        unpaidGrab();
        // A coupon of 20 whose rule_type names TrainGrab, which the grab detail offers for this
        // order.
        backend.add(ApiUrls.COUPONS_V2, JsonParser.parseString("{\"id\":9,\"name\":\"抢票立减\",\"price\":20,\"rule_type\":[\"TrainGrab\"]}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainRobDetailActivity.class).putExtra("order_no", "T400");
        Activity screen = Robolectric.buildActivity(TrainRobDetailActivity.class, intent).setup().get();
        waitFor(() -> "抢票立减".equals(text(screen, R.id.train_rob_detail_tv_welfare_name)));
        // 1167 less the coupon of 20 gives 1147.
        assertEquals("支付金额 ¥ 1147", text(screen, R.id.train_rob_detail_tv_pay_amount));
    }

    @Test
    public void anUnpaidGrabShowsItsFeeAndIsCancelled() {
        unpaidGrab();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainRobDetailActivity.class).putExtra("order_no", "T400");
        Activity screen = Robolectric.buildActivity(TrainRobDetailActivity.class, intent).setup().get();
        waitFor(() -> "待支付".equals(text(screen, R.id.train_rob_detail_tv_status)));
        // The fee of 60 is 30 for each of the two passengers.
        assertEquals("¥ 60", text(screen, R.id.train_rob_detail_tv_rob_price));
        // The label is the first child of the row that holds the fee.
        assertEquals("抢票费", ((TextView) ((ViewGroup) screen.findViewById(R.id.train_rob_detail_tv_rob_price).getParent()).getChildAt(0)).getText().toString());
        assertEquals("王五 110101199001011234\n赵六 110101199001011234", text(screen, R.id.train_rob_detail_tv_passenger));
        // The bottom bar shows for an unpaid order.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.train_rob_detail_rl_bottom).getVisibility());
        waitFor(() -> "支付金额 ¥ 1167".equals(text(screen, R.id.train_rob_detail_tv_pay_amount)));

        // The toolbar's right action cancels the order, and the screen closes when that is done.
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        waitFor(screen::isFinishing);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        // Reopening loads the order again, and the backend now reports it cancelled.
        Activity again = Robolectric.buildActivity(TrainRobDetailActivity.class, intent).setup().get();
        waitFor(() -> "已取消".equals(text(again, R.id.train_rob_detail_tv_status)));
    }
}
