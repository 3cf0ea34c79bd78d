/*
 * Robolectric tests that drive the train order list screens against a local Backend, which
 * TrainTesting.start creates before each test and TrainTesting.stop shuts down after it. setUp
 * always seeds TRAIN_ORDERS with an issued order T300 and a grab order T301, and some tests add
 * more orders before building an activity. Each test builds an activity, polls with waitFor until
 * the list reaches the expected row count, then clicks rows or views and checks what was shown or
 * which Intent was started. Two tests overlap requests, one by holding answers in an interceptor
 * and one by typing keywords quickly, to check that only the answer for the latest tab or keyword
 * stays listed.
 */
package com.elrevex.enterprisehouse100.train.activity;

import static com.elrevex.enterprisehouse100.train.TrainTesting.count;
import static com.elrevex.enterprisehouse100.train.TrainTesting.order;
import static com.elrevex.enterprisehouse100.train.TrainTesting.row;
import static com.elrevex.enterprisehouse100.train.TrainTesting.text;
import static com.elrevex.enterprisehouse100.train.TrainTesting.ticket;
import static com.elrevex.enterprisehouse100.train.TrainTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.train.TrainTesting;
import com.elrevex.enterprisehouse100.train.bean.TrainInsurance;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.old.TrainOrderInfo;
import com.elrevex.enterprisehouse100.train.bean.old.TrainOrderInfoResult;
import com.elrevex.enterprisehouse100.train.bean.old.Traintickets;
import com.elrevex.enterprisehouse100.unified.dialog.CancelOrderDialog;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import okhttp3.OkHttpClient;

