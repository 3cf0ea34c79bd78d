/*
 * Drives the hotel order form under Robolectric from booking through payment to cancelling,
 * against a local test backend. The form is opened in open with the hotel, the first room and that
 * room's first rate plan, so every test starts on a filled form. The main test submits with a
 * guest and reads the stored order. It then follows the started intent into the order detail,
 * where a coupon is taken, the order is paid with the company account and finally cancelled. The
 * other test shows that submitting with no guest does nothing.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.HOTEL;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.cancelWithReason;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.stay;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.text;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.flight.FlightTestSupport;
import com.elrevex.enterprisehouse100.hotel.HotelTestSupport;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The order form, opened from the detail with the chosen room and rate. */
@RunWith(RobolectricTestRunner.class)
public class HotelOrderActivityTest {
    private Backend backend;
    private HotelOrderActivity activity;

    @Before
    public void open() throws Exception {
        backend = HotelTestSupport.startBackend();
        // The shared HOTEL JSON is parsed into the bean the detail screen passes on. Its first
        // room and that room's first rate plan serve as the user's choice.
        HotelDetailBean.DataBean hotel = new Gson().fromJson(json(HOTEL), HotelDetailBean.DataBean.class);
        HotelDetailBean.DataBean.RoomsBean room = hotel.getRooms().get(0);
        // stay adds the stay for the given city, and the remaining extras are the ones the order
        // form reads, with an approval-flow id of -1.
        Intent intent = stay(new Intent(RuntimeEnvironment.getApplication(), HotelOrderActivity.class), "上海")
                .putExtra("HotelDetailResult", hotel).putExtra("approve_flow_order_id", -1)
                .putExtra("cur_rooms", room).putExtra("ratePlans", room.getProducts().get(0));
        activity = Robolectric.buildActivity(HotelOrderActivity.class, intent).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void submittedOrderIsStoredAndItsDetailOpens() throws Exception {
        // Seeded under the detail URL for hotel 5, so the order detail opened after booking can
        // load the hotel.
        backend.put(ApiUrls.getHotelDetailUrl("", "", "5"), json(HOTEL));
        View screen = activity.getWindow().getDecorView();
        assertEquals("外滩酒店", text(screen, R.id.hotel_order_tv_hotel_name));
        assertEquals("￥500.0", text(screen, R.id.hotel_order_tv_pay));

        ArrayList<CommonContact> guests = new ArrayList<>();
        guests.add(new CommonContact("张三", "13800000000"));
        // Delivers the guest list as the contact picker's result would, under request code 100
        // with RESULT_OK. The contact field then shows the chosen guest.
        activity.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("CommonContact", guests));
        assertEquals("张三", text(screen, R.id.hotel_order_tv_contact_name));
        activity.findViewById(R.id.hotel_order_tv_submit).performClick();

        // Submitting posts the order asynchronously, so the test waits until the activity records
        // a started activity before reading the stored order.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        JsonObject stored = backend.get(ApiUrls.HOTEL_ORDERS).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("5", stored.get("hotel_id").getAsString());
        assertEquals("张三", stored.get("contact_name").getAsString());
        assertEquals("R1", stored.get("rate_type_id").getAsString());
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelOrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is opened by the stored order's number, so it shows the order just placed.
        assertEquals(stored.get("no").getAsString(), detail.getStringExtra("order_no"));

        // A coupon of 80 keyed to the new order's number, so the detail can take it off the price.
        backend.add(ApiUrls.COUPONS_V2, json("{'id':81,'no':'" + stored.get("no").getAsString() + "','name':'酒店立减券','price':80}"));
        HotelOrderInfoActivity info = Robolectric.buildActivity(HotelOrderInfoActivity.class, detail).setup().get();
        View placed = info.getWindow().getDecorView();
        // The order number showing means the detail has finished loading.
        waitFor(() -> text(placed, R.id.hotel_order_info_tv_order_no).equals(stored.get("no").getAsString()));
        assertEquals("外滩酒店", text(placed, R.id.hotel_order_detail_hotel_name));
        assertEquals("中山东一路1号", text(placed, R.id.hotel_order_info_tv_address));
        waitFor(() -> "420.0".equals(text(placed, R.id.hotel_order_info_tv_amount)));   // 500 less the coupon taken

        // The company pay code is set on the seeded user first. The shared helper then pays
        // through the detail's pay button, and the backend records the order as paid.
        backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
        FlightTestSupport.payWithCompanyAccount(info, R.id.hotel_order_info_tv_pay, 0, 1, 2, 3, 4, 5);
        assertEquals("paid", backend.get(ApiUrls.HOTEL_ORDER_DETAIL + stored.get("no").getAsString()).getAsJsonObject().get("state").getAsString());

        // cancelled, the order reads its coupon, what was paid and that back, no fee being due
        HotelOrderInfoActivity paid = Robolectric.buildActivity(HotelOrderInfoActivity.class, detail).setup().get();
        View cancelled = paid.getWindow().getDecorView();
        // A fresh detail built from the same intent reads the paid order. The test waits for the
        // company pay type to show before cancelling.
        waitFor(() -> "企业支付".equals(text(cancelled, R.id.tv_order_pay_type)));
        cancelWithReason(paid, "行程有变");
        // The refund equals the 420 actually paid (500 less the 80 coupon), since no service
        // charge is taken.
        waitFor(() -> "420.0".equals(text(cancelled, R.id.tv_order_refoud)));
        assertEquals("酒店立减券80", text(cancelled, R.id.tv_coupon_name));
        assertEquals("420.0", text(cancelled, R.id.tv_order_pay_real_price));
        assertEquals("0", text(cancelled, R.id.tv_order_service_charge));
    }

    @Test
    public void noOrderWithoutAGuest() {
        // With no guest picked, submitting must neither open the detail nor post anything, so the
        // backend holds no order list at all.
        activity.findViewById(R.id.hotel_order_tv_submit).performClick();

        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNull(backend.get(ApiUrls.HOTEL_ORDERS));
    }
}
