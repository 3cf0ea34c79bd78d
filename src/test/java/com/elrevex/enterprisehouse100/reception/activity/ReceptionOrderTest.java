/*
 * Seeds transfer orders in the test backend and drives EstimateOrderDetailActivity through
 * payment, refusal by the company booking rule and cancellation, then checks
 * EstimateOrderListActivity. order() stores one order with a total of 100 and a fixed route and
 * contact. detail() opens an order by number and waits until its status is shown, so later reads
 * see loaded data. Tests edit backend records in place before opening a screen, so a screen sees
 * those edits only if they are made first.
 */
package com.elrevex.enterprisehouse100.reception.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.alertMessage;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.signIn;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static com.elrevex.enterprisehouse100.bus.BusTesting.count;
import static com.elrevex.enterprisehouse100.bus.BusTesting.intent;
import static com.elrevex.enterprisehouse100.bus.BusTesting.json;
import static com.elrevex.enterprisehouse100.bus.BusTesting.row;
import static com.elrevex.enterprisehouse100.bus.BusTesting.started;
import static com.elrevex.enterprisehouse100.bus.BusTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A transfer order's detail (coupon, route, pay with the company rule, cancel with a reason, less its fee) and the order list. */
@RunWith(RobolectricTestRunner.class)
public class ReceptionOrderTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = com.elrevex.enterprisehouse100.activity.CoreTesting.start();
        signIn(backend);
    }

    @After
    public void stop() {
        backend.stop();
    }

    private void order(String no, String state, String stateName) {
        // total_amount and amount are both 100, the base for the coupon and refund figures below.
        backend.add(ApiUrls.CAR_ORDERS, json("{'no':'" + no + "','state':'" + state + "','state_name':'" + stateName + "','total_amount':100,'amount':100,"
                + "'created_at':'2030-04-01 10:00','can_disable':false,'service_order':{'product_id':13,'product_name':'送机','car_type_name':'舒适型',"
                + "'start_address':'人民广场','end_address':'上海浦东国际机场T2','car_use_time':'2030-05-01 10:30','contact_name':'李四',"
                + "'contact_phone':'13911112222','start_latitude':31.23,'start_longitude':121.47,'end_latitude':31.15,'end_longitude':121.80}}"));
    }

    private EstimateOrderDetailActivity detail(String no) {
        EstimateOrderDetailActivity detail = Robolectric.buildActivity(EstimateOrderDetailActivity.class,
                intent(EstimateOrderDetailActivity.class).putExtra("order_no", no)).setup().get();
        // An empty status means the order has not loaded yet.
        waitFor(() -> !text(detail, R.id.order_detail_tv_status).isEmpty());
        return detail;
    }

    @Test
    public void anUnpaidOrderTakesTheCouponAndPaysByCompanyOnceTheRuleAllowsIt() {
        order("R1", "wait_pay", "待支付");
        backend.add(ApiUrls.COUPONS_V2, json("{'id':8,'no':'R1','name':'立减券','price':10}"));
        // Gives the backend user record a pay code so that the pay screen can accept it.
        backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
        // put stores a single answer for the booking-rule check: true here, false in the refusal
        // test.
        backend.put(ApiUrls.CAR_CAN_BOOK, json("{'can_book':true}"));
        EstimateOrderDetailActivity detail = detail("R1");
        assertEquals("送机-舒适型", text(detail, R.id.order_detail_tv_type));
        waitFor(() -> "立减券".equals(text(detail, R.id.order_detail_tv_coupon_name_)));
        // The total of 100 less the coupon price of 10 gives ¥ 90.
        assertEquals("¥ 90", text(detail, R.id.order_detail_tv_price));
        waitFor(() -> text(detail, R.id.order_detail_tv_travel).startsWith("预计路程"));

        click(detail, R.id.order_detail_tbv_comfirm);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView types = sheet.findViewById(R.id.dialog_lv_id_type);
        // The first entry of the pay-type sheet is company payment, as the paid detail's 企业支付
        // later confirms.
        types.getAdapter().getView(0, null, types).performClick();
        // The pay screen is started only after the booking-rule answer arrives, so its start is
        // polled.
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ConfirmPassActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("R1", pay.intent.getStringExtra("pay_order"));
        assertEquals(2, pay.intent.getIntExtra("pay_type", 0));
        assertEquals(0, pay.intent.getIntExtra("pay_mode", -1));
        // The coupon chosen on the detail screen travels to payment by its id, 8.
        assertEquals(8, pay.intent.getIntExtra("coupon_id", 0));

        // paid with the pay code, the reopened order shows its paid rows
        ConfirmPassActivity code = Robolectric.buildActivity(ConfirmPassActivity.class, pay.intent).setup().get();
        // Taps grid cells 0 through 5, one per character of the six-character pay code, then waits
        // for the pay screen to finish.
        for (int cell = 0; cell < 6; cell++) {
            ((GridView) code.findViewById(R.id.confirm_pass_gv_keybord)).performItemClick(null, cell, cell);
        }
        waitFor(code::isFinishing);
        // Reopening the order fetches it again, now in its paid state.
        EstimateOrderDetailActivity paid = detail("R1");
        assertEquals(View.VISIBLE, paid.findViewById(R.id.order_detail_rl_pay_type).getVisibility());
        assertEquals("企业支付", text(paid, R.id.order_detail_tv_pay_type));
        assertEquals("立减券", text(paid, R.id.order_detail_tv_coupon_name));
        assertEquals("¥ 90", text(paid, R.id.order_detail_tv_pay_price));
    }

    @Test
    public void theCompanyRuleCanRefuseThePayment() {
        order("R2", "wait_pay", "待支付");
        backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
        // With can_book false, the payment is refused by a toast and no pay screen starts.
        backend.put(ApiUrls.CAR_CAN_BOOK, json("{'can_book':false}"));
        EstimateOrderDetailActivity detail = detail("R2");
        click(detail, R.id.order_detail_tbv_comfirm);
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv_id_type);
        types.getAdapter().getView(0, null, types).performClick();
        waitFor(() -> "当前接送机不符合企业订票规则".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    /** Cancels from the detail with the second reason; answers the fee's question. */
    private static AlertDialog cancelWithReason(EstimateOrderDetailActivity detail) {
        // The toolbar's right button starts cancellation with a list of reasons.
        click(detail, R.id.toolbar_tv_right);
        Dialog reasons = ShadowDialog.getLatestDialog();
        ListView list = reasons.findViewById(R.id.cancle_reason_lv);
        // Selects the second reason by an item click on a view built from the adapter.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        reasons.findViewById(R.id.cancle_reason_tv_comfirm).performClick();
        // The fee prompt quotes the order's penalty_amount of 30.
        assertEquals("取消此单，将会收取手续费 ¥ 30", alertMessage());
        // Returns the fee question so the caller can accept or decline it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aConfirmedOrderIsCancelledWithTheChosenReasonOnceItsFeeIsAccepted() {
        order("R3", "confirm_order", "已确认");
        // paid, and confirmed by the provider with a fee of 30 (its 手续费): the cancel asks first, then gives back the rest
        com.google.gson.JsonObject paid = backend.get(ApiUrls.CAR_ORDER_DETAIL + "R3").getAsJsonObject();
        paid.addProperty("pay_state", "pay_succeed");
        paid.getAsJsonObject("service_order").addProperty("penalty_amount", 30);
        EstimateOrderDetailActivity detail = detail("R3");
        assertEquals("¥ 30", text(detail, R.id.order_detail_tv_poundage));
        // 暂不取消 leaves it paid; 取消订单 cancels it
        cancelWithReason(detail).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining leaves the backend state untouched.
        assertEquals("confirm_order", backend.get(ApiUrls.CAR_ORDER_DETAIL + "R3").getAsJsonObject().get("state").getAsString());
        // Clears the recorded alert dialogs so that the second cancel's fee question is the one
        // read and clicked.
        ShadowAlertDialog.reset();
        cancelWithReason(detail).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Accepting cancels the order and closes the detail screen.
        waitFor(detail::isFinishing);
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("canceled", backend.get(ApiUrls.CAR_ORDER_DETAIL + "R3").getAsJsonObject().get("state").getAsString());
        // The refund is the amount of 100 less the fee of 30, giving 70.
        assertEquals(70, paid.getAsJsonArray("refunds").get(0).getAsJsonObject().get("amount").getAsInt());
    }

    @Test
    public void theOrderListShowsAllOrdersAndOpensTheirDetail() {
        order("R4", "wait_pay", "待支付");
        order("R5", "canceled", "已取消");
        EstimateOrderListActivity list = Robolectric.buildActivity(EstimateOrderListActivity.class, intent(EstimateOrderListActivity.class)).setup().get();
        // 待使用 lists the unpaid order, 全部 the cancelled one too
        waitFor(() -> count(list, R.id.order_list_lv_train) == 1);
        click(list, R.id.order_list_tv_all);
        waitFor(() -> count(list, R.id.order_list_lv_train) == 2);
        // Row 0 is R4 and row 1 is R5, in seeding order.
        assertEquals("人民广场", text(row(list, R.id.order_list_lv_train, 0), R.id.order_list_tv_depart));
        row(list, R.id.order_list_lv_train, 1).performClick();
        Intent open = started(list, EstimateOrderDetailActivity.class);
        assertEquals("R5", open.getStringExtra("order_no"));
    }
}
