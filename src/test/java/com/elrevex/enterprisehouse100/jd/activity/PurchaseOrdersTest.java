/*
 * Exercises the purchase-order screens under Robolectric against a Backend from CoreTesting.start,
 * with a user signed in and the image loader initialised before each test. order() seeds an unpaid
 * order at JDS_ORDERS_LIST. The tests then change what the backend serves by editing, in place,
 * the JSON returned by backend.get for the list or for JDS_ORDER_DETAIL_V2 plus an order number.
 * Each test builds a screen, polls until its asynchronous load shows up, and then checks either
 * the bound rows and texts or the intent that a tap started. The screens covered are the order
 * list, the order detail with company payment, parcel tracking, and the history list with its bill
 * and tracking screens.
 */
package com.elrevex.enterprisehouse100.jd.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.jd.bean.JDOrder;
import com.elrevex.enterprisehouse100.purchase.activity.PurchaseHistoryOrderListActivity;
import com.elrevex.enterprisehouse100.purchase.activity.PurchaseLogisticsActivity;
import com.elrevex.enterprisehouse100.purchase.activity.PurchaseOrderInfoWaitActivity;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;
import com.elrevex.enterprisehouse100.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Purchase orders: the list, the detail and its payment, the parcels' tracking; the orders of the earlier form. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseOrdersTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = CoreTesting.start();
        CoreTesting.signIn(backend);
        ImageLoaderConfig.initImageLoader(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Expects an even number of arguments, with a String key at every even position followed by
     * its value.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Each order is unpaid (wait_pay, 待支付) with amount 20.5. That is the product's 12.5 plus a
     * freight of 8, for one product bought once. approveFlowOrderId is null when the order has no
     * approval.
     */
    private void order(String no, String approveFlowOrderId) {
        backend.add(ApiUrls.JDS_ORDERS_LIST, map("no", no, "state", "wait_pay", "state_name", "待支付", "amount", 20.5,
                "total_amount", 20.5, "created_at", "2030-04-01 09:00", "approve_flow_order_id", approveFlowOrderId,
                "service_order", map("contacts", "张三", "mobile", "13900000000", "region", "北京市朝阳区", "address", "示例路1号",
                        "price", 12.5, "freight", 8, "order_products", Arrays.asList(
                                map("numbers", 1, "product", map("id", 21, "name", "签字笔", "price", 12.5))))));
    }

    /**
     * A null key leaves the intent without an extra. setup() runs the whole create-start-resume
     * sequence, so the screen's first load is already under way when this returns.
     */
    private static <T extends Activity> T start(Class<T> screen, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        if (key != null) {
            intent.putExtra(key, value);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The main looper is idled first, so work posted by a click has run before the started intent
     * is read. getNextStartedActivity also consumes the intent.
     */
    private static Intent started(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The state is written on the detail JSON that order("JD0") created, so the edit must come
     * after that call. It leaves one cancelled order and two unpaid ones.
     */
    private void cancelledJD0AndUnpaidJD1AndJD2() {
        order("JD0", null);
        backend.get(ApiUrls.JDS_ORDER_DETAIL_V2 + "JD0").getAsJsonObject().addProperty("state", "canceled");
        order("JD1", null);
        order("JD2", null);
    }

    @Test
    public void theOrdersOpenTheirDetailAndTheEarlierOrders() {
        cancelledJD0AndUnpaidJD1AndJD2();
        // 历史 lists the cancelled order, 待处理 the two unpaid ones
        JDOrderListActivity list = start(JDOrderListActivity.class, null, null);
        ListView orders = list.findViewById(R.id.jd_order_list_lv);
        // The screen opens on the tab that lists the cancelled JD0 alone.
        waitFor(() -> orders.getAdapter().getCount() == 1);
        click(list, R.id.jd_order_list_tv_wait);
        waitFor(() -> orders.getAdapter().getCount() == 2);
        // Row 1 of the 待处理 tab is JD2, and its "¥ 20.5" is the order amount.
        View row = orders.getAdapter().getView(1, null, orders);
        assertEquals("待支付", ((TextView) row.findViewById(R.id.order_list_tv_state)).getText().toString());
        assertEquals("¥ 20.5", ((TextView) row.findViewById(R.id.order_list_tv_pay)).getText().toString());
        // The tap goes to the row's state area, which opens the detail screen with the order
        // number under order_no.
        row.findViewById(R.id.order_list_rl_state).performClick();
        Intent detail = started(list);
        assertEquals(JDOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("JD2", detail.getStringExtra("order_no"));

        click(list, com.boling.enterprisehouse100.R.id.toolbar_iv_right);
        assertEquals(PurchaseHistoryOrderListActivity.class.getName(), started(list).getComponent().getClassName());
    }

    @Test
    public void aTabTappedWhileALoadRunsListsItsOwnOrders() {
        cancelledJD0AndUnpaidJD1AndJD2();
        JDOrderListActivity list = start(JDOrderListActivity.class, null, null);
        ListView orders = list.findViewById(R.id.jd_order_list_lv);
        SwipeRefreshLayout refresh = list.findViewById(R.id.jd_order_list_srl);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        // 作废 reloads 历史; 待处理 is tapped before that answer comes
        list.findViewById(R.id.jd_order_list_iv_disuse).performClick();
        click(list, R.id.jd_order_list_tv_wait);
        waitFor(() -> !refresh.isRefreshing());

        List<String> nos = new ArrayList<>();
        for (int i = 0; i < orders.getAdapter().getCount(); i++) {
            nos.add(((JDOrder) orders.getAdapter().getItem(i)).no);
        }
        assertEquals(Arrays.asList("JD1", "JD2"), nos);
    }

    @Test
    public void aDeletedOrderLeavesTheList() {
        order("JD1", null);
        order("JD2", null);
        for (String no : new String[]{"JD1", "JD2"}) {
            // Completed orders appear together in one tab, which lets the test see both rows.
            backend.get(ApiUrls.JDS_ORDER_DETAIL_V2 + no).getAsJsonObject().addProperty("state", "completed");
        }
        // Only the first list entry, JD1, is marked as disable-able, so row 0 is the one with a
        // usable delete button.
        backend.get(ApiUrls.JDS_ORDERS_LIST).getAsJsonArray().get(0).getAsJsonObject().addProperty("can_disable", true);
        JDOrderListActivity list = start(JDOrderListActivity.class, null, null);
        ListView orders = list.findViewById(R.id.jd_order_list_lv);
        waitFor(() -> orders.getAdapter().getCount() == 2);
        orders.getAdapter().getView(0, null, orders).findViewById(R.id.order_list_iv_delete).performClick();
        // The delete asks for confirmation first. Pressing the positive button is what removes
        // JD1, and the wait then expects JD2 to be left alone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> orders.getAdapter().getCount() == 1 && "JD2".equals(((JDOrder) orders.getAdapter().getItem(0)).no));
    }

    @Test
    public void anUnpaidOrderIsShownAndPaidWithTheCompanyAccount() {
        order("JD1", null);
        // A company limit of 100 is above the 20.5 amount, so the rules allow company payment.
        backend.put(ApiUrls.getJdRulesUrl(""), map("amount", 100));
        JDOrderDetailActivity detail = start(JDOrderDetailActivity.class, "order_no", "JD1");
        waitFor(() -> "待支付".equals(text(detail, R.id.order_detail_tv_status)));
        // The name and phone are joined by four spaces, region and address by a newline, and the
        // freight of 8 is shown as "+ ¥ 8".
        assertEquals("张三    13900000000", text(detail, R.id.order_detail_tv_address_name));
        assertEquals("北京市朝阳区\n示例路1号", text(detail, R.id.order_detail_tv_address_place));
        assertEquals("+ ¥ 8", text(detail, R.id.order_detail_tv_freight));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.order_detail_rl_bottom).getVisibility());
        assertEquals(1, ((ListView) detail.findViewById(R.id.order_detail_lv_shop)).getAdapter().getCount());

        // The callback of the pay-type choice is called directly, so no dialog has to be driven.
        detail.onPayTypeSelected("企业支付", "");
        // The rules check is asynchronous, so the test polls with peek, which does not consume the
        // intent, before taking it.
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ConfirmPassActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals("JD1", pay.intent.getStringExtra("pay_order"));
        assertEquals(7, pay.intent.getIntExtra("pay_type", 0));
        assertEquals(0, pay.intent.getIntExtra("pay_mode", -1));
    }

    @Test
    public void companyPaymentFollowsTheMemoAndPurchaseRules() {
        order("JD1", null);
        order("JD2", "70");
        // the company's limit is below the order's 20.5
        backend.put(ApiUrls.getJdRulesUrl(""), map("amount", 20));
        JDOrderDetailActivity outOfRule = start(JDOrderDetailActivity.class, "order_no", "JD1");
        waitFor(() -> "待支付".equals(text(outOfRule, R.id.order_detail_tv_status)));
        outOfRule.onPayTypeSelected("企业支付", "");
        // JD1 has no approval id, and 20.5 exceeds the limit of 20. The payment stops with a
        // toast, and no confirm screen is started.
        waitFor(() -> "当前采购不符合企业采购规则".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(outOfRule).getNextStartedActivityForResult());

        JDOrderDetailActivity approved = start(JDOrderDetailActivity.class, "order_no", "JD2");
        waitFor(() -> "待支付".equals(text(approved, R.id.order_detail_tv_status)));
        approved.onPayTypeSelected("企业支付", "");
        // JD2 carries approve_flow_order_id "70". Its confirm screen is expected at once, with no
        // wait for the rules answer, even though the same limit of 20 is in force.
        assertEquals(ConfirmPassActivity.class.getName(), shadowOf(approved).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Setting WriteNote in the EnterPrise_UserInfo preferences makes the same choice open
        // RemarkActivity first, with request code 600.
        PreferenceStore.putBooleanPreference(RuntimeEnvironment.getApplication(), "EnterPrise_UserInfo", "WriteNote", true);
        approved.onPayTypeSelected("企业支付", "");
        ShadowActivity.IntentForResult remark = shadowOf(approved).getNextStartedActivityForResult();
        assertEquals(RemarkActivity.class.getName(), remark.intent.getComponent().getClassName());
        assertEquals(600, remark.requestCode);
    }

    @Test
    public void eachParcelUnfoldsItsTracking() {
        // One parcel with two tracks, newest first. The first track has an operator and the second
        // has none.
        backend.put(ApiUrls.getJdsOrderTracksUrl("JD1"), Arrays.asList(map("tracking_num", "SF001", "tracks", Arrays.asList(
                map("content", "已签收", "msgTime", "2030-04-03 10:20:00", "operator", "快递员"),
                map("content", "已发货", "msgTime", "2030-04-02 08:00:00")))));
        JDOrderLogisticsActivity logistics = start(JDOrderLogisticsActivity.class, "order_no", "JD1");
        ListView parcels = logistics.findViewById(R.id.order_logistics_lv);
        waitFor(() -> parcels.getAdapter().getCount() == 1);
        View parcel = parcels.getAdapter().getView(0, null, parcels);
        // Parcels are numbered from 1 in the header, which also names the tracking number.
        assertEquals("包裹1  物流信息  运单号SF001", ((TextView) parcel.findViewById(R.id.order_logistics_tv_name)).getText().toString());
        ListView tracks = parcel.findViewById(R.id.order_logistics_lv);
        assertEquals(View.GONE, tracks.getVisibility());
        parcel.findViewById(R.id.order_logistics_rl_top).performClick();
        // The view from getView is not attached to the list. The expanded state is therefore read
        // by binding row 0 again into the same view, passed as the convertView.
        parcel = parcels.getAdapter().getView(0, parcel, parcels);
        tracks = parcel.findViewById(R.id.order_logistics_lv);
        assertEquals(View.VISIBLE, tracks.getVisibility());
        View first = tracks.getAdapter().getView(0, null, tracks);
        // The operator is put in brackets before the content, and only the hour and minute of
        // msgTime are shown.
        assertEquals("[快递员]已签收", ((TextView) first.findViewById(R.id.tv_current_address)).getText().toString());
        assertEquals("10:20", ((TextView) first.findViewById(R.id.tv_time_logistics)).getText().toString());
    }

    @Test
    public void anEarlierOrderWithNoTrackingYetShowsNoEvents() {
        // no tracks yet: the server answers no data
        backend.put(ApiUrls.JD_TRACK_QUERY, null);
        PurchaseLogisticsActivity logistics = start(PurchaseLogisticsActivity.class, "orderid", "P1");
        ListView events = logistics.findViewById(R.id.lv_concern_list);
        // A reply without data changes nothing that could be polled, so the test waits for the
        // wait dialog to close instead. The adapter is still null at that point.
        waitFor(() -> !logistics.isWaitDialogShowing());

        assertNull(events.getAdapter());
    }

    @Test
    public void anEarlierOrderShowsItsBillAndTracking() {
        order("JD1", null);
        backend.add(ApiUrls.JDS_HISTORY_ORDERS, map("order_id", "P1", "name", "签字笔", "product_count", 2, "total_price", "25.00",
                "state", "已签收", "order_time", "1900000000", "pay_type", "企业支付"));
        PurchaseHistoryOrderListActivity list = start(PurchaseHistoryOrderListActivity.class, null, null);
        ListView orders = list.findViewById(R.id.lv_purchase_order_list);
        waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("x 2", ((TextView) row.findViewById(R.id.tv_num)).getText().toString());
        assertEquals("企业支付", ((TextView) row.findViewById(R.id.tv_pay_type)).getText().toString());
        // The whole-row item click at position 0 is what opens the bill, under wait_order_id.
        orders.performItemClick(row, 0, 0);
        Intent info = started(list);
        assertEquals(PurchaseOrderInfoWaitActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("P1", info.getStringExtra("wait_order_id"));

        // The bill is seeded only now because PurchaseOrderInfoWaitActivity loads it when created,
        // from the intent just captured.
        backend.put(ApiUrls.JDS_ORDER_DETAIL, map("order_id", "P1", "order_no", "B001", "state", "订单生成", "total_price", "25.00",
                "order_price", "25.00", "freight_price", "0.00", "address", map("name", "张三", "cell", "13900000000",
                        "region", "北京市朝阳区", "address", "示例路1号"),
                "products", Arrays.asList(map("name", "签字笔", "price", "12.50", "product_count", 2))));
        PurchaseOrderInfoWaitActivity wait = Robolectric.buildActivity(PurchaseOrderInfoWaitActivity.class, info).setup().get();
        waitFor(() -> "订单生成".equals(text(wait, R.id.tv_order_state)));
        // Unlike the newer detail screen, region and address are joined here with no separator.
        assertEquals("北京市朝阳区示例路1号", text(wait, R.id.tv_address_detail));
        assertEquals("B001", text(wait, R.id.tv_bill_no));
        // The total_price "25.00" is shown as 25, followed by the fixed free-shipping note.
        assertEquals("25   (满150包邮)", text(wait, R.id.tv_total_price));
        assertEquals(1, ((ListView) wait.findViewById(R.id.lv_wait_pay_list)).getAdapter().getCount());
        click(wait, R.id.tv_logistic_state_);
        Intent tracking = started(wait);
        assertEquals(PurchaseLogisticsActivity.class.getName(), tracking.getComponent().getClassName());
        assertEquals("P1", tracking.getStringExtra("orderid"));

        // The track query now returns one event, so the same screen that stayed empty in the test
        // above builds an adapter with one row.
        backend.put(ApiUrls.JD_TRACK_QUERY, map("orderTrack", Arrays.asList(
                map("content", "已签收", "msgTime", "2030-04-03 10:20", "operator", "快递员"))));
        PurchaseLogisticsActivity logistics = Robolectric.buildActivity(PurchaseLogisticsActivity.class, tracking).setup().get();
        ListView events = logistics.findViewById(R.id.lv_concern_list);
        waitFor(() -> events.getAdapter() != null && events.getAdapter().getCount() == 1);
        assertEquals("快递员", ((TextView) events.getAdapter().getView(0, null, events).findViewById(R.id.tv_operator)).getText().toString());
    }
}