/** The order lists: the train orders (orders grid, search screen), the grab orders and the history orders. */
@RunWith(RobolectricTestRunner.class)
public class TrainOrderListsTest {
    /**
     * A new backend is made for each test in setUp, so orders added by one test never reach
     * another.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TrainTesting.start();
        // T300 is given a display state and can_disable, so the first row shows 出票成功 and the
        // delete icon that the disusable-order test clicks.
        TrainOrderList normal = order("T300", "issued", 0, ticket(1, "issued", 553.5, "王五"));
        normal.state_name = "出票成功";
        normal.can_disable = true;
        backend.add(ApiUrls.TRAIN_ORDERS, normal);
        // The grab order is turned into a Gson JsonObject so that state_name and a string "grab"
        // property can be added on top of the bean's fields before it is served.
        JsonObject grab = new Gson().toJsonTree(order("T301", "grabing", 2, ticket(2, "grabing", 553.5, "赵六"))).getAsJsonObject();
        grab.addProperty("state_name", "抢票中");
        grab.addProperty("grab", "true");
        backend.add(ApiUrls.TRAIN_ORDERS, grab);
    }

    @After
    public void tearDown() {
        TrainTesting.stop(backend);
    }

    @Test
    public void ordersOpenTheirDetailAndAnUnissuedGrabItsGrabDetail() {
        // With these two extra orders the default tab lists four rows, and the 待使用 tab later
        // filters them down to two.
        backend.add(ApiUrls.TRAIN_ORDERS, order("T302", "expired", 0, ticket(3, "seat_succeed", 553.5, "王五")));
        backend.add(ApiUrls.TRAIN_ORDERS, order("T303", "all_refund", 0, ticket(4, "refunded", 553.5, "王五")));
        Activity screen = Robolectric.buildActivity(TrainOrderListActivity.class).setup().get();
        waitFor(() -> count(screen, R.id.order_list_lv_train) == 4);
        assertEquals("北京南-上海虹桥(G101)", text(row(screen, R.id.order_list_lv_train, 0), R.id.train_order_list_tv_train_name));
        assertEquals("出票成功", text(row(screen, R.id.order_list_lv_train, 0), R.id.train_order_list_tv_status));

        // Row 0 holds T300 and opens TrainOrderDetailNewActivity, while row 1 holds the grab order
        // T301 and opens TrainRobDetailActivity instead, each with its number under "order_no".
        row(screen, R.id.order_list_lv_train, 0).performClick();
        // getNextStartedActivity takes the intent off the queue, so the call after the second
        // click sees the second intent and not this one.
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainOrderDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("T300", detail.getStringExtra("order_no"));
        row(screen, R.id.order_list_lv_train, 1).performClick();
        Intent grab = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainRobDetailActivity.class.getName(), grab.getComponent().getClassName());
        assertEquals("T301", grab.getStringExtra("order_no"));

        // 待使用 leaves out the expired and the refunded order
        screen.findViewById(R.id.order_list_tv_wait).performClick();
        waitFor(() -> count(screen, R.id.order_list_lv_train) == 2);
    }

    @Test
    public void aTabTappedDuringTheFirstLoadListsOnlyItsOwnOrders() {
        backend.add(ApiUrls.TRAIN_ORDERS, order("T302", "expired", 0, ticket(3, "seat_succeed", 553.5, "王五")));
        backend.add(ApiUrls.TRAIN_ORDERS, order("T303", "all_refund", 0, ticket(4, "refunded", 553.5, "王五")));
        // the server holds its answers until the tab is tapped, so the first load is still running then
        CompletableFuture<Void> tapped = new CompletableFuture<>();
        // The original client is kept so the finally block can put it back; the interceptor added
        // to the copy makes every request wait in tapped.join() until the future completes.
        OkHttpClient client = HttpRequests.getInstance().getClient();
        HttpRequests.getInstance().setOkHttpClient(client.newBuilder().addInterceptor(chain -> {
            tapped.join();
            return chain.proceed(chain.request());
        }).build());
        try {
            Activity screen = Robolectric.buildActivity(TrainOrderListActivity.class).setup().get();
            // The tab is clicked while the first load's request is still held, so two requests are
            // pending when both are released.
            screen.findViewById(R.id.order_list_tv_wait).performClick();
            tapped.complete(null);
            // newBuilder shares the original client's dispatcher, so its running count also covers
            // the held calls; idling the main looper afterwards delivers any late answer before
            // the count is checked.
            waitFor(() -> client.dispatcher().runningCallsCount() == 0 && count(screen, R.id.order_list_lv_train) > 0);
            shadowOf(Looper.getMainLooper()).idle();
            // 待使用 leaves out the expired and the refunded order that the 全部 answer holds
            assertEquals(2, count(screen, R.id.order_list_lv_train));
        } finally {
            tapped.complete(null);
            HttpRequests.getInstance().setOkHttpClient(client);
        }
    }

    @Test
    public void aDisusableOrderOffersItsActionsAndTheTipLeadsToTheHistory() {
        // Only the two orders from setUp are served here, so the list settles at two rows.
        Activity screen = Robolectric.buildActivity(TrainOrderListActivity.class).setup().get();
        waitFor(() -> count(screen, R.id.order_list_lv_train) == 2);
        View first = row(screen, R.id.order_list_lv_train, 0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.train_order_list_iv_delete).getVisibility());
        first.findViewById(R.id.train_order_list_iv_delete).performClick();
        // The delete icon, shown for the order with can_disable set, opens a CancelOrderDialog.
        assertEquals(CancelOrderDialog.class, ShadowDialog.getLatestDialog().getClass());

        // Tapping the top tip opens the history list TrainOldOrderListActivity.
        screen.findViewById(R.id.order_list_ll_top_tip).performClick();
        assertEquals(TrainOldOrderListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.order_list_tv_tip_know).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.order_list_ll_top_tip).getVisibility());
        // The read falls back to true, so a false result shows that dismissing the tip wrote
        // TrainHistoryTip into the EnterPrise_first_start preferences.
        assertFalse(PreferenceStore.getBooleanPreference(screen, "EnterPrise_first_start", "TrainHistoryTip", true));
    }

    @Test
    public void aKeywordSearchListsTheOrdersHoldingIt() throws Exception {
        Activity screen = Robolectric.buildActivity(TrainOrderListSearchActivity.class).setup().get();
        // a second keyword typed while the first one's answer is on its way lists only its own orders
        ((EditText) screen.findViewById(R.id.toolbar_tv_search)).setText("王五");
        // A real-time pause of 250 ms gives the first keyword's request time to go out before the
        // second keyword replaces it.
        Thread.sleep(250);
        ((EditText) screen.findViewById(R.id.toolbar_tv_search)).setText("赵六");
        // The wait ends only once no call is running and rows are shown; idling the looper then
        // applies any late answer to the first keyword before the count is checked.
        waitFor(() -> HttpRequests.getInstance().getClient().dispatcher().runningCallsCount() == 0
                && count(screen, R.id.order_list_lv_train) > 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(screen, R.id.order_list_lv_train));
        // The single row must be T301, the order whose ticket holds the second keyword, not an
        // order found by the first keyword.
        assertEquals("T301", ((TrainOrderList) ((ListView) screen.findViewById(R.id.order_list_lv_train)).getAdapter().getItem(0)).no);
        assertEquals(View.GONE, screen.findViewById(R.id.order_list_tv_empty).getVisibility());
        // Clearing the search empties the list and shows the empty notice in place of the rows.
        screen.findViewById(R.id.toolbar_iv_clear).performClick();
        assertEquals(0, count(screen, R.id.order_list_lv_train));
        assertEquals("查询不到订单哦(⊙﹏⊙)", text(screen, R.id.order_list_tv_empty));

        // the last keystroke of quick typing is searched too
        ((EditText) screen.findViewById(R.id.toolbar_tv_search)).setText("T30");
        ((EditText) screen.findViewById(R.id.toolbar_tv_search)).setText("T300");
        // Both numbers hold "T30", so an answer for the first text would list two rows; a single
        // row reading T300 can only come from the last keystroke.
        waitFor(() -> count(screen, R.id.order_list_lv_train) == 1
                && "T300".equals(((TrainOrderList) ((ListView) screen.findViewById(R.id.order_list_lv_train)).getAdapter().getItem(0)).no));
    }

    /** A search that fills a page of twenty orders loads the next page when the list is pulled up at its end. */
    @Test
    public void aFullPageOfFoundOrdersLoadsTheNextWhenPulledUp() {
        // Twenty-two orders K400 to K421 share the passenger name searched below, while the two
        // setUp orders do not, so the first page shows 20 rows and the next page adds the last 2.
        for (int i = 0; i < 22; i++) {
            backend.add(ApiUrls.TRAIN_ORDERS, order("K" + (400 + i), "issued", 0, ticket(10 + i, "issued", 100, "孙八")));
        }
        Activity screen = Robolectric.buildActivity(TrainOrderListSearchActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.toolbar_tv_search)).setText("孙八");
        waitFor(() -> count(screen, R.id.order_list_lv_train) == 20);
        ListView found = screen.findViewById(R.id.order_list_lv_train);
        // Selecting row 19 and letting the looper run for 100 ms puts the list at its end, so the
        // drag below counts as a pull-up.
        found.setSelection(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long now = SystemClock.uptimeMillis();
        // Each pair is an action and a y value: down at 200, move to 20 and up at 20, a 180-pixel
        // upward drag at x 100 sent to the refresh layout.
        for (float[] touch : new float[][]{{MotionEvent.ACTION_DOWN, 200}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}}) {
            // MotionEvent.obtain takes down time, event time, action, x, y and meta state, and the
            // float action is cast back to int.
            screen.findViewById(R.id.order_list_srl_refresh).dispatchTouchEvent(MotionEvent.obtain(now, now, (int) touch[0], 100, touch[1], 0));
        }
        waitFor(() -> count(screen, R.id.order_list_lv_train) == 22);
    }

    @Test
    public void theGrabListShowsOnlyGrabOrders() {
        // a second grab placed after a page of plain orders is listed too
        for (int i = 0; i < 20; i++) {
            // T310 to T329 add twenty plain orders after T300 and T301, so the second grab order
            // T330 becomes the 23rd order and falls outside the first page of twenty.
            backend.add(ApiUrls.TRAIN_ORDERS, order("T" + (310 + i), "issued", 0, ticket(10 + i, "issued", 553.5, "王五")));
        }
        backend.add(ApiUrls.TRAIN_ORDERS, order("T330", "grabing", 2, ticket(30, "grabing", 553.5, "赵六")));
        Activity screen = Robolectric.buildActivity(TrainRobListActivity.class).setup().get();
        waitFor(() -> count(screen, R.id.order_list_lv_train) == 2);
        View grab = row(screen, R.id.order_list_lv_train, 0);
        assertEquals("抢票中", text(grab, R.id.train_rob_list_tv_state_name));
        // The grab row joins the two station names with a long dash, unlike the "-" and train code
        // shown in the main list.
        assertEquals("北京南——上海虹桥", text(grab, R.id.train_rob_list_tv_station));
        grab.performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainRobDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("T301", detail.getStringExtra("order_no"));
    }

    @Test
    public void aHistoryOrderOpensItsDetail() {
        // The history bean is filled by hand and served both as a list entry and, through
        // TrainOrderInfoResult, as the detail of order H1 together with an insurance of 20.
        TrainOrderInfo old = new TrainOrderInfo();
        old.order_no = "H1";
        old.from_station = "北京";
        old.to_station = "上海";
        old.train_no = "G1";
        old.price = "553.5";
        old.state = "paid";
        old.out_order_state_code = "F";
        old.out_order_state_code_text = "出票成功";
        old.departure_time = "2026-12-20 08:00:00";
        old.arrival_time = "2026-12-20 13:00:00";
        old.created_at = "2026-12-01 10:00:00";
        Traintickets ticket = new Traintickets();
        ticket.passenger_name = "王五";
        ticket.ticket_price = "553.5";
        ticket.ticket_state_code = "F";
        ticket.seat_no = "05车,12F";
        old.traintickets = Arrays.asList(ticket);
        backend.add(ApiUrls.ORDER_LIST_ORDERS_PLACEHOLDER, old);
        TrainOrderInfoResult result = new TrainOrderInfoResult();
        result.order = old;
        result.insurance = new TrainInsurance();
        result.insurance.insure_name = "意外险";
        result.insurance.insure_unit_price = "20";
        // The detail answer is stored with put under HUOCHE_ORDER_DETAIL followed by the order
        // number, the path opened for H1.
        backend.put(ApiUrls.HUOCHE_ORDER_DETAIL + "H1", result);

        Activity list = Robolectric.buildActivity(TrainOldOrderListActivity.class).setup().get();
        waitFor(() -> count(list, R.id.order_list_lv_train) == 1);
        row(list, R.id.order_list_lv_train, 0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("H1", open.getStringExtra("order_no"));
        // The extra read falls back to true, so false shows the list sent isChange as false.
        assertFalse(open.getBooleanExtra("isChange", true));

        // The detail screen is built from the intent the list started, so it reads the same
        // order_no.
        Activity detail = Robolectric.buildActivity(TrainOldOrderDetailActivity.class, open).setup().get();
        waitFor(() -> "H1".equals(text(detail, R.id.train_order_detail_tv_order_no)));
        assertEquals("¥ 553.5", text(detail, R.id.train_order_detail_tv_order_amount));
        assertEquals("已支付", text(detail, R.id.train_order_detail_tv_pay_status));
        assertEquals("G1", text(detail, R.id.train_detail_train_code));

        detail.findViewById(R.id.train_order_detail_iv_order_amount_tip).performClick();
        // The amount tip starts TrainPayTipActivity, which is built from that started intent to
        // check the ticket, insurance and total lines.
        Activity prices = Robolectric.buildActivity(TrainPayTipActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("¥ 553.5", text(prices, R.id.train_pay_tip_tv_ticket_price));
        assertEquals("¥ 20", text(prices, R.id.train_pay_tip_tv_insurance_price));
        assertEquals("¥ 553.5", text(prices, R.id.train_pay_tip_tv_total_price));
    }
}
