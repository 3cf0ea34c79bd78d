/*
 * Opens the hotel detail for hotel 5 against a backend loaded with HotelTestSupport.HOTEL and
 * checks what the screen shows and sends. open starts and signs in the backend, stores the detail
 * answer under the URL built for id 5, opens the activity with a one-night 上海 stay and waits until
 * both room types are listed. stop shuts the backend after each test. The tests filter rooms, open
 * the order form for a rate, price and submit a three-night stay, and add then remove a favourite,
 * reading what was posted from the backend.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.HOTEL;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.row;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.stay;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.text;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.hotel.HotelTestSupport;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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

/** The hotel detail, opened from the hotel list with the hotel's id. */
@RunWith(RobolectricTestRunner.class)
public class HotelDetailActivityTest {
    private Backend backend;
    private HotelDetailActivity activity;
    private RecyclerView rooms;

    @Before
    public void open() throws Exception {
        backend = HotelTestSupport.startBackend();
        // Stored under the URL that getHotelDetailUrl gives for two empty arguments and id 5.
        backend.put(ApiUrls.getHotelDetailUrl("", "", "5"), json(HOTEL));
        Intent intent = stay(new Intent(RuntimeEnvironment.getApplication(), HotelDetailActivity.class), "上海")
                .putExtra("hotelIds", "5").putExtra("juli", "距您1.2km");
        activity = Robolectric.buildActivity(HotelDetailActivity.class, intent).setup().get();
        rooms = activity.findViewById(R.id.hotel_detail_recycle_room);
        // Two rows means the answer has been bound; every test starts from this state.
        waitFor(() -> rooms.getAdapter().getItemCount() == 2);
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void showsTheHotelAndBreakfastKeepsOnlyRoomsWithBreakfast() throws Exception {
        assertEquals("外滩酒店", text(activity.getWindow().getDecorView(), R.id.hotel_detail_tv_name));
        // The answer's star value of 4 is shown as 四星及高档.
        assertEquals("四星及高档", text(activity.getWindow().getDecorView(), R.id.hotel_detail_tv_star));
        assertEquals("大床房", text(row(rooms, 0), R.id.tv_hotel_room_name));

        ((CheckBox) activity.findViewById(R.id.cb_hotel_detail_zaocan)).setChecked(true);

        // Checking breakfast drops 大床房, whose meal is 无早, and leaves 双床房 with 双早.
        waitFor(() -> rooms.getAdapter().getItemCount() == 1);
        assertEquals("双床房", text(row(rooms, 0), R.id.tv_hotel_room_name));
    }

    @Test
    public void bedChosenInTheFilterDialogKeepsOnlyThoseRooms() throws Exception {
        // onResult is called directly with the bed types the filter dialog would pass; 大床 matches
        // only 大床房's bed_type.
        activity.onResult(new ArrayList<>(Arrays.asList("大床")));

        waitFor(() -> rooms.getAdapter().getItemCount() == 1);
        assertEquals("大床房", text(row(rooms, 0), R.id.tv_hotel_room_name));
    }

    @Test
    public void bookingARoomOpensTheOrderFormWithThatRate() {
        // Clicking the room row expands its products. The row is bound again afterwards because
        // each row call builds a fresh view.
        View room = row(rooms, 1);
        room.findViewById(R.id.hotel_room_rl_item).performClick();
        LinearLayout products = row(rooms, 1).findViewById(R.id.hotel_room_ll_products);
        // One child per product; 双床房 has one product, rate R2.
        assertEquals(1, products.getChildCount());

        products.getChildAt(0).findViewById(R.id.hotel_room_order_btn).performClick();

        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelOrderActivity.class.getName(), order.getComponent().getClassName());
        // The chosen room and its rate are handed to the order form as serializable extras.
        assertEquals("双床房", ((HotelDetailBean.DataBean.RoomsBean) order.getSerializableExtra("cur_rooms")).getRoom_type_name());
        assertEquals("R2", ((HotelDetailBean.DataBean.RoomsBean.ProductsBean) order.getSerializableExtra("ratePlans")).getRate_type_id());
    }

    /** A stay on nights not stored is priced and ordered night by night, each at its product's first plan's price. */
    @Test
    public void aThreeNightStayIsPricedAndOrderedForItsNights() throws Exception {
        // Copies the first activity's intent and replaces the dates with 4 to 7 May, nights that
        // have no plan in HOTEL.
        Intent intent = new Intent(activity.getIntent()).putExtra("start_calendar", new CalendarDate(2030, 5, 4))
                .putExtra("end_calendar", new CalendarDate(2030, 5, 7));
        HotelDetailActivity detail = Robolectric.buildActivity(HotelDetailActivity.class, intent).setup().get();
        RecyclerView offered = detail.findViewById(R.id.hotel_detail_recycle_room);
        waitFor(() -> offered.getAdapter().getItemCount() == 2);
        row(offered, 0).findViewById(R.id.hotel_room_rl_item).performClick();
        ((LinearLayout) row(offered, 0).findViewById(R.id.hotel_room_ll_products)).getChildAt(0).findViewById(R.id.hotel_room_order_btn).performClick();
        HotelOrderActivity form = Robolectric.buildActivity(HotelOrderActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // Three nights at 500, the first plan price of 大床房's product: 3 × 500 = 1500.
        assertEquals("￥1500.0", text(form.getWindow().getDecorView(), R.id.hotel_order_tv_pay));

        // A contact is delivered as the result for request code 100 instead of going through the
        // contact screen.
        form.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("CommonContact",
                new ArrayList<>(Arrays.asList(new CommonContact("张三", "13800000000")))));
        form.findViewById(R.id.hotel_order_tv_submit).performClick();
        // Waits until the backend returns something for the orders URL, which means the submit has
        // arrived.
        waitFor(() -> backend.get(ApiUrls.HOTEL_ORDERS) != null);
        JsonObject order = backend.get(ApiUrls.HOTEL_ORDERS).getAsJsonArray().get(0).getAsJsonObject();
        List<String> nights = new ArrayList<>();
        // One order item per night, each read by its plan_date.
        order.getAsJsonObject("service_order").getAsJsonArray("order_items").forEach(n -> nights.add(n.getAsJsonObject().get("plan_date").getAsString()));
        // The check-out day, 7 May, is not a night of the stay, so three dates are expected.
        assertEquals(Arrays.asList("2030-05-04", "2030-05-05", "2030-05-06"), nights);
    }

    @Test
    public void favouriteIsSavedForTheHotelAndRemovedAgain() throws Exception {
        activity.findViewById(R.id.toolbar_iv_fav).performClick();

        // Waits for exactly one saved collection, and that collection must hold hotel 5.
        waitFor(() -> backend.get(ApiUrls.HOTEL_COLLECTIONS) != null && backend.get(ApiUrls.HOTEL_COLLECTIONS).getAsJsonArray().size() == 1);
        JsonElement saved = backend.get(ApiUrls.HOTEL_COLLECTIONS).getAsJsonArray().get(0);
        assertEquals("5", saved.getAsJsonObject().get("hotel_id").getAsString());

        // Waiting for the add toast before the second click means the add has finished, so the
        // second click finds the hotel already saved.
        waitFor(() -> "添加收藏成功！".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        activity.findViewById(R.id.toolbar_iv_fav).performClick();
        // Removal is complete once the collection list is empty.
        waitFor(() -> backend.get(ApiUrls.HOTEL_COLLECTIONS).getAsJsonArray().size() == 0);
    }
}
