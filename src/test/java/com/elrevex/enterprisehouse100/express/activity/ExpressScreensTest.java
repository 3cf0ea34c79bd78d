/*
 * Runs each express screen through Robolectric against a Backend that ServerTesting starts fresh
 * for every test. Tests seed the backend or make their own records, open a screen with the extras
 * the app passes, and drive it through real clicks, dialogs, popup menus and activity results.
 * They then check the views and what the backend has stored. Screens load their data
 * asynchronously, so every check on loaded content waits with waitFor first. The static helpers
 * let one screen's result feed the next without running the screen in between: parsing literals,
 * opening activities, binding list rows, and answering the address book and region dialog.
 */
package com.elrevex.enterprisehouse100.express.activity;

import static com.elrevex.enterprisehouse100.unified.ServerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.express.bean.ExpressAddressBean;
import com.elrevex.enterprisehouse100.express.bean.LogisticsInfoBean;
import com.elrevex.enterprisehouse100.express.wight.DeliverTypeDialog;
import com.elrevex.enterprisehouse100.express.wight.MyRadioGroup;
import com.elrevex.enterprisehouse100.jd.jd_address.Address;
import com.elrevex.enterprisehouse100.unified.ServerTesting;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

import java.util.Arrays;

/** The express screens, each started the way the app starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExpressScreensTest {
    /**
     * Address-book entry numbered A1, used as the sender; fully_address is province, city, county
     * and street run together, the form the booking and the book display.
     */
    private static final String ADDRESS_1 = "{'no':'A1','province':'北京','city':'北京','county':'朝阳区','address':'建国路1号',"
            + "'company_name':'示例科技','contacts':'张三','contact_mobile':'13800000000','fully_address':'北京北京朝阳区建国路1号'}";
    /**
     * Entry A2, used as the receiver; the address book must hide it when it is already the receive
     * side.
     */
    private static final String ADDRESS_2 = "{'no':'A2','province':'上海','city':'上海','county':'浦东新区','address':'世纪大道1号',"
            + "'company_name':'示例科技','contacts':'李四','contact_mobile':'13900000000','fully_address':'上海上海浦东新区世纪大道1号'}";
    /**
     * Created in start and stopped in stop, so orders and addresses written by one test never
     * reach another.
     */
    private Backend backend;

    /**
     * Runs before each test body, so a test seeds the backend after this and before opening a
     * screen, since screens ask for data during setup.
     */
    @Before
    public void start() throws Exception {
        backend = ServerTesting.start();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Swaps every single quote for a double quote before parsing, so JSON can sit in Java strings
     * unescaped; a value holding an apostrophe would be corrupted.
     */
    static JsonElement json(String text) {
        return JsonParser.parseString(text.replace('\'', '"'));
    }

    /**
     * Builds the same bean type the address book hands back under "select_address", so results can
     * be faked with real data.
     */
    static ExpressAddressBean.DataBean address(String text) {
        return new Gson().fromJson(json(text), ExpressAddressBean.DataBean.class);
    }

    /**
     * Fails with ClassCastException if the id is not a TextView and NullPointerException if the
     * root lacks the id.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass changes the caller's intent in place; setup runs create, start and resume, so
        // onCreate and the first loads see the extras.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Binds the row at the position as the list would show it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView list, int position) {
        // Works on the adapter alone, so no measure or layout of the list is needed before reading
        // a row.
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder each call, not one attached to the list; views of earlier calls are not
        // updated afterwards.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /**
     * Acts out the address-book round trip: checks the booking asked the book for this side, then
     * answers as a tap in the book would.
     */
    static void pickAddress(ExpressActivity page, int id, String side, String address) {
        page.findViewById(id).performClick();
        ShadowActivity.IntentForResult book = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ExpressAddressActivity.class.getName(), book.intent.getComponent().getClassName());
        assertEquals(side, book.intent.getStringExtra("sendOrReceive"));
        // Answering with the recorded intent lets the shadow match the request code the page used.
        shadowOf(page).receiveResult(book.intent, Activity.RESULT_OK, new Intent().putExtra("select_address", address(address)));
    }

    @Test
    public void deliveryIsBookedFromTheApprovalAndOpensItsOrderWhichOnceCancelledIsDeleted() {
        // The approval id 7 must reach the stored order; the calendar range comes in as the
        // approval's period.
        ExpressActivity page = open(ExpressActivity.class, new Intent().putExtra("approve_flow_order_id", 7)
                .putExtra("start_calendar", CalendarDate.parseDate("2030-05-01")).putExtra("end_calendar", CalendarDate.parseDate("2030-05-03")));

        pickAddress(page, R.id.express_tv_send, "send", ADDRESS_1);
        pickAddress(page, R.id.express_tv_receive, "receive", ADDRESS_2);
        // Receive field format: contact, two spaces, mobile, a line break, then fully_address.
        assertEquals("李四  13900000000\n上海上海浦东新区世纪大道1号", text(page.getWindow().getDecorView(), R.id.express_tv_receive));

        page.findViewById(R.id.express_tv_goods).performClick();
        Dialog goods = ShadowDialog.getLatestDialog();
        ((EditText) goods.findViewById(R.id.et_qita)).setText("电子产品");
        ((EditText) goods.findViewById(R.id.et_jianshu)).setText("2");
        goods.findViewById(R.id.toolbar_tv_right).performClick();
        // Typed kind gets the 其他： prefix, then a space and the count; the same prefixed text is
        // later sent as cargo_name.
        assertEquals("其他：电子产品 2", text(page.getWindow().getDecorView(), R.id.express_tv_goods));

        page.findViewById(R.id.express_tv_deliver_type).performClick();
        // Express types are fetched before the dialog shows, so the test waits for it to become
        // the latest dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DeliverTypeDialog);
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.recycle_kuaijianleixing);
        // A RecyclerView creates no child views until measured and laid out, so it is given an
        // exact 1000 by 1000 box before child 0 is tapped.
        types.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        types.layout(0, 0, 1000, 1000);
        types.getChildAt(0).performClick();
        assertEquals("顺丰标快", text(page.getWindow().getDecorView(), R.id.express_tv_deliver_type));

        page.findViewById(R.id.express_tbv_submit).performClick();
        // Submitting posts the order and finishes the booking; the screen it started next is the
        // order detail.
        waitFor(page::isFinishing);
        Intent info = shadowOf(page).getNextStartedActivity();
        assertEquals(ExpressOrderInfoActivity.class.getName(), info.getComponent().getClassName());
        // The single stored order; its number must equal the orderNo the detail was opened with.
        JsonObject order = backend.get(ApiUrls.EXPRESS_ORDERS).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(info.getStringExtra("orderNo"), order.get("no").getAsString());
        assertEquals(7, order.get("approve_flow_order_id").getAsInt());
        JsonObject service = order.getAsJsonObject("service_order");
        assertEquals("其他：电子产品", service.get("cargo_name").getAsString());
        assertEquals(2, service.get("parcel_quantity").getAsInt());
        // The first listed express type is sent as "1".
        assertEquals("1", service.get("express_type").getAsString());
        assertEquals("张三", service.get("sender").getAsString());
        ExpressOrderInfoActivity placed = open(ExpressOrderInfoActivity.class, info);
        // The state text appears only after the detail's own request returns, hence the wait.
        waitFor(() -> "待支付".equals(text(placed.getWindow().getDecorView(), R.id.tv_order_state)));
        assertEquals("￥23.0", text(placed.getWindow().getDecorView(), R.id.tv_order_yuguyunfei));
        assertEquals("企业支付", text(placed.getWindow().getDecorView(), R.id.tv_zhifufangshi));

        // cancelled, it is offered 删除 in 所有订单 and is gone after it
        placed.findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_right).performClick();
        // Item 1 of the toolbar menu cancels; performItemClick takes the list itself as the
        // clicked view.
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvShouCangPop);
        items.performItemClick(items, 1, 1);
        // Cancelling finishes the detail screen, which marks the backend call as done.
        waitFor(placed::isFinishing);
        ExpressOrderListActivity list = open(ExpressOrderListActivity.class, new Intent());
        RecyclerView orders = list.findViewById(R.id.recycle_express_orderlist);
        ((TabLayout) list.findViewById(R.id.tab_express_order_list)).getTabAt(1).select();
        // Tab 1 reloads the shared adapter, so its data size is polled until the one order
        // arrives.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) orders.getAdapter()).getData().size() == 1);
        // A cancelled order's row shows its delete icon; the row is bound off-screen, but its
        // click listener still fires.
        View delete = row(orders, 0).findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Deleting asks for confirmation first; only the positive button sends the delete, after
        // which the list reloads empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((BaseQuickAdapter<?, ?>) orders.getAdapter()).getData().isEmpty());
    }

    /** Lays the region dialog's list out and taps the row with the name once it lists the names. */
    private static void pickRegion(String name, String... names) {
        // A one-slot array so the lambda below can read a value set in the loop.
        RecyclerView[] regions = new RecyclerView[1];
        // Keeps the last shown dialog holding the region list, since the picker may add or reuse
        // dialogs between levels.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            regions[0] = dialog.findViewById(R.id.recycle_select_address) != null ? dialog.findViewById(R.id.recycle_select_address) : regions[0];
        }
        // Re-measures on every poll because rows arrive asynchronously and a laid-out list shows
        // only children present at layout time.
        waitFor(() -> {
            regions[0].measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            regions[0].layout(0, 0, 1000, 2000);
            // Both count and first name must match, so a stale list from the previous level is not
            // tapped by mistake; after 上海市 the county level must start with 黄浦区, not show the
            // one-row city level.
            return regions[0].getChildCount() == names.length && names[0].equals(text(regions[0].getChildAt(0), R.id.tv_item_name));
        });
        // Checks the last name too; middle names are not checked.
        assertEquals(names[names.length - 1], text(regions[0].getChildAt(names.length - 1), R.id.tv_item_name));
        // A name missing from names gives index -1, getChildAt returns null and the click throws.
        regions[0].getChildAt(Arrays.asList(names).indexOf(name)).performClick();
    }

    @Test
    public void aNewAddressInAMunicipalityIsPickedToItsDistrictAndListedWithItsFullAddress() {
        // Province to city to counties; some keys carry the 市 suffix and some do not, and the
        // picked province has a city of the same name.
        backend.put(ApiUrls.EXPRESS_DISTRICTS, json("{'北京':{'北京市':['朝阳区']},'上海市':{'上海市':['黄浦区','浦东新区']},"
                + "'广东':{'广州市':['天河区'],'深圳市':['南山区']}}"));
        ExpressAddressEditActivity page = open(ExpressAddressEditActivity.class, new Intent().putExtra("Address", new Address()));
        page.findViewById(R.id.address_info_rl_city).performClick();
        pickRegion("上海市", "北京", "上海市", "广东");
        pickRegion("上海市", "上海市");
        pickRegion("浦东新区", "黄浦区", "浦东新区");
        // The three picked names are joined with no separator.
        assertEquals("上海市上海市浦东新区", text(page.getWindow().getDecorView(), R.id.address_info_tv_city));

        ((EditText) page.findViewById(R.id.address_info_et_name)).setText("李四");
        ((EditText) page.findViewById(R.id.address_info_et_phone)).setText("13900000000");
        ((EditText) page.findViewById(R.id.address_info_tv_address)).setText("世纪大道1号");
        // Saving posts the new address and finishes the editor; a fresh book then lists it.
        page.findViewById(R.id.toolbar_tv_right).performClick();
        waitFor(page::isFinishing);
        ExpressAddressActivity book = open(ExpressAddressActivity.class, new Intent().putExtra("sendOrReceive", "send"));
        RecyclerView list = book.findViewById(R.id.recycle_express_address);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // The book joins the picked region and the typed street into the listed address.
        assertEquals("上海市上海市浦东新区世纪大道1号", text(row(list, 0), R.id.express_address_tv_address));
    }

    @Test
    public void aListedGoodsKindIsChosenAndTheDialogReopensOnEachChoice() {
        ExpressActivity page = open(ExpressActivity.class, new Intent());
        page.findViewById(R.id.express_tv_goods).performClick();
        Dialog goods = ShadowDialog.getLatestDialog();
        RadioButton digital = goods.findViewById(R.id.rb_shumachanpin);
        // DOWN then CANCEL is a press taken back; DOWN then UP acts as a tap and checks the
        // button.
        digital.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        digital.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
        assertFalse(digital.isChecked());    // a press taken back chooses nothing
        digital.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        digital.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        goods.findViewById(R.id.toolbar_tv_right).performClick();
        // With no count typed the field shows 1 after the kind.
        assertEquals("数码产品 1", text(page.getWindow().getDecorView(), R.id.express_tv_goods));

        page.findViewById(R.id.express_tv_goods).performClick();
        goods = ShadowDialog.getLatestDialog();
        // Reopening restores the earlier choice from the booking's state.
        assertTrue(((RadioButton) goods.findViewById(R.id.rb_shumachanpin)).isChecked());
        ((EditText) goods.findViewById(R.id.et_qita)).setText("药");
        goods.findViewById(R.id.toolbar_tv_right).performClick();
        page.findViewById(R.id.express_tv_goods).performClick();
        // Text typed into the other-kind box survives closing and reopening the dialog.
        assertEquals("药", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.et_qita));
    }

    /** A kind laid out in a row of the group is chosen by a tap like one placed in the group itself. */
    @Test
    public void aGoodsKindInARowOfTheGroupIsChosen() {
        MyRadioGroup group = new MyRadioGroup(RuntimeEnvironment.getApplication());
        LinearLayout kinds = new LinearLayout(RuntimeEnvironment.getApplication());
        RadioButton file = new RadioButton(RuntimeEnvironment.getApplication());
        // The id is set before the button joins the group, because the group reports its checked
        // button by id.
        file.setId(R.id.rb_wenjian);
        kinds.addView(file);
        // The button sits inside a LinearLayout, not directly in the group.
        group.addView(kinds);
        file.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        file.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(R.id.rb_wenjian, group.getCheckedRadioButtonId());
    }

    /** A declared value is priced at 5 a thousand, and the field takes no more digits than the value holds. */
    @Test
    public void aDeclaredValueIsPricedOnTheBooking() {
        ExpressActivity page = open(ExpressActivity.class, new Intent());
        page.findViewById(R.id.express_tv_price).performClick();
        Dialog price = ShadowDialog.getLatestDialog();
        ((EditText) price.findViewById(R.id.et_price_shengming)).setText("12345678901");
        price.findViewById(R.id.toolbar_tv_right).performClick();
        // Only nine digits of the eleven typed are kept, giving 123456789; at 5 per thousand that
        // is 617283.945, shown as 617284.
        assertEquals("\u00a5617284(保值:\u00a5123456789)", text(page.getWindow().getDecorView(), R.id.express_tv_price));
    }

    @Test
    public void orderListIsReachedFromTheBookingAndOpensAnOrder() {
        // can_disable and the two provinces drive the row; amount is kept as a string.
        backend.add(ApiUrls.EXPRESS_ORDERS, json("{'no':'E1','created_at':'2030-05-01 10:00','state_name':'待收件','pay_type_name':'企业支付',"
                + "'amount':'12','can_disable':true,'service_order':{'sender_province':'北京','receiver_province':'上海'}}"));
        ExpressActivity booking = open(ExpressActivity.class, new Intent());
        booking.findViewById(R.id.toolbar_tv_right).performClick();
        // The booking's toolbar link starts the order list; the list is built from that exact
        // intent.
        Intent listIntent = shadowOf(booking).getNextStartedActivity();

        ExpressOrderListActivity list = Robolectric.buildActivity(ExpressOrderListActivity.class, listIntent).setup().get();
        RecyclerView orders = list.findViewById(R.id.recycle_express_orderlist);
        waitFor(() -> orders.getAdapter().getItemCount() == 1);
        View first = row(orders, 0);
        // Route shows sender province, a hyphen, then receiver province.
        assertEquals("北京-上海", text(first, R.id.tv_start_and_end));
        assertEquals("￥12", text(first, R.id.tv_amount));
        first.performClick();
        // Tapping a row opens the detail with the row's order number.
        assertEquals("E1", shadowOf(list).getNextStartedActivity().getStringExtra("orderNo"));
    }

    @Test
    public void orderDetailShowsTheShipmentAndCancels() {
        backend.add(ApiUrls.EXPRESS_ORDERS, json("{'no':'E2','state':'pending','state_name':'待取件','pay_type_name':'企业支付',"
                + "'order_amount':'12','amount':'12','created_at':'2030-05-01 10:00','service_order':{'sender':'张三',"
                + "'sender_mobile':'13800000000','sender_address':'北京朝阳区建国路1号','receiver':'李四','receiver_mobile':'13900000000',"
                + "'receiver_address':'上海浦东新区世纪大道1号','cargo_name':'文件','parcel_quantity':1,'express_type_name':'顺丰标快',"
                + "'estimate_price':'12','declared_value':'1500','transport_no':'SF1,SF2'}}"));
        ExpressOrderInfoActivity info = open(ExpressOrderInfoActivity.class, new Intent().putExtra("orderNo", "E2"));
        View root = info.getWindow().getDecorView();
        // The sender line is filled only once the detail has loaded, so it marks the point to
        // check the rest.
        waitFor(() -> "张三  13800000000".equals(text(root, R.id.tv_start_nama_and_cell)));
        // 1500 at 5 per thousand is 7.5, shown as 8, with the declared value in brackets.
        assertEquals("\u00a58(保值:\u00a51500)", text(root, R.id.tv_order_baojia));
        // The comma-separated transport_no is split into one row per waybill, so two rows.
        assertEquals(2, ((RecyclerView) info.findViewById(R.id.recycle_yundanhao)).getAdapter().getItemCount());

        info.findViewById(R.id.ll_detail_role).performClick();
        Intent tip = shadowOf(info).getNextStartedActivity();
        TipActivity rules = Robolectric.buildActivity(TipActivity.class, tip).setup().get();
        // The rules row opens TipActivity showing the express rules image from resources.
        assertEquals(R.mipmap.kuaidiguize, shadowOf(((ImageView) rules.findViewById(R.id.tip_iv_image)).getDrawable()).getCreatedFromResId());

        info.findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_right).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = menu.getContentView().findViewById(R.id.lvShouCangPop);
        // Same menu item 1 as the booking test: cancels and finishes the detail.
        items.performItemClick(items, 1, 1);
        waitFor(info::isFinishing);
        // A fresh detail re-reads the order from the backend, proving the cancel was stored.
        ExpressOrderInfoActivity cancelled = open(ExpressOrderInfoActivity.class, new Intent().putExtra("orderNo", "E2"));
        waitFor(() -> "已取消".equals(text(cancelled.getWindow().getDecorView(), R.id.tv_order_state)));

        // the cancelled order has left 进行中 and is reached from 所有订单
        ExpressOrderListActivity list = open(ExpressOrderListActivity.class, new Intent());
        BaseQuickAdapter<?, ?> orders = (BaseQuickAdapter<?, ?>) ((RecyclerView) list.findViewById(R.id.recycle_express_orderlist)).getAdapter();
        TabLayout tabs = list.findViewById(R.id.tab_express_order_list);
        tabs.getTabAt(1).select();
        // Each tab switch reloads the same adapter, so its data is polled after each select.
        waitFor(() -> orders.getData().size() == 1);
        tabs.getTabAt(0).select();
        waitFor(() -> orders.getData().isEmpty());
    }

    @Test
    public void trackingListsEachPackageNewestStepFirst() {
        backend.add(ApiUrls.getExpressRoutesUrl("E3"), json("{'transport_no':'SF1','routes':["
                + "{'accept_time':'2030-05-01 10:00:00','remark':'已揽收','accept_address':'北京'},"
                + "{'accept_time':'2030-05-02 09:00:00','remark':'已签收','accept_address':'上海'}]}"));
        LogisticsInfoActivity tracking = open(LogisticsInfoActivity.class, new Intent().putExtra("orderNo", "E3"));
        RecyclerView list = tracking.findViewById(R.id.recycle_express_logistics);
        // One route object with two steps yields three items: a waybill header and one row per
        // step.
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        assertEquals("运单号：SF1", text(row(list, 0), R.id.tv_item_yundanhao));
        // Item 1 is the later step, so steps are newest first after the header.
        assertEquals("已签收", ((LogisticsInfoBean.DataBean.RoutesBean) ((BaseQuickAdapter) list.getAdapter()).getData().get(1)).getRemark());
        // Step rows show the accept address in square brackets before the remark.
        assertEquals("[上海]已签收", text(row(list, 1), R.id.tv_current_address));
    }

    @Test
    public void addressBookLeavesOutTheOtherSideAndReturnsTheChoice() {
        backend.add(ApiUrls.EXPRESS_ADDRESSES, json(ADDRESS_1));
        backend.add(ApiUrls.EXPRESS_ADDRESSES, json(ADDRESS_2));
        ExpressAddressActivity book = open(ExpressAddressActivity.class, new Intent().putExtra("sendOrReceive", "send")
                .putExtra("send_address", (ExpressAddressBean.DataBean) null).putExtra("receive_address", address(ADDRESS_2)));
        RecyclerView list = book.findViewById(R.id.recycle_express_address);
        // Only one of the two stored entries remains, since A2 is in use as the receiver.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        View first = row(list, 0);
        assertEquals("张三", text(first, R.id.express_address_tv_name));
        first.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        // Tapping returns RESULT_OK with the chosen bean under "select_address".
        assertEquals("A1", ((ExpressAddressBean.DataBean) shadowOf(book).getResultIntent().getSerializableExtra("select_address")).getNo());
    }

    @Test
    public void theLastKeystrokeOfQuickTypingIsSearchedInTheAddressBook() {
        backend.add(ApiUrls.EXPRESS_ADDRESSES, json(ADDRESS_1));
        backend.add(ApiUrls.EXPRESS_ADDRESSES, json(ADDRESS_2));
        ExpressAddressActivity book = open(ExpressAddressActivity.class, new Intent().putExtra("sendOrReceive", "send"));
        RecyclerView list = book.findViewById(R.id.recycle_express_address);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        ((EditText) book.findViewById(R.id.et_search_address)).setText("1");
        ((EditText) book.findViewById(R.id.et_search_address)).setText("13800000000");
        // One row with the first contact shows the later, full query decided the result.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && "张三".equals(text(row(list, 0), R.id.express_address_tv_name)));
    }

    @Test
    public void editedAddressIsSaved() {
        backend.add(ApiUrls.EXPRESS_ADDRESSES, json(ADDRESS_1));
        Address edit = new Address();
        // expressId names the entry to update rather than create.
        edit.expressId = "A1";
        edit.province_name = "北京";
        edit.city_name = "北京";
        edit.county_name = "朝阳区";
        edit.address = "建国路1号";
        edit.name = "张三";
        edit.cell = "13800000000";
        ExpressAddressEditActivity page = open(ExpressAddressEditActivity.class, new Intent().putExtra("Address", edit));
        // The city field joins province, city and county with no separator.
        assertEquals("北京北京朝阳区", text(page.getWindow().getDecorView(), R.id.address_info_tv_city));

        ((EditText) page.findViewById(R.id.address_info_et_name)).setText("王五");
        page.findViewById(R.id.toolbar_tv_right).performClick();
        waitFor(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The name field is saved as the entry's contacts on the entry's own path.
        assertEquals("王五", backend.get(ApiUrls.EXPRESS_ADDRESSES + "/A1").getAsJsonObject().get("contacts").getAsString());
    }

    @Test
    public void remarkIsReturned() {
        // Starts with an empty remark; the typed text must come back under the same extra name.
        ExpressRemarksActivity page = open(ExpressRemarksActivity.class, new Intent().putExtra("remark", ""));
        ((EditText) page.findViewById(com.boling.enterprisehouse100.R.id.et_my_judge)).setText("易碎");
        page.findViewById(com.boling.enterprisehouse100.R.id.btn_commit).performClick();
        assertEquals("易碎", shadowOf(page).getResultIntent().getStringExtra("remark"));
        assertTrue(page.isFinishing());
    }
}
