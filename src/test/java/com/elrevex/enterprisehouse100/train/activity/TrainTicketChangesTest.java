/*
 * Covers refunding and changing a train ticket, and the price breakdown, against a Backend started
 * before each test, opening each screen with the extras the order details pass. setUp stores one
 * issued, company-paid order with a single ticket, and every test starts from it. change builds
 * the change screen for a second-class seat on G105 and submits it; detail reopens an order by
 * number, so its state is read back from the Backend. The tests follow the new change order
 * through the order list, payment and cancellation, and check what each step leaves on the
 * original ticket.
 */
package com.elrevex.enterprisehouse100.train.activity;

import static com.elrevex.enterprisehouse100.train.TrainTesting.count;
import static com.elrevex.enterprisehouse100.train.TrainTesting.inDays;
import static com.elrevex.enterprisehouse100.train.TrainTesting.order;
import static com.elrevex.enterprisehouse100.train.TrainTesting.row;
import static com.elrevex.enterprisehouse100.train.TrainTesting.seat;
import static com.elrevex.enterprisehouse100.train.TrainTesting.text;
import static com.elrevex.enterprisehouse100.train.TrainTesting.ticket;
import static com.elrevex.enterprisehouse100.train.TrainTesting.train;
import static com.elrevex.enterprisehouse100.train.TrainTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.flight.FlightTestSupport;
import com.elrevex.enterprisehouse100.train.TrainTesting;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.creat.AssociateTicket;
import com.elrevex.enterprisehouse100.train.bean.creat.Insurance;
import com.elrevex.enterprisehouse100.train.bean.creat.Tickets;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;

/** Refunding and changing a ticket and the price breakdown, as the order details open them. */
@RunWith(RobolectricTestRunner.class)
public class TrainTicketChangesTest {
    private Backend backend;
    /**
     * Kept so tests can hand the same order to screens and alter it. Changes to this object reach
     * the Backend only when written back, as the two-ticket test does.
     */
    private TrainOrderList issued;

    @Before
    public void setUp() throws Exception {
        backend = TrainTesting.start();
        issued = order("T200", "issued", 0, ticket(31, "issued", 553.5, "王五"));
        // The change order is later expected to be paid through the company account, just as this
        // order was.
        issued.pay_type = "Business";
        backend.add(ApiUrls.TRAIN_ORDERS, issued);
    }

    @After
    public void tearDown() {
        TrainTesting.stop(backend);
    }

