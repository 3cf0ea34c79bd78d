/*
 * Drives the bus order detail and list screens under Robolectric against a local Backend stub.
 * Each test fills the stub with orders, coupons and pay types before the screen is built. Every
 * test starts the stub and signs in first, and stops the stub afterwards, so fixtures never carry
 * over between tests. The helpers add a fixed one-ticket order, open the detail screen and wait
 * for its load, and press the positive button of the latest alert. The tests then read view text
 * and started intents, and read back the stub's stored order to see what the screen changed.
 */
package com.elrevex.enterprisehouse100.bus.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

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

/** The bus order's detail (coupon, pay, refund, cancel) and the bus order list. */
@RunWith(RobolectricTestRunner.class)
public class BusOrderDetailTest {
    /**
     * Created fresh for each test by start() and stopped by stop(). Helpers add fixtures to it and
     * tests read stored records back from it.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = com.elrevex.enterprisehouse100.activity.CoreTesting.start();
        // signIn is handed the running stub, so it can only come after CoreTesting.start().
        signIn(backend);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Adds one order whose figures the tests check: amount 136 and a single ticket priced 50 with
     * service 5 and a 10 insurance revenue. The same record is later read at BUS_ORDER_DETAIL plus
     * the order number, as the refund and cancel tests do.
     */
    private void order(String no, String state, String stateName) {
        backend.add(ApiUrls.BUS_ORDERS, json("{'no':'" + no + "','state':'" + state + "','state_name':'" + stateName + "','amount':136,"
                + "'total_amount':136,'created_at':'2030-04-01 10:00','pay_type_name':'支付宝支付','can_disable':true,"
                + "'service_order':{'departure':'上海','destination':'杭州','dpt_station':'上海南站','arr_station':'杭州东站',"
                + "'departure_at':'2030-05-01 08:30','can_refund':true,'refund_end_at':'2030-05-01 08:00','online_refund':true,"
                + "'contacts':'李四','contact_mobile':'13911112222','contact_id_type_name':'身份证','contact_id_no':'310101199202022345',"
                + "'tickets':[{'price':50,'service_price':5,'passenger':{'name':'李四'},"
                + "'revenues':[{'type':'BusIns','product_name':'乘意险10','product_price':10}]}]}}"));
    }

    /**
     * Opens the detail with the number as the order_no extra. It blocks until the order number
     * view is filled, which shows the asynchronous load has reached the screen; callers read other
     * views only after that.
     */
    private BusOrderDetailActivity detail(String no) {
        BusOrderDetailActivity detail = Robolectric.buildActivity(BusOrderDetailActivity.class,
                intent(BusOrderDetailActivity.class).putExtra("order_no", no)).setup().get();
        waitFor(() -> !text(detail, R.id.bus_order_detail_tv_order_no).isEmpty());
        return detail;
    }

