/*
 * Tests the hotel order detail screen against a fake backend, started before and stopped after
 * each test. open() stores one order, H100, with a given state and extra fields. It opens the
 * detail with only the order number and approve_flow_order_id -1, then waits for H100 to be shown.
 * Tests then change the stored order, user or organization records, act on the screen, and check
 * its text, the intents it starts or the stored order's state.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import static com.elrevex.enterprisehouse100.flight.FlightTestSupport.payWithCompanyAccount;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.cancelWithReason;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.stay;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.text;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.hotel.HotelTestSupport;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.elrevex.enterprisehouse100.unified.reimburse.ReimBurseActivity;
import com.elrevex.enterprisehouse100.unified.reimburse.Reimburse;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The order detail, opened as the order form opens it after booking. */
@RunWith(RobolectricTestRunner.class)
public class HotelOrderInfoActivityTest {
    /**
     * Created anew by start() before each test and stopped by stop() after it.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = HotelTestSupport.startBackend();
    }

    @After
    public void stop() {
        backend.stop();
    }

    private HotelOrderInfoActivity open(String state) throws Exception {
        return open(state, "");
    }

    private HotelOrderInfoActivity open(String state, String fields) throws Exception {
        // fields is pasted right after the opening brace, so it must be empty or end with a comma.
        // The order is one night, 2030-05-01 to 05-02, with one room at 500, timely and allowed to
        // cancel.
        backend.add(ApiUrls.HOTEL_ORDERS, json("{" + fields + "'no':'H100','state':'" + state + "','state_name':'订单状态','created_at':'2030-04-30 10:00',"
                + "'amount':'500','total_amount':'500','refunds':[],'cash_coupons':[],'service_order':{'hotel_id':5,'hotel_name':'外滩酒店',"
                + "'arrival_date':'2030-05-01','departure_date':'2030-05-02','customer_nums':1,'room_nums':1,'timely':true,"
                + "'customers':[{'name':'张三'}],'order_items':[{'plan_date':'2030-05-01','price':'500'}],'companions':[],"
                + "'hotel':{'id':5,'name':'外滩酒店','phone':'021-1','address':'中山东一路1号','city':'上海','latitude':'31.24','longitude':'121.49'},"
                + "'order_room':{'room_type_name':'大床房','meal':'无早','bed_type':'大床'},'cancel_policy':{'allowed':true}}}"));
        // stay() is given the city 上海. The intent carries only the order number, not the order
        // itself.
        Intent intent = stay(new Intent(RuntimeEnvironment.getApplication(), HotelOrderInfoActivity.class), "上海")
                .putExtra("order_no", "H100").putExtra("approve_flow_order_id", -1);
        HotelOrderInfoActivity activity = Robolectric.buildActivity(HotelOrderInfoActivity.class, intent).setup().get();
        View screen = activity.getWindow().getDecorView();
        waitFor(() -> text(screen, R.id.hotel_order_info_tv_order_no).equals("H100"));
        return activity;
    }

    @Test
    public void showsTheOrderAndCancelsItWithTheReason() throws Exception {
        HotelOrderInfoActivity activity = open("wait_confirm");
        View screen = activity.getWindow().getDecorView();
        assertEquals("外滩酒店", text(screen, R.id.hotel_order_detail_hotel_name));
        // One night between the arrival and departure dates is shown as 共1晚.
        assertEquals("05月01日 - 05月02日 | 共1晚", text(screen, R.id.hotel_order_detail_hotel_info));
        assertEquals("张三", text(screen, R.id.order_check_in_person));

        cancelWithReason(activity, "行程有变");

        // The cancellation is checked on the stored order: its state at HOTEL_ORDER_DETAIL + H100
        // must become canceled.
        waitFor(() -> "canceled".equals(backend.get(ApiUrls.HOTEL_ORDER_DETAIL + "H100").getAsJsonObject().get("state").getAsString()));
    }

    @Test
    public void aCompletedUnreimbursedOrderOffersToClaimIt() throws Exception {
        // can_reimburse true and 未报销 on a completed order make the claim button visible, labelled
        // 申请报销.
        HotelOrderInfoActivity activity = open("completed", "'can_reimburse':true,'reimburse_state':'未报销',");
        Button claim = activity.findViewById(R.id.btn_hotel_order_refound);
        assertEquals(View.VISIBLE, claim.getVisibility());
        assertEquals("申请报销", claim.getText().toString());

        claim.performClick();
        Intent reimburse = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReimBurseActivity.class.getName(), reimburse.getComponent().getClassName());
        // The claim intent carries a Reimburse bean under Reimburse, holding the order number.
        assertEquals("H100", ((Reimburse) reimburse.getSerializableExtra("Reimburse")).no);

        // applied for, the reopened order shows the claim under way
        backend.add(ApiUrls.REIMBURSE, json("{'no':'H100','reimburse_state':'未报销'}"));
        Activity apply = Robolectric.buildActivity(ReimBurseActivity.class, reimburse).setup().get();
        // The reimburse screen is built from the captured intent, and its status must show 未报销
        // before committing.
        waitFor(() -> "未报销".equals(text(apply.getWindow().getDecorView(), R.id.dialog_reimburse_tv_status)));
        apply.findViewById(R.id.dialog_reimburse_tv_commit).performClick();
        waitFor(apply::isFinishing);
        // Reopening with the original intent reloads the order, whose button must then read 报销中.
        HotelOrderInfoActivity reopened = Robolectric.buildActivity(HotelOrderInfoActivity.class, activity.getIntent()).setup().get();
        waitFor(() -> "报销中".equals(((Button) reopened.findViewById(R.id.btn_hotel_order_refound)).getText().toString()));
    }

    @Test
    public void payingAnUnpaidOrderAboveThePasswordFreeLimitAsksForTheCompanyPassword() throws Exception {
        // The user gets a pay_code, and small payments are switched on.
        backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
        backend.get("api/users/1").getAsJsonObject().addProperty("small_payment", true);   // up to the seeded 200; the order is 500
        HotelOrderInfoActivity activity = open("wait_pay");

        activity.findViewById(R.id.hotel_order_info_tv_pay).performClick();
        ListView payTypes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv_id_type);
        payTypes.getAdapter().getView(0, null, payTypes).performClick();   // 企业支付

        // peekNextStartedActivity checks without consuming the intent; getNextStartedActivity then
        // takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmPassActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("H100", pay.getStringExtra("pay_order"));
        // The intent must name H100, carry pay_type 6 and hold no pay_code extra.
        assertEquals(6, pay.getIntExtra("pay_type", 0));
        assertFalse(pay.hasExtra("pay_code"));
    }

    @Test
    public void aRequestToConfirmOrderPaidByTheCompanyAndCancelledByTheUserShowsItsPayTypeAmountsAndRefund() throws Exception {
        backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
        HotelOrderInfoActivity activity = open("wait_pay");
        // The stored order is changed after the screen has loaded, so the changes show in the
        // screen reopened after payment.
        JsonObject service = backend.get(ApiUrls.HOTEL_ORDER_DETAIL + "H100").getAsJsonObject().getAsJsonObject("service_order");
        service.addProperty("timely", false);   // a room on request, its supplier to confirm
        service.addProperty("penalty", "50");
        payWithCompanyAccount(activity, R.id.hotel_order_info_tv_pay, 0, 1, 2, 3, 4, 5);
        // Rebuilt with the same intent, the detail loads the paid order.
        HotelOrderInfoActivity paid = Robolectric.buildActivity(HotelOrderInfoActivity.class, activity.getIntent()).setup().get();
        View screen = paid.getWindow().getDecorView();
        waitFor(() -> "企业支付".equals(text(screen, R.id.tv_order_pay_type)));

        cancelWithReason(paid, "行程有变");
        // A refund of 450.0 = 500 amount − 50 penalty.
        waitFor(() -> "450.0".equals(text(screen, R.id.tv_order_refoud)));
        assertEquals("退款完成", text(screen, R.id.tv_order_refoud_state));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_order_info_status2).getVisibility());
        assertEquals("收取手续费后的退款将在7-10天内返还", text(screen, R.id.order_detail_pay_time_remain));
    }

    @Test
    public void aCouponListThatFailsLeavesTheUnpaidOrderWithNoCoupon() throws Exception {
        backend.put(ApiUrls.COUPONS_V2, json("{'broken':true}"));    // not the list the screen reads
        HotelOrderInfoActivity activity = open("wait_pay");
        // Waits for a toast, which the screen shows once the coupon list fails.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("无可用福利券", text(activity.getWindow().getDecorView(), R.id.tv_welfare_));
    }

    @Test
    public void anOrderAboveTheCompanysHotelPriceLimitOffersACashCouponForTheDifference() throws Exception {
        backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
        // The organization's hotel limit is 300 against a 500 order, so company payment offers a
        // cash coupon: limit ¥ 300, amount ¥ 200 = 500 − 300.
        backend.get("api/organizations/1").getAsJsonObject().addProperty("hotel_limit_price", 300);
        HotelOrderInfoActivity activity = open("wait_pay");
        activity.findViewById(R.id.hotel_order_info_tv_pay).performClick();
        ListView payTypes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv_id_type);
        payTypes.getAdapter().getView(0, null, payTypes).performClick();   // 企业支付

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CouponDialog);
        View coupon = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("¥ 300", text(coupon, R.id.cash_coupon_tv_limit));
        assertEquals("¥ 200", text(coupon, R.id.cash_coupon_tv_amount));
        // Waits for the more-hotels section to be hidden.
        waitFor(() -> activity.findViewById(R.id.ll_hotel_detail_more).getVisibility() == View.GONE);   // no hotels nearby
    }
}
