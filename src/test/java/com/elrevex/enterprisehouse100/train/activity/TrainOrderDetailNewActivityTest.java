/*
 * Tests the order detail screen against orders stored in the local backend before it opens. open
 * starts the screen with just an order_no and waits for the number to show. heldOrder stores a
 * two-ticket order that is still waiting for payment. The tests pick a pay type through
 * onPayTypeSelected, cancel, refund, open the insurance detail and start a return search, checking
 * each started intent and what the backend keeps.
 */
package com.elrevex.enterprisehouse100.train.activity;

import static com.elrevex.enterprisehouse100.train.TrainTesting.order;
import static com.elrevex.enterprisehouse100.train.TrainTesting.row;
import static com.elrevex.enterprisehouse100.train.TrainTesting.text;
import static com.elrevex.enterprisehouse100.train.TrainTesting.ticket;
import static com.elrevex.enterprisehouse100.train.TrainTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.train.TrainTesting;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.train.bean.creat.Insurance;
import com.elrevex.enterprisehouse100.train.bean.creat.Tickets;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/** An order's details, started as the order screen and the order list start it (order_no). */
@RunWith(RobolectricTestRunner.class)
public class TrainOrderDetailNewActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TrainTesting.start();
    }

    @After
    public void tearDown() {
        TrainTesting.stop(backend);
    }

    private static Activity open(String no) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainOrderDetailNewActivity.class).putExtra("order_no", no);
        Activity screen = Robolectric.buildActivity(TrainOrderDetailNewActivity.class, intent).setup().get();
        // The screen loads the order by its number, so it is ready only once that number is shown.
        waitFor(() -> text(screen, R.id.train_order_detail_tv_order_no).length() > 0);
        return screen;
    }

    private void heldOrder(String no) {
        // Both tickets cost 553.5, so the order comes to 1107.
        TrainOrderList order = order(no, "seat_succeed", 0, ticket(1, "seat_succeed", 553.5, "王五"), ticket(2, "seat_succeed", 553.5, "赵六"));
        order.state_name = "占座成功";
        // Expiry is set 20 minutes ahead (20 × 60000 ms) in the yyyy-MM-dd HH:mm:ss form, so the
        // countdown tip still has time left to show.
        order.service_order.expired_at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 20 * 60000));
        backend.add(ApiUrls.TRAIN_ORDERS, order);
    }

    @Test
    public void aHeldOrderShowsItsAmountCountdownAndIsPaidByAlipay() {
        heldOrder("T100");
        Activity screen = open("T100");
        assertEquals("占座成功", text(screen, R.id.train_order_detail_tv_order_status));
        assertEquals("G101", text(screen, R.id.train_detail_train_code));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.train_order_detail_rl_bottom).getVisibility());
        assertTrue(text(screen, R.id.train_order_detail_tv_tip).endsWith("内完成支付，超时订单将关闭"));
        // Coupons load on their own. The amount is read only after the label settles on 无可用福利券,
        // since that load can finish later.
        waitFor(() -> "无可用福利券".equals(text(screen, R.id.train_order_detail_tv_welfare_name)));
        // 2 × 553.5 = 1107, with no coupon taken off.
        assertEquals("支付金额 ¥ 1107", text(screen, R.id.train_order_detail_tv_pay_amount));

        ((TrainOrderDetailNewActivity) screen).onPayTypeSelected("支付宝支付", "");
        // The pay choice is made by calling the screen's callback directly. The confirm screen
        // starts at once, carrying the order number.
        Intent pay = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConfirmPassActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("T100", pay.getStringExtra("pay_order"));
        assertEquals(3, pay.getIntExtra("pay_type", 0));
        assertEquals(1, pay.getIntExtra("pay_mode", -1));
    }

    @Test
    public void companyPaymentIsRefusedOutsideTheCompanyRuleAndGoesOnWithinIt() {
        heldOrder("T101");
        // the rule holds its seat (secondseat) but not its train's type (G101)
        backend.put(ApiUrls.TRAIN_CAN_BOOK, Map.of("seat_category", Arrays.asList("secondseat"), "train_type", Arrays.asList("D")));
        Activity screen = open("T101");
        ((TrainOrderDetailNewActivity) screen).onPayTypeSelected("企业支付", "");
        // The rule check waits on the backend, so the test waits for the refusal toast; nothing is
        // started when the rule refuses.
        waitFor(() -> "当前火车票不符合企业订票规则".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // With G added to the train types, the same choice on the same screen now passes. So the
        // rule is fetched anew for each choice, not kept from the first one.
        backend.put(ApiUrls.TRAIN_CAN_BOOK, Map.of("seat_category", Arrays.asList("secondseat"), "train_type", Arrays.asList("G", "D")));
        ((TrainOrderDetailNewActivity) screen).onPayTypeSelected("企业支付", "");
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ConfirmPassActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHeldOrderIsCancelled() {
        heldOrder("T102");
        Activity screen = open("T102");
        // The held order offers cancel in the toolbar's right slot.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.toolbar_tv_right).getVisibility());
        screen.findViewById(R.id.toolbar_tv_right).performClick();
        // Cancelling goes through the backend, and the screen closes once it is done.
        waitFor(screen::isFinishing);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        // The stored order is read back under the detail url plus its number; its state is now
        // canceled.
        assertEquals("canceled", backend.get(ApiUrls.TRAIN_ORDER_DETAIL + "T102").getAsJsonObject().get("state").getAsString());
    }

    @Test
    public void anIssuedTicketIsRefundedOrItsInsuranceShownAndAReturnTripSearched() {
        // One issued ticket at 553.5, with insurance 火车综合险5元 priced at 5.
        Tickets issued = ticket(7, "issued", 553.5, "王五");
        issued.insurance = new Insurance();
        issued.insurance.insure_name = "火车综合险5元";
        issued.insurance.price = 5;
        TrainOrderList order = order("T103", "issued", 0, issued);
        order.pay_type_name = "企业支付";
        backend.add(ApiUrls.TRAIN_ORDERS, order);
        Activity screen = open("T103");
        // The order amount is 553.5, the ticket alone, without the insurance's 5.
        assertEquals("¥ 553.5", text(screen, R.id.train_order_detail_tv_order_amount));

        View passenger = row(screen, R.id.train_order_detail_lv_passenger, 0);
        passenger.findViewById(R.id.train_order_detail_tbv_refund).performClick();
        Intent refund = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainRefundActivity.class.getName(), refund.getComponent().getClassName());
        // curIndex is the row tapped, 0 here.
        assertEquals(0, refund.getIntExtra("curIndex", -1));

        passenger.findViewById(R.id.train_order_detail_iv_insurance_tip).performClick();
        Intent insurance = shadowOf(screen).getNextStartedActivity();
        // The started intent is run, to check what the insurance screen shows from it.
        Activity detail = Robolectric.buildActivity(InsuranceDetailActivity.class, insurance).setup().get();
        assertEquals("火车综合险5元", text(detail, R.id.insurance_detail_tv_name));
        assertEquals("¥ 5", text(detail, R.id.insurance_detail_tv_price));

        screen.findViewById(R.id.train_order_detail_tbv_back).performClick();
        Intent calendar = shadowOf(screen).getNextStartedActivity();
        // The calendar answers with a list holding one date, five days ahead.
        CalendarDate back = TrainTesting.inDays(5);
        shadowOf(screen).receiveResult(calendar, Activity.RESULT_OK,
                new Intent().putExtra("CalendarDate", new ArrayList<>(Arrays.asList(back))));
        // The calendar result starts the search at once, with no further tap.
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainServiceActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("上海", ((TrainStation) search.getSerializableExtra("from")).name);
        assertEquals("北京", ((TrainStation) search.getSerializableExtra("togo")).name);
        assertEquals(back.yyyyMMdd, ((CalendarDate) search.getSerializableExtra("CalendarDate")).yyyyMMdd);
    }
}
