package com.elrevex.enterprisehouse100.flight;

import static com.elrevex.enterprisehouse100.flight.FlightTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bus.BusTesting;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneChangeActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneOrderPayActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.RefundActivity;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneChangeFlightBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoOrderBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoPassenger;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderSegmentBean;
import com.elrevex.enterprisehouse100.flight.labour.LabourOrderActivity;
import com.elrevex.enterprisehouse100.flight.labour.LabourOrderOldActivity;
import com.elrevex.enterprisehouse100.flight.labour.labour.LabourBean;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elrevex.enterprisehouse100.flight.labour.labour.LabourPlaneList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The flight order list (international orders split by state, domestic ones by tab), a domestic
 * order's refund and rebooking buttons, paying an order after a wrong pay code, paying a rebooking,
 * and the old and new manual orders.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightOrderListActivityTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = FlightTestSupport.startSignedIn();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Sets state and out_source_status to the same value, so filtering by either field gives the
     * same split. The single Shanghai–Tokyo segment gives the row its route.
     */
    private static FlightOrderBean order(String no, String status) {
        FlightOrderBean order = new FlightOrderBean();
        order.no = no;
        order.state = status;
        order.out_source_status = status;
        order.amount = "3200.00";
        order.service_order = new FlightOrderBean.ServiceOrder();
        order.service_order.order_type = "1";
        FlightOrderSegmentBean segment = new FlightOrderSegmentBean();
        segment.org_city_name = "上海";
        segment.dst_city_name = "东京";
        segment.org_time = "2024-05-01T08:30:00.000";
        segment.dst_time = "2024-05-01T12:30:00.000";
        order.service_order.international_flight_segments = new ArrayList<>();
        order.service_order.international_flight_segments.add(segment);
        return order;
    }

    @Test
    public void internationalOrdersAreListedAndSplitByState() throws Exception {
        backend.add(ApiUrls.INTL_ORDERS_INDEX, order("I1", "待支付"));
        backend.add(ApiUrls.INTL_ORDERS_INDEX, order("I2", "出票完成"));
        // orderType 1 selects the international list rather than the domestic default.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightOrderListActivity.class).putExtra("orderType", 1);
        ActivityController<FlightOrderListActivity> controller = Robolectric.buildActivity(FlightOrderListActivity.class, intent).setup();
        final RecyclerView list = controller.get().findViewById(R.id.list_view);

        waitUntil(() -> list.getAdapter().getItemCount() == 2);

        TabLayout tabs = controller.get().findViewById(R.id.tab_layout);
        // Tab 2 narrows the two orders down to one, based on their differing states.
        tabs.getTabAt(2).select();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void oldAndNewManualOrdersShowTheirOwnTrips() throws Exception {
        LabourBean order = new LabourBean();
        order.order_no = "L1";
        order.departure = "北京";
        order.destination = "成都";
        // Old manual orders come from the index endpoint, and new ones from the paged URL (page 1,
        // 20 per page). Each screen reads only its own source.
        backend.add(ApiUrls.ARTIFICAL_ORDERS_INDEX, order);
        LabourPlaneList plane = new LabourPlaneList();
        plane.no = "L2";
        plane.service_order = new LabourPlaneList.ServiceOrder();
        plane.service_order.dpt_station = "上海";
        plane.service_order.arr_station = "深圳";
        backend.add(ApiUrls.getNewArtificalOrdersUrl(1, 20), plane);
        LabourOrderOldActivity activity = Robolectric.buildActivity(LabourOrderOldActivity.class).setup().get();
        final ListView list = activity.findViewById(R.id.labour_lv);

        waitUntil(() -> list.getAdapter().getCount() == 1);

        // The old list shows the LabourBean departure and destination, while the new list reads
        // the service order's stations.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("北京", ((TextView) row.findViewById(R.id.plane_order_list_from_city)).getText().toString());
        assertEquals("成都", ((TextView) row.findViewById(R.id.plane_order_list_back_city)).getText().toString());

        LabourOrderActivity current = Robolectric.buildActivity(LabourOrderActivity.class).setup().get();
        final ListView planes = current.findViewById(R.id.labour_lv);
        waitUntil(() -> planes.getAdapter().getCount() == 1);
        row = planes.getAdapter().getView(0, null, planes);
        assertEquals("上海", ((TextView) row.findViewById(R.id.plane_order_list_from_city)).getText().toString());
        assertEquals("深圳", ((TextView) row.findViewById(R.id.plane_order_list_back_city)).getText().toString());
    }

    /**
     * Sets amount and total_amount to "1000" and the discounts to "0", so the pay screen shows ￥
     * 1000. The state goes on both the order and its service order.
     */
    private static PlaneInfoBean domestic(String no, String status) {
        PlaneInfoBean order = new PlaneInfoBean();
        order.no = no;
        order.out_source_status = status;
        order.amount = order.total_amount = "1000";
        order.strategy_amount = order.coupon_amount = "0";
        order.pay_type = "Business";
        order.service_order = new PlaneInfoOrderBean();
        order.service_order.state = status;
        order.service_order.order_type = "单程";
        order.service_order.cabin_type = "Y";
        PlaneInfoPassenger passenger = new PlaneInfoPassenger();
        passenger.name = "张三";
        order.service_order.flight_order_passengers = new ArrayList<>(Collections.singletonList(passenger));
        return order;
    }

    @Test
    public void domesticTabsListTheUnpaidOrdersOrTheRefundedAndChangedOnes() throws Exception {
        backend.add(ApiUrls.FLIGHT_ORDER, domestic("F1", "待支付"));
        backend.add(ApiUrls.FLIGHT_ORDER, domestic("F2", "出票完成"));
        backend.add(ApiUrls.FLIGHT_ORDER, domestic("F3", "退票中"));
        backend.add(ApiUrls.FLIGHT_ORDER, domestic("F4", "出票完成"));
        // C1 is a rebooking of F4, linked through change_order.orderNo, which is how the tabs
        // relate the two orders.
        backend.add(ApiUrls.FLIGHT_ORDER, domestic("C1", "改签待支付")).add("change_order", JsonParser.parseString("{\"orderNo\":\"F4\"}"));
        FlightOrderListActivity screen = Robolectric.buildActivity(FlightOrderListActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.list_view);
        // With no tab chosen, all five orders are listed.
        waitUntil(() -> list.getAdapter().getItemCount() == 5);

        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(2).select();
        // Tab 2 keeps only the plain 待支付 order; the rebooking's 改签待支付 does not count as unpaid.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("待支付", BusTesting.text(BusTesting.item(screen, R.id.list_view, 0), R.id.single_status));
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(3).select();
        // Tab 3 holds three of the five orders, which the test name describes as the refunded and
        // rebooked ones.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aTicketedDomesticOrderOffersRefundAndRebooking() throws Exception {
        backend.add(ApiUrls.FLIGHT_ORDER, domestic("F1", "出票完成"));
        // The refund button's request must succeed before RefundActivity is started, hence the
        // empty stub and the wait below.
        backend.put(ApiUrls.APPLY_REFUND, new JsonObject());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneOrderPayActivity.class).putExtra("order_no", "F1");
        PlaneOrderPayActivity pay = Robolectric.buildActivity(PlaneOrderPayActivity.class, intent).setup().get();
        waitUntil(() -> "￥ 1000".equals(((TextView) pay.findViewById(R.id.total_price)).getText().toString()));

        assertEquals(View.VISIBLE, pay.findViewById(R.id.refund).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.endorse).getVisibility());
        pay.findViewById(R.id.endorse).performClick();
        Intent change = shadowOf(pay).getNextStartedActivity();
        assertEquals(PlaneChangeActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("F1", ((PlaneInfoBean) change.getSerializableExtra("orderData")).no);
        pay.findViewById(R.id.refund).performClick();
        // The refund screen starts only after the asynchronous request returns.
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent refund = shadowOf(pay).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals("F1", refund.getStringExtra("order_no"));
    }

    @Test
    public void offlineThePayScreenShowsItsRetryWhichLoadsTheOrderOnceOnline() throws Exception {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = manager.getActiveNetworkInfo();
        // No active network and no backend, so loading the order fails and shows a toast and the
        // error view.
        shadowOf(manager).setActiveNetworkInfo(null);
        backend.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneOrderPayActivity.class).putExtra("order_no", "F1");
        PlaneOrderPayActivity pay = Robolectric.buildActivity(PlaneOrderPayActivity.class, intent).setup().get();
        // offline, the request fails
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        ViewGroup error = pay.findViewById(R.id.network_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The retry label is the error view's second child.
        assertEquals("重试", ((TextView) error.getChildAt(1)).getText().toString());

        shadowOf(manager).setActiveNetworkInfo(online);
        // Assigned to the field so that @After stops this new backend.
        backend = FlightTestSupport.startSignedIn();
        backend.add(ApiUrls.FLIGHT_ORDER, domestic("F1", "待支付"));
        pay.findViewById(R.id.try_again).performClick();
        waitUntil(() -> error.getVisibility() == View.GONE);
        assertEquals("待支付", ((TextView) pay.findViewById(R.id.order_status)).getText().toString());
    }

    @Test
    public void aPaymentAfterAWrongPayCodeIsReportedPaid() throws Exception {
        // User 1's stored pay code is what the pay screen checks the entered code against.
        backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
        backend.add(ApiUrls.FLIGHT_ORDER, domestic("F1", "待支付"));
        // The travel-rules stub is keyed by empty arguments, the URL the pay screen requests for
        // this order.
        backend.put(ApiUrls.getTravelRulesAirUrl("", "", ""), JsonParser.parseString("{\"cabin\":[\"Y\"],\"price\":1000,\"discount\":10}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneOrderPayActivity.class).putExtra("order_no", "F1");
        PlaneOrderPayActivity pay = Robolectric.buildActivity(PlaneOrderPayActivity.class, intent).setup().get();
        waitUntil(() -> "待支付".equals(((TextView) pay.findViewById(R.id.order_status)).getText().toString()));

        // The digits are keypad positions; the trailing comments give the code each sequence
        // enters.
        FlightTestSupport.payWithCompanyAccount(pay, R.id.pay, 0, 0, 0, 0, 0, 0);      // 111111
        assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        FlightTestSupport.payWithCompanyAccount(pay, R.id.pay, 0, 1, 2, 3, 4, 5);      // 123456

        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
        // A successful payment stores state "paid" on the order.
        assertEquals("paid", backend.get(ApiUrls.FLIGHT_ORDERS + "F1").getAsJsonObject().get("state").getAsString());
    }

    @Test
    public void aRebookingWithoutParentOrderGoesToPayWithItsChangeIdAndFee() throws Exception {
        JsonObject changeOrder = new Gson().toJsonTree(domestic("C1", "改签待支付")).getAsJsonObject();
        changeOrder.addProperty("id", 9);
        backend.put(ApiUrls.CHANGE_APPLY, changeOrder);
        backend.put(ApiUrls.getTravelRulesAirUrl("", "", ""), JsonParser.parseString("{\"cabin\":[\"Y\"],\"price\":1000,\"discount\":10}"));
        PlaneChangeFlightBean flight = new PlaneChangeFlightBean();
        flight.cabin = "Y";
        // allFee 150.5 times psNum 2 gives the totalAmount of 301 in the pay order string below.
        flight.allFee = 150.5;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneOrderPayActivity.class).putExtra("psId", "1")
                .putExtra("keyword", "").putExtra("cause_id", "1").putExtra("psNum", 2).putExtra("air", flight)
                .putExtra("order_no", "F1").putExtra("cd", CalendarDate.parseDate("2030-05-01")).putExtra("tag", true);
        PlaneOrderPayActivity pay = Robolectric.buildActivity(PlaneOrderPayActivity.class, intent).setup().get();
        // the call text is the first thing the loaded change order fills in
        waitUntil(() -> ((TextView) pay.findViewById(R.id.call_text)).length() > 0);

        assertEquals(View.VISIBLE, pay.findViewById(R.id.pay).getVisibility());
        pay.findViewById(R.id.pay).performClick();
        waitUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult confirm = shadowOf(pay).getNextStartedActivityForResult();
        assertEquals(ConfirmPassActivity.class.getName(), confirm.intent.getComponent().getClassName());
        // Rebooking payments go to ConfirmPassActivity with pay_type 8.
        assertEquals(8, confirm.intent.getIntExtra("pay_type", -1));
        // Built from the order number C1, change_order_id 9 from the stubbed change order,
        // totalAmount 301 (150.5 × 2) and an empty validTime.
        assertEquals("C1&change_pay[change_order_id]=9&change_pay[totalAmount]=301&change_pay[validTime]=",
                confirm.intent.getStringExtra("pay_order"));
    }
}
