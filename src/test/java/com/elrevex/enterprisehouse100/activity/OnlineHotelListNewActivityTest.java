/*
 * Checks the hotel order list, its detail and the order history against a local Backend that
 * HotelTestSupport starts before each test. Each test queues orders on the backend at the page
 * address or the history index, then builds the screen with Robolectric. Because the requests are
 * answered off the main thread, the test polls with waitFor until the list adapter has its rows.
 * Rows are then built straight from the adapter and read by view id. Clicks go through the real
 * listeners, so the started intents and dialogs come from the screens' own code.
 */
package com.elrevex.enterprisehouse100.activity;

import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.text;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bean.OnlineHotel;
import com.elrevex.enterprisehouse100.hotel.HotelTestSupport;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The Botao hotel orders of the orders grid and their detail, and the Botao order history. */
@RunWith(RobolectricTestRunner.class)
public class OnlineHotelListNewActivityTest {
    /**
     * One backend per test: start() replaces it and stop() shuts it, so no queued order leaks into
     * the next test.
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

    @Test
    public void ordersAreListedAndOneOpensWithItsNumbersConverted() throws Exception {
        // Every value in service_order is a string here, including id and total_price, and the
        // list and detail must turn them into numbers. The stay runs from 14:00 on one day to
        // 12:00 two days later, which the row shows as 2 nights for 1 room.
        backend.add(ApiUrls.getBotaoOrdersUrl(1), json("{'no':'B1','can_disable':true,'service_order':{'id':'12','order_number':'B1',"
                + "'user_id':'1','user_name':'张三','hotel_name':'铂涛酒店','check_in_time':'2030-05-01T14:00','check_out_time':'2030-05-03T12:00',"
                + "'people_num':'2','room_unm':'1','total_price':'398.5','status':'已确认','cell':'13800000000','created_at':'2030-04-30'}}"));
        OnlineHotelListNewActivity list = Robolectric.buildActivity(OnlineHotelListNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlineHotelListNewActivity.class)).setup().get();
        ListView listView = list.findViewById(R.id.online_hotel_list_lv_train);

        // The count reaches 1 only after the answer has been parsed and handed to the adapter, so
        // the test polls rather than reading it at once.
        waitFor(() -> listView.getAdapter().getCount() == 1);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("铂涛酒店", text(row, R.id.online_hotel_tv_name));
        assertEquals("住 2 晚 / 1 间", text(row, R.id.online_hotel_tv_pass));
        row.performClick();

        // The row click starts the detail with the order as a Serializable extra, and its numeric
        // fields show the conversion: "12" becomes 12 and "398.5" becomes 398.5.
        Intent next = shadowOf(list).getNextStartedActivity();
        OnlineHotel hotel = (OnlineHotel) next.getSerializableExtra("OnlineHotel");
        assertEquals(12, hotel.id);
        assertEquals(398.5, hotel.total_price, 0);
        OnlineHotelDetailActivity detail = Robolectric.buildActivity(OnlineHotelDetailActivity.class, next).setup().get();
        View screen = detail.getWindow().getDecorView();
        assertEquals("铂涛酒店", text(screen, R.id.online_hotel_tv_name));
        assertEquals("B1", text(screen, R.id.online_hotel_tv_order_no));
        assertEquals("￥398.5", text(screen, R.id.online_hotel_tv_amount));
    }

    @Test
    public void anOrderWithoutACheckOutTimeIsListed() throws Exception {
        // This order has no check_out_time and no id, user or price fields, yet the row must still
        // be built; with no stay length it shows only the room count.
        backend.add(ApiUrls.getBotaoOrdersUrl(1), json("{'no':'B2','service_order':{'hotel_name':'铂涛酒店','check_in_time':'2030-05-01T14:00',"
                + "'room_unm':'1','total_price':'199','status':'已确认'}}"));
        OnlineHotelListNewActivity list = Robolectric.buildActivity(OnlineHotelListNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlineHotelListNewActivity.class)).setup().get();
        ListView listView = list.findViewById(R.id.online_hotel_list_lv_train);

        waitFor(() -> listView.getAdapter().getCount() == 1);
        assertEquals("1 间", text(listView.getAdapter().getView(0, null, listView), R.id.online_hotel_tv_pass));
    }

    @Test
    public void historyWithoutOrdersSaysSoWithoutAnError() throws Exception {
        // Nothing is queued on the backend, so the history finds no orders; it must show its empty
        // text and raise no toast.
        OnlineHotelListHistoryActivity history = Robolectric.buildActivity(OnlineHotelListHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlineHotelListHistoryActivity.class)).setup().get();

        waitFor(() -> "查询不到铂涛订单哦(⊙﹏⊙)".equals(text(history.getWindow().getDecorView(), R.id.online_hotel_list_tv_empty)));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyShowsItsOwnOrdersBesideTheCurrentOnes() throws Exception {
        // The history reads the index endpoint while the current list reads the page address, so
        // the one order at the page address must not appear and the count stays 1. A 14:00
        // check-in three days before a 12:00 check-out, across the end of a 30-day month, gives 3
        // nights.
        backend.put(ApiUrls.BOTAO_ORDERS_INDEX, json("{'result':[{'id':9,'order_number':'BT9','hotel_name':'铂涛旧店','room_unm':1,"
                + "'check_in_time':'2030-06-28T14:00','check_out_time':'2030-07-01T12:00','total_price':200,'status':'已完成','can_disable':true}]}"));
        backend.add(ApiUrls.getBotaoOrdersUrl(1), json("{'no':'B1','service_order':{'hotel_name':'铂涛酒店'}}"));
        OnlineHotelListHistoryActivity history = Robolectric.buildActivity(OnlineHotelListHistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlineHotelListHistoryActivity.class)).setup().get();
        ListView listView = history.findViewById(R.id.online_hotel_list_lv_train);

        waitFor(() -> listView.getAdapter().getCount() == 1);
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("铂涛旧店", text(row, R.id.online_hotel_tv_name));
        assertEquals("已完成", text(row, R.id.online_hotel_tv_status));
        assertEquals("住 3 晚 / 1 间", text(row, R.id.online_hotel_tv_pass));

        // Deleting asks for confirmation first; once the positive button of the latest dialog is
        // pressed, the list empties.
        row.findViewById(R.id.order_iv_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> listView.getAdapter().getCount() == 0);
    }

    @Test
    public void pullingUpAtTheEndAddsTheNextPageOfOrders() throws Exception {
        // The first load must stop at 20 rows, which leaves 5 orders for the pull-up to fetch.
        for (int i = 1; i <= 25; i++) {   // 20 a page
            backend.add(ApiUrls.getBotaoOrdersUrl(1), json("{'no':'B" + i + "','service_order':{'hotel_name':'铂涛酒店" + i + "','room_unm':'1'}}"));
        }
        OnlineHotelListNewActivity list = Robolectric.buildActivity(OnlineHotelListNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnlineHotelListNewActivity.class)).setup().get();
        ListView listView = list.findViewById(R.id.online_hotel_list_lv_train);
        waitFor(() -> listView.getAdapter().getCount() == 20);

        // scrolled to the last row, the list is pulled up
        while (listView.canScrollVertically(1)) {
            // Idling after each scroll lets the list lay out the rows it scrolled to before
            // canScrollVertically is asked again, so the loop ends at the real bottom.
            listView.scrollListBy(1000);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View refresh = list.findViewById(R.id.online_hotel_list_srl_refresh);
        long now = SystemClock.uptimeMillis();
        // Each pair is an action and a y position at x 100: down at 200, moves to 180 and then to
        // 20, and up at 20. That is a drag 180 pixels upward at the list's end, and all events
        // share one timestamp.
        float[][] pull = {{MotionEvent.ACTION_DOWN, 200}, {MotionEvent.ACTION_MOVE, 180}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}};
        for (float[] touch : pull) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) touch[0], 100, touch[1], 0));
        }
        // The next page comes through OkHttp, so when its dispatcher has no running calls the
        // request has finished and the count can be read.
        waitFor(() -> HttpRequests.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        assertEquals(25, listView.getAdapter().getCount());
        // Position 20 is the 21st order, the first one of the second page, so the new rows are
        // appended after the first 20 rather than replacing them.
        assertEquals("铂涛酒店21", text(listView.getAdapter().getView(20, null, listView), R.id.online_hotel_tv_name));
    }
}