    /**
     * Accepts whichever alert was shown last, so it must run right after the click that raised the
     * alert.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void anUnpaidOrderTakesTheFirstCouponAndPaysThroughTheChosenMethod() {
        order("B1", "pending", "待支付");
        backend.add(ApiUrls.COUPONS_V2, json("{'id':7,'no':'B1','name':'满减券','price':20}"));
        backend.put(ApiUrls.getCommonsPayTypesUrl("B1"), Arrays.asList("Alipay", "Company"));
        BusOrderDetailActivity detail = detail("B1");
        assertEquals("待支付", text(detail, R.id.bus_order_detail_tv_order_state));
        assertEquals("乘意险10X1", text(detail, R.id.bus_order_detail_tv_insurance));
        // The coupon comes in a later request, so the test waits for its name before reading the
        // amount: 136 less the coupon's 20 gives ¥ 116.
        waitFor(() -> "满减券".equals(text(detail, R.id.bus_order_detail_tv_welfare_name)));
        assertEquals("¥ 116", text(detail, R.id.bus_order_detail_tv_amount));
        assertEquals("去支付", text(detail, R.id.bus_order_detail_tv_pay));

        click(detail, R.id.bus_order_detail_tv_pay);
        // The pay-type sheet appears only after its own request, so the test waits for a dialog
        // that holds the type list.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv_id_type) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView types = sheet.findViewById(R.id.dialog_lv_id_type);
        // Clicks the first of the Alipay and Company types. The started pay intent must then carry
        // the order number B1 and coupon id 7.
        types.getAdapter().getView(0, null, types).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ConfirmPassActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("B1", pay.intent.getStringExtra("pay_order"));
        assertEquals(9, pay.intent.getIntExtra("pay_type", 0));
        assertEquals(1, pay.intent.getIntExtra("pay_mode", 0));
        assertEquals(7, pay.intent.getIntExtra("coupon_id", 0));

        // -1 is Activity.RESULT_OK. A successful pay result opens the order list and finishes the
        // detail.
        shadowOf(detail).receiveResult(pay.intent, -1, new Intent());
        started(detail, BusOrderListActivity.class);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anIssuedTicketIsRefundedAfterTheFeeEstimate() {
        order("B2", "issued", "出票成功");
        // Edits the stored record in place before the screen loads it, marking it paid with amount
        // 71 so the pay detail has known figures.
        JsonObject paid = backend.get(ApiUrls.BUS_ORDER_DETAIL + "B2").getAsJsonObject();
        paid.addProperty("pay_state", "pay_succeed");
        paid.addProperty("amount", 71);
        BusOrderDetailActivity detail = detail("B2");
        assertEquals("退票", text(detail, R.id.bus_order_detail_tv_pay));
        click(detail, R.id.bus_order_detail_tv_pay);
        // The refund first shows a fee notice. Confirming it sends the refund, after which the
        // screen finishes and the stored state becomes refunded.
        assertTrue(alertMessage().startsWith("具体的退票手续费以客运站公布的规则为准"));
        confirm();
        waitFor(detail::isFinishing);
        assertEquals("退票成功", ShadowToast.getTextOfLatestToast());
        assertEquals("refunded", backend.get(ApiUrls.BUS_ORDER_DETAIL + "B2").getAsJsonObject().get("state").getAsString());

        // paid ¥71, the refunded order's pay detail reads what came back: the ticket, its insurance and the total
        click(detail("B2"), R.id.bus_order_detail_ll_pay_total);
        ListView rows = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bus_order_lv_pay_detail);
        // The rows trace the figures: the ticket row is 71 less the 10 insurance, giving 61, then
        // the insurance 10, then the 71 total without a plus sign.
        assertEquals("+ ¥61", text(rows.getAdapter().getView(0, null, rows), R.id.bus_pay_detail_tv_right));
        assertEquals("+ ¥10", text(rows.getAdapter().getView(1, null, rows), R.id.bus_pay_detail_tv_right));
        assertEquals("¥71", text(rows.getAdapter().getView(2, null, rows), R.id.bus_pay_detail_tv_right));
    }

    @Test
    public void anUnpaidOrderIsCancelledFromTheTitleBar() {
        order("B3", "pending", "待支付");
        BusOrderDetailActivity detail = detail("B3");
        // The title bar's right text is the cancel action for a pending order. After confirming,
        // the stub reports the state name 已取消.
        click(detail, R.id.toolbar_tv_right);
        assertEquals("是否确认取消该订单", alertMessage());
        confirm();
        waitFor(detail::isFinishing);
        assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已取消", backend.get(ApiUrls.BUS_ORDER_DETAIL + "B3").getAsJsonObject().get("state_name").getAsString());
    }

    @Test
    public void theOrderListShowsTheOrdersAndOpensTheirDetail() {
        order("B4", "issued", "出票成功");
        order("B5", "canceled", "已取消");
        BusOrderListActivity list = Robolectric.buildActivity(BusOrderListActivity.class, intent(BusOrderListActivity.class)).setup().get();
        // Both orders load asynchronously, so the test waits for two rows and then reads them in
        // the order they were added.
        waitFor(() -> count(list, R.id.order_list_lv_train) == 2);
        assertEquals("上海-杭州", text(row(list, R.id.order_list_lv_train, 0), R.id.bus_order_list_tv_bus_name));
        assertEquals("已取消", text(row(list, R.id.order_list_lv_train, 1), R.id.bus_order_list_tv_status));

        row(list, R.id.order_list_lv_train, 1).performClick();
        Intent open = started(list, BusOrderDetailActivity.class);
        assertEquals("B5", open.getStringExtra("order_no"));
        // Opening from the list marks the detail with isOrderList set to true.
        assertTrue(open.getBooleanExtra("isOrderList", false));

        // 待使用 leaves the cancelled order out
        click(list, R.id.order_list_tv_wait);
        // The 待使用 tab reloads the list, leaving only the issued B4 row.
        waitFor(() -> count(list, R.id.order_list_lv_train) == 1);
        assertEquals("出票成功", text(row(list, R.id.order_list_lv_train, 0), R.id.bus_order_list_tv_status));
    }
}
