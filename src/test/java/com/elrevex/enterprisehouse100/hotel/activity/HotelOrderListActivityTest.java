/*
 * Drives the hotel order list, the hotel order history and the group-room order list under
 * Robolectric against a local test backend. Each test seeds orders, builds the screen from a plain
 * intent and waits for the adapter to fill. The adapter counts one more item than there are
 * orders, the list footer. The tests then read a row's fields and tap it to check which activity
 * is started and with which extras.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.text;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.hotel.HotelTestSupport;
import com.elrevex.enterprisehouse100.hotel.bean.TuanFangBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hotel and group-room order lists of the orders grid, and the hotel order history. */
@RunWith(RobolectricTestRunner.class)
public class HotelOrderListActivityTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = HotelTestSupport.startBackend();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void hotelOrdersAreListedAndOpenTheirDetail() throws Exception {
        // Two nightly prices, for a stay of two nights and two rooms.
        backend.add(ApiUrls.HOTEL_ORDERS, json("{'no':'H1','state_name':'待确认','pay_type_name':'企业支付','can_disable':true,"
                + "'service_order':{'hotel_name':'外滩酒店','arrival_date':'2030-05-01','departure_date':'2030-05-03','room_nums':2,"
                + "'order_items':[{'price':'300'},{'price':'320'}]}}"));
        HotelOrderListActivity activity = Robolectric.buildActivity(HotelOrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotelOrderListActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.order_list_lv_train);

        // Two adapter items: the one order row and the list footer.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("外滩酒店", text(row, R.id.hotel_order_list_tv_name));
        assertEquals("2晚 2间", text(row, R.id.hotel_order_list_tv_duration));
        // The amount is the sum of the nightly prices times the rooms: (300 + 320) × 2 = 1240.
        assertEquals("￥1240.0", text(row, R.id.hotel_order_list_tv_amount));

        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelOrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("H1", detail.getStringExtra("order_no"));
    }

    @Test
    public void theHistoryIconOpensTheOrderHistory() {
        HotelOrderListActivity activity = Robolectric.buildActivity(HotelOrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotelOrderListActivity.class)).setup().get();
        // The history icon's id is taken from a separate R class. It must be visible before it is
        // tapped.
        View history = activity.findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_right);
        assertEquals(View.VISIBLE, history.getVisibility());

        history.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelOrderHistoryActivity.class.getName(), next.getComponent().getClassName());
        // Building the history screen from the started intent checks that it opens without
        // failing.
        Robolectric.buildActivity(HotelOrderHistoryActivity.class, next).setup();
    }

    @Test
    public void historyShowsItsOwnOrdersBesideTheCurrentOnes() throws Exception {
        // The history endpoint returns one older order under result, beside the current order
        // list.
        backend.put(ApiUrls.HOTEL_ORDERS_INDEX, json("{'result':[{'hotel_name':'旧酒店','pay_type':'alipay','price':'450'}]}"));
        backend.add(ApiUrls.HOTEL_ORDERS, json("{'no':'H1','service_order':{'hotel_name':'外滩酒店'}}"));
        HotelOrderHistoryActivity history = Robolectric.buildActivity(HotelOrderHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HotelOrderHistoryActivity.class)).setup().get();
        ListView list = history.findViewById(R.id.order_list_lv_train);

        waitFor(() -> list.getAdapter().getCount() == 2);   // the row and the footer
        View footer = list.getAdapter().getView(1, null, list);
        history.onScroll(list, 0, 2, 2);                   // scrolled to the end: the next page is empty
        waitFor(() -> footer.findViewById(R.id.footer_pb_progress).getVisibility() == View.GONE);
        // The empty next page adds no row, so the count stays at the row and the footer.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("旧酒店", text(row, R.id.hotel_order_list_tv_name));
        // The stored pay type is shown under the 个人支付 label, and the price as given, without a
        // currency sign or decimals.
        assertEquals("个人支付", text(row, R.id.hotel_order_list_tv_pay_type));
        assertEquals("450", text(row, R.id.hotel_order_list_tv_amount));
    }

    @Test
    public void groupRoomOrdersAreListedAndShowTheirDetail() throws Exception {
        // A group-room order of three rooms for two days.
        backend.add(ApiUrls.SIKES_ORDERS_PAGE, json("{'no':'T1','state':'待付款','total_amount':'800','can_disable':false,"
                + "'service_order':{'order_no':'T1','hotel_name':'团房酒店','address':'外滩1号','room_nums':3,'days':2,"
                + "'arrival_date':'2030-05-01','departure_date':'2030-05-03','contact_name':'张三','contact_mobile':'13800000000'}}"));
        TuanFangOrderListActivity activity = Robolectric.buildActivity(TuanFangOrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TuanFangOrderListActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.order_list_lv_train);

        // Two adapter items: the order row and the list footer.
        waitFor(() -> list.getAdapter().getCount() == 2);
        ListAdapter adapter = list.getAdapter();
        adapter.getView(0, null, list).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(TuanFangOrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        // The detail receives the whole order bean, not just its number.
        assertEquals("T1", ((TuanFangBean.DataBean) detail.getSerializableExtra("dataBean")).getNo());

        TuanFangOrderInfoActivity info = Robolectric.buildActivity(TuanFangOrderInfoActivity.class, detail).setup().get();
        assertEquals("团房酒店", text(info.getWindow().getDecorView(), R.id.tuanfang_hotel_name));
        // The room count comes from room_nums with the 间 suffix.
        assertEquals("3间", text(info.getWindow().getDecorView(), R.id.tuanfang_rooms));
    }
}