    @Test
    public void aTicketIsRefundedAndItsTimetableNamesTheTrain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainRefundActivity.class)
                .putExtra("TrainOrderList", issued).putExtra("curIndex", 0);
        Activity screen = Robolectric.buildActivity(TrainRefundActivity.class, intent).setup().get();
        // The screen shows 553.5 for the ticket and 543.5 to refund, so 10 is kept back.
        assertEquals("¥ 553.5", text(screen, R.id.train_refund_tv_ticket_price));
        assertEquals("¥ 543.5", text(screen, R.id.train_refund_tv_refund_price));
        assertEquals("王五", text(screen, R.id.train_order_detail_tv_name));
        assertEquals("12F", text(screen, R.id.train_order_detail_tv_seat_number));

        screen.findViewById(R.id.train_detail_tv_station).performClick();
        Intent timetable = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), timetable.getComponent().getClassName());
        // The timetable opens in the web screen with a URL ending in the train number, so the page
        // is chosen by train.
        assertTrue(timetable.getStringExtra("url").endsWith("huochepiao[trainNo]=G101"));

        screen.findViewById(R.id.train_refund_tbv_refund).performClick();
        // The refund request answers asynchronously, so the test waits for the screen to finish
        // before reading the result code and the order's state on the Backend.
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("refunded", backend.get(ApiUrls.TRAIN_ORDER_DETAIL + "T200").getAsJsonObject().get("state").getAsString());
    }

    /** The order's detail, opened as the order list opens it. */
    private static Activity detail(String no) {
        // The order number text stays empty until the detail's answer arrives, and that is what
        // the wait keys on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainOrderDetailNewActivity.class).putExtra("order_no", no);
        Activity screen = Robolectric.buildActivity(TrainOrderDetailNewActivity.class, intent).setup().get();
        waitFor(() -> text(screen, R.id.train_order_detail_tv_order_no).length() > 0);
        return screen;
    }

    /** Changes the ticket to G105's 二等座 (stored at 603.5) from the change screen. */
    private Activity change() throws Exception {
        // The new train is stored under the train-query key and also passed in the intent,
        // together with the old order, so the screen shows both trains before submitting.
        backend.put(ApiUrls.getTrainUrl("", "", ""), Arrays.asList(train("G105", "09:00", "13:40", 280, seat("二等座", 603.5, 30))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainEndorseActivity.class)
                .putExtra("CalendarDate", inDays(4)).putExtra("queryKey", "Q9")
                .putExtra("trains", train("G105", "09:00", "13:40", 280, seat("二等座", 603.5, 30)))
                .putExtra("seat", seat("二等座", 603.5, 30)).putExtra("position", 0).putExtra("TrainOrderList", issued);
        Activity screen = Robolectric.buildActivity(TrainEndorseActivity.class, intent).setup().get();
        View now = screen.findViewById(R.id.train_endorse_rl_new);
        View before = screen.findViewById(R.id.train_endorse_rl_old);
        assertEquals("G105", text(now, R.id.train_detail_train_code));
        assertEquals("G101", text(before, R.id.train_detail_train_code));
        screen.findViewById(R.id.train_endorse_tv_submit).performClick();
        // Submitting asks for confirmation first; only the positive button sends the change.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirmation before the caller starts
        // waiting.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void aChangeAllowedByTheCompanyIsAChangeOrderPaidByTheCompanyAndTheOldTicketIsChanged() throws Exception {
        // The company rule allows first and second class on G trains, so the second-class G105
        // change passes.
        backend.put(ApiUrls.TRAIN_CAN_BOOK, Map.of("seat_category", Arrays.asList("firstseat", "secondseat"), "train_type", Arrays.asList("G")));
        Activity screen = change();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent orders = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainOrderListActivity.class.getName(), orders.getComponent().getClassName());
        // The started intent is replayed into a real list, which should show the original order
        // and the change order, with the change as row 1.
        Activity list = Robolectric.buildActivity(TrainOrderListActivity.class, orders).setup().get();
        waitFor(() -> count(list, R.id.order_list_lv_train) == 2);
        View changeRow = row(list, R.id.order_list_lv_train, 1);
        assertEquals("北京南-上海虹桥(G105)", text(changeRow, R.id.train_order_list_tv_train_name));
        // The change order's amount is the full new fare, 603.5, not its difference from the old
        // 553.5.
        assertEquals("¥603.5", text(changeRow, R.id.train_order_list_tv_amount));

        // held, it is paid with the company account as the old order was, and issued
        changeRow.performClick();
        Activity held = Robolectric.buildActivity(TrainOrderDetailNewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        waitFor(() -> "改签中".equals(text(held, R.id.train_order_detail_tv_order_status)));
        // The pay code is stored on the user before paying, so the code keyed in can be checked.
        // The detail is then rebuilt from the held screen's intent to read the order after
        // payment.
        backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
        held.findViewById(R.id.train_order_detail_tbv_pay).performClick();
        FlightTestSupport.keyPayCode(held, 0, 1, 2, 3, 4, 5);
        Activity paid = Robolectric.buildActivity(TrainOrderDetailNewActivity.class, held.getIntent()).setup().get();
        waitFor(() -> "出票成功".equals(text(paid, R.id.train_order_detail_tv_ticket_status)));
        paid.findViewById(R.id.train_order_detail_iv_order_amount_tip).performClick();
        Activity prices = Robolectric.buildActivity(TrainPayTipActivity.class, shadowOf(paid).getNextStartedActivity()).setup().get();
        // The breakdown shows the old fare beside the new one: 553.5 against 603.5.
        assertEquals("¥ 553.5", text(prices, R.id.train_pay_tip_tv_old_price));
        assertEquals("¥ 603.5", text(prices, R.id.train_pay_tip_tv_ticket_price));

        View old = row(detail("T200"), R.id.train_order_detail_lv_passenger, 0);
        // Once the change is done, the old ticket offers a link to its change and no longer offers
        // a refund.
        assertEquals("查看改签", text(old, R.id.train_order_detail_tbv_look));
        assertEquals(View.GONE, old.findViewById(R.id.train_order_detail_tbv_refund).getVisibility());
    }

    @Test
    public void aCancelledChangeGivesTheOldTicketBackAndTheOtherRefundedMeanwhileLeavesTheOrderInUse() throws Exception {
        // A second ticket is added, and the Backend's first stored order is replaced with this
        // order's JSON so the stored copy includes that ticket.
        issued.service_order.tickets.add(ticket(32, "issued", 553.5, "赵六"));
        backend.get(ApiUrls.TRAIN_ORDERS).getAsJsonArray().set(0, new Gson().toJsonTree(issued));
        Activity screen = change();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // While the change is pending, the first ticket shows as changing. The second ticket, at
        // index 1, is refunded in the meantime.
        assertEquals("改签中", text(row(detail("T200"), R.id.train_order_detail_lv_passenger, 0), R.id.train_order_detail_tbv_status));
        Activity refund = Robolectric.buildActivity(TrainRefundActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TrainRefundActivity.class).putExtra("TrainOrderList", issued).putExtra("curIndex", 1)).setup().get();
        refund.findViewById(R.id.train_refund_tbv_refund).performClick();
        waitFor(refund::isFinishing);
        // The change order is the Backend's second stored order; the toolbar's right action on its
        // detail cancels it.
        Activity change = detail(backend.get(ApiUrls.TRAIN_ORDERS).getAsJsonArray().get(1).getAsJsonObject().get("no").getAsString());
        change.findViewById(R.id.toolbar_tv_right).performClick();
        waitFor(change::isFinishing);
        View old = row(detail("T200"), R.id.train_order_detail_lv_passenger, 0);
        // Cancelling the change gives the refund action back to the old ticket.
        assertEquals(View.VISIBLE, old.findViewById(R.id.train_order_detail_tbv_refund).getVisibility());
        // the order is still in use: 待使用 lists it (the cancelled change order left out)
        Activity list = Robolectric.buildActivity(TrainOrderListActivity.class).setup().get();
        // The full list shows both orders. The waiting-for-use tab keeps only the original,
        // because the cancelled change order is left out.
        waitFor(() -> count(list, R.id.order_list_lv_train) == 2);
        list.findViewById(R.id.order_list_tv_wait).performClick();
        waitFor(() -> count(list, R.id.order_list_lv_train) == 1);
    }

    @Test
    public void aChangeAgainstTheCompanyRuleIsRefused() throws Exception {
        // The rule allows only first class, so the second-class change is refused with a toast and
        // no screen is started.
        backend.put(ApiUrls.TRAIN_CAN_BOOK, Map.of("seat_category", Arrays.asList("firstseat"), "train_type", Arrays.asList("G")));
        Activity screen = change();
        waitFor(() -> "当前火车票不符合企业订票规则".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void thePriceBreakdownOfAGrabCountsItsFeeAndOfAChangeTheOldTicket() {
        TrainOrderList grab = order("T201", "issued", 2, ticket(1, "issued", 553.5, "王五"), ticket(2, "issued", 553.5, "赵六"));
        // The amount of 1167, less two fares of 553.5 (1107), leaves 60, which is shown as the
        // grab fee; the total shows the stored amount.
        grab.amount = 1167;
        Activity screen = Robolectric.buildActivity(TrainPayTipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainPayTipActivity.class).putExtra("TrainOrderList", grab)).setup().get();
        assertEquals("¥ 60", text(screen, R.id.train_pay_tip_tv_rob_price));
        assertEquals("¥ 1107", text(screen, R.id.train_pay_tip_tv_ticket_price));
        assertEquals("¥ 1167", text(screen, R.id.train_pay_tip_tv_total_price));

        Tickets changed = ticket(3, "issued", 603.5, "王五");
        changed.origin_ticket = new AssociateTicket();
        changed.origin_ticket.price = 553.5;
        changed.insurance = new Insurance();
        changed.insurance.insure_name = "火车综合险5元";
        changed.insurance.price = 5;
        TrainOrderList change = order("T202", "issued", 1, changed);
        // The old fare of 553.5, the change charge of 12 and the insurance of 5 each get their own
        // row, and the welfare row is hidden for this order.
        change.service_order.change_service_charge = 12;
        Activity other = Robolectric.buildActivity(TrainPayTipActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TrainPayTipActivity.class).putExtra("TrainOrderList", change)).setup().get();
        assertEquals("¥ 553.5", text(other, R.id.train_pay_tip_tv_old_price));
        assertEquals("¥ 12", text(other, R.id.train_pay_tip_tv_charge_price));
        assertEquals("¥ 5", text(other, R.id.train_pay_tip_tv_insurance_price));
        assertEquals(View.GONE, other.findViewById(R.id.train_pay_tip_rl_welfare).getVisibility());
    }
}
