/*
 * Drives the taxi screens in Robolectric against the backend returned by ServerTesting.start(),
 * seeding its replies and then reading what the screens wrote back to it. Each test seeds JSON
 * through json(), opens a screen with open(), and follows the hand-offs between screens by
 * draining the started intents with started() and reopening them with open(). Results from child
 * screens are fed back with receiveResult, so no child activity ever runs unless a test builds it
 * itself, as the pay tests do with ConfirmPassActivity. The backend, the DatabaseHelper singleton
 * and the location system property are shared state, which start() and stop() reset around every
 * test.
 */
package com.elrevex.enterprisehouse100.car.activity;

import static com.elrevex.enterprisehouse100.unified.ServerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.car.bean.CarAddress;
import com.elrevex.enterprisehouse100.car.bean.CarAddressSpecific;
import com.elrevex.enterprisehouse100.car.bean.GenerationTaxi;
import com.elrevex.enterprisehouse100.car.bean.rule.PriceRule;
import com.elrevex.enterprisehouse100.database.DatabaseHelper;
import com.elrevex.enterprisehouse100.unified.ServerTesting;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.map.geolocation.TencentLocationManager;

import java.time.Duration;
import java.util.function.Consumer;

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

/** The taxi screens, each started the way the app starts it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CarScreensTest {
    /**
     * Created fresh in start() and stopped in stop(); the helpers that seed or read orders go
     * through this field, so they only work while a test is running.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        // The backend must be running before any screen is opened, because screens issue their
        // first requests during setup().
        backend = ServerTesting.start();
        // Clears the static DatabaseHelper instance so the first getInstance call in this test
        // cannot hand back a helper left over from an earlier test's application; the history and
        // passenger tests count database rows and would otherwise see other tests' rows.
        java.lang.reflect.Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stop() {
        backend.stop();
        // Only the home test sets this property; clearing it keeps its located position out of
        // later tests.
        System.clearProperty(TencentLocationManager.POSITION_PROPERTY);
    }

    static JsonElement json(String text) {
        // Every single quote becomes a double quote, so the JSON in these tests can be written
        // without escapes; as a result no seeded value can contain an apostrophe.
        return JsonParser.parseString(text.replace('\'', '"'));
    }

    static String text(Activity activity, int id) {
        // Assumes the view with this id is a TextView and exists; a wrong id fails with an
        // exception, not an assertion message.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass changes the passed intent in place and points it at the screen, so intents
        // captured from started() or getNextStartedActivityForResult can be opened directly;
        // setup() takes the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** Waits for the activity to start the screen, passing over the others it started. */
    static Intent started(Activity activity, Class<?> screen) {
        // A one-element array because the lambda handed to waitFor cannot assign a local variable;
        // the slot keeps a match across repeated checks.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains every queued start, not just the first: intents for other screens are dropped
            // for good, and if the screen was started twice the last one wins.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static Intent tripExtras() {
        // The extras the home screen hands the call screen, matching what the home test checks:
        // city id 1 at both ends, an empty departure_time and a default PriceRule; callTaxi opens
        // the call screen with them.
        return new Intent().putExtra("cityName", "北京").putExtra("cityId", 1).putExtra("end_cityName", "北京").putExtra("end_cityId", 1)
                .putExtra("startlat", 39.904).putExtra("startlng", 116.407).putExtra("endlat", 39.91).putExtra("endlng", 116.46)
                .putExtra("startAddress", "北京").putExtra("endAddress", "国贸").putExtra("startAddressContent", "")
                .putExtra("endAddressContent", "建国门外大街1号").putExtra("departure_time", "").putExtra("PriceRule", new PriceRule())
                .putExtra("approve_flow_order_id", -1);
    }

    @Test
    public void homeLocatesTheStartShowsOngoingTripsAndOpensTheCallWithTheTrip() {
        // Without the coarse location permission the home screen would not locate the start, and
        // the wait at the next steps would not reach 北京.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The position the location manager reports here, given as latitude, longitude and city;
        // cleared again in stop().
        System.setProperty(TencentLocationManager.POSITION_PROPERTY, "39.904,116.407,北京市");
        // With instead_call 1 and two unfinished orders the home stays open, shows the count and a
        // dialog; contrast unfinishedOrderSendsTheHomeToItsScreen, where instead_call 0 and one
        // order send the home straight to that order's screen.
        backend.put(ApiUrls.TAXI_UNCOMPLETED_V3, json("{'instead_call':1,'orders':[{'no':'T1','state':'processing'},{'no':'T2','state':'pending_pay'}]}"));

        CarHomeActivity home = open(CarHomeActivity.class, new Intent());
        // The start field takes the located city name, which is also what the address picker is
        // then asked for.
        waitFor(() -> "北京".equals(text(home, R.id.car_home_tv_start)));
        waitFor(() -> "2".equals(home.tvCount.getText().toString()));
        assertEquals("您有行程正在进行中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        home.findViewById(R.id.car_home_tv_end).performClick();
        // The address picker is started for a result, so it is read from the for-result queue and
        // never actually run.
        ShadowActivity.IntentForResult address = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CarAddressActivity.class.getName(), address.intent.getComponent().getClassName());
        assertEquals("北京", address.intent.getStringExtra("cityName"));
        CarAddress end = new CarAddress();
        end.displayname = "国贸";
        end.address = "建国门外大街1号";
        end.city = "北京";
        end.area = 1;
        // The home receives the chosen end as if the picker had returned it; that is what makes it
        // start the call screen with the whole trip.
        shadowOf(home).receiveResult(address.intent, Activity.RESULT_OK, new Intent().putExtra("address", end));

        Intent call = started(home, CarCallActivity.class);
        assertEquals(1, call.getIntExtra("cityId", 0));
        assertEquals("国贸", call.getStringExtra("endAddress"));
        assertEquals("建国门外大街1号", call.getStringExtra("endAddressContent"));
        assertEquals("", call.getStringExtra("departure_time"));
        assertNotNull(call.getSerializableExtra("PriceRule"));
    }

    Intent callTaxi() {
        // The no-op step keeps the passenger the call screen chooses by default.
        return callTaxi(call -> { });
    }

    /**
     * Calls a taxi on the call screen: its estimate shown, what is asked done first, a remark given, 叫车; answers the
     * waiting screen it starts.
     */
    Intent callTaxi(Consumer<CarCallActivity> first) {
        // The estimates reply gives didi a price of 30.5; the call screen shows that price, and
        // the wait below confirms the estimate came back before anything is tapped.
        backend.put("api/taxi/estimates", json("{'didi':{'estimate_price':{'price':30.5},'min_duration':{'min_duration':'3'}}}"));
        CarCallActivity call = open(CarCallActivity.class, tripExtras());
        waitFor(() -> "30.5".equals(text(call, R.id.car_call_tv_price)));
        // Runs after the estimate is shown and before the remark, so a step such as choosing the
        // passenger acts on a loaded screen.
        first.accept(call);

        call.findViewById(R.id.car_call_tv_remark).performClick();
        ShadowActivity.IntentForResult remark = shadowOf(call).getNextStartedActivityForResult();
        // The remark screen is never run; its result of use, project and an empty memo is handed
        // straight back, after which the call can go through.
        shadowOf(call).receiveResult(remark.intent, Activity.RESULT_OK, new Intent().putExtra("remark_use", "会议")
                .putExtra("remark_attri", new ProjectCenter(7, "华东项目")).putExtra("remark_memo", ""));
        call.findViewById(R.id.car_call_tbv_call).performClick();
        // The wait screen is only started, not opened; callers open it themselves or read the
        // order number from its intent.
        return started(call, CarWaitActivity.class);
    }

    @Test
    public void aTaxiForOneselfIsForTheStoredMyselfContact() {
        // Two taxi contacts, only the first tagged myself; the expected passenger shows that the
        // tag, not list order alone, picks the user's own contact.
        backend.add(ApiUrls.CONTACTS, json("{'id':31,'name':'张三丰','mobile':'13811112222','tag':'myself','server_type':'taxi'}"));
        backend.add(ApiUrls.CONTACTS, json("{'id':32,'name':'李四','mobile':'13900000000','server_type':'taxi'}"));
        // 本人乘车 tapped: the passenger is the user's own contact, as loaded when the screen opened.
        CarWaitActivity waiting = open(CarWaitActivity.class, callTaxi(call -> call.findViewById(R.id.car_call_iv_person_cancel).performClick()));
        waitFor(() -> "张三丰 13811112222".equals(text(waiting, R.id.car_wait_tv_wait_passenger)));
        assertEquals("张三丰 13811112222", text(waiting, R.id.car_wait_tv_wait_passenger));
    }

    /** The taxi's ride ends (the stand-in has no driver to end it): its service order 已完成. */
    static void rideEnds(JsonObject taxi) {
        // Edits the given object in place and returns nothing, so the caller must pass the order's
        // own object as read from the backend for later reads to see the completed state.
        taxi.getAsJsonObject("service_order").addProperty("state", "completed");
        taxi.getAsJsonObject("service_order").addProperty("state_name", "已完成");
    }

    /** The detail of the taxi, opened once it reads 已完成. */
    static CarDetailActivity finishedDetail(String no) {
        // Opened directly with only order_no, as the process and list screens do.
        CarDetailActivity detail = open(CarDetailActivity.class, new Intent().putExtra("order_no", no));
        // Waits for the detail's reply before returning, so callers can read and tap the detail's
        // views right away.
        waitFor(() -> "已完成".equals(text(detail, R.id.car_detail_tv_status)));
        return detail;
    }

    @Test
    public void callShowsTheEstimateAndCreatesTheOrderThatWaitsForADriverAndIsPaidByTheCompanyWhenTheRideEnds() {
        // Uses the default passenger and the remark from callTaxi.
        Intent wait = callTaxi();
        assertEquals("Company", wait.getStringExtra("pay_type"));
        // The first stored order is the one just created, since nothing else was seeded into
        // TAXIS_V3 in this test.
        JsonObject order = backend.get(ApiUrls.TAXIS_V3).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(wait.getStringExtra("order_no"), order.get("no").getAsString());
        assertEquals("国贸", order.get("end_name").getAsString());
        // source and rule are checked as strings because that is how the call screen sent them;
        // rule 301 is what the default PriceRule gives level 600, as PriceRuleTest shows.
        assertEquals("0", order.get("source").getAsString());
        assertEquals("301", order.get("rule").getAsString());

        CarWaitActivity waiting = open(CarWaitActivity.class, wait);
        // With no passenger chosen, the order's passenger is 张三 13800000000.
        waitFor(() -> "张三 13800000000".equals(text(waiting, R.id.car_wait_tv_wait_passenger)));
        // departure_time was empty in tripExtras, so the wait screen reads 现在用车.
        assertEquals("现在用车", text(waiting, R.id.car_wait_tv_wait_time));
        // 打车 opened again goes to the waiting taxi's screen
        assertEquals(order.get("no").getAsString(), started(open(CarHomeActivity.class, new Intent()), CarWaitActivity.class).getStringExtra("order_no"));

        // the ride ends: its detail reads 企业支付 and opens the finish screen
        rideEnds(order);
        // The order now reads completed, so the process screen moves on to the detail as soon as
        // it loads.
        CarProcessActivity ride = open(CarProcessActivity.class, new Intent().putExtra("order_no", order.get("no").getAsString()));
        CarDetailActivity detail = open(CarDetailActivity.class, started(ride, CarDetailActivity.class));
        // The company pay type is taken from the order's pay_type Company.
        waitFor(() -> "企业支付".equals(text(detail, R.id.car_detail_tv_pay_type)));
        CarFinishActivity finish = open(CarFinishActivity.class, started(detail, CarFinishActivity.class));
        waitFor(() -> "本次服务由滴滴出行提供".equals(text(finish, R.id.car_finish_tv_order_server)));
    }

    @Test
    public void waitShowsThePassengerAndMovesOnOnceADriverTakesTheOrderOrIsCancelled() {
        // mode 0 with order_type 0 is an order for now, so the time reads 现在用车; the coordinates
        // give the map its start and end.
        backend.add(ApiUrls.TAXIS_V3, json("{'no':'T1','mode':0,'service_order':{'state':'pending','state_name':'待调度','passenger_name':'李四',"
                + "'passenger_phone':'13900000000','order_type':0,'flat':39.9,'flng':116.4,'tlat':39.91,'tlng':116.46}}"));

        CarWaitActivity pending = open(CarWaitActivity.class, new Intent().putExtra("order_no", "T1").putExtra("pay_type", "Company"));
        waitFor(() -> "李四 13900000000".equals(text(pending, R.id.car_wait_tv_wait_passenger)));
        assertEquals("现在用车", text(pending, R.id.car_wait_tv_wait_time));

        // cancelled: its row reads 已取消, offers no 取消订单 and opens its detail
        pending.findViewById(R.id.car_wait_tv_cancle).performClick();
        // On this dialog the negative button is the one that goes ahead with the cancel, after
        // which the wait screen finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_NEGATIVE).performClick();
        waitFor(pending::isFinishing);
        CarOrderListActivity list = open(CarOrderListActivity.class, new Intent());
        ListView orders = list.findViewById(R.id.car_order_list_lv);
        waitFor(() -> orders.getAdapter().getCount() > 0);
        // The row is built straight from the adapter, so no layout pass is needed to read or click
        // it.
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("已取消", ((TextView) row.findViewById(R.id.car_list_tv_status)).getText().toString());
        // A cancelled order sits among the history rows, shown by car_list_rl_his, and has no
        // operation button.
        assertEquals(View.VISIBLE, row.findViewById(R.id.car_list_rl_his).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.car_list_tbv_operation).getVisibility());
        row.findViewById(R.id.car_list_ll_content).performClick();
        assertEquals("T1", started(list, CarDetailActivity.class).getStringExtra("order_no"));

        // A bare order with state waiting is enough for the wait screen to pass it on.
        backend.add(ApiUrls.TAXIS_V3, json("{'no':'T2','service_order':{'state':'waiting'}}"));
        CarWaitActivity taken = open(CarWaitActivity.class, new Intent().putExtra("order_no", "T2").putExtra("pay_type", "Company"));
        assertEquals("T2", started(taken, CarProcessActivity.class).getStringExtra("order_no"));
        // The wait screen finishes itself when it hands over, so Back cannot return to it.
        assertTrue(taken.isFinishing());
    }

    @Test
    public void rideShowsTheDriverAndOpensTheDetailWhenItEnds() {
        // A processing order carries the driver and the title text; T2 below is already
        // pending_pay.
        backend.add(ApiUrls.TAXIS_V3, json("{'no':'T1','service_order':{'state':'processing','state_name':'行程中','driver_name':'王师傅',"
                + "'driver_card':'京A12345','from':'北京站','to':'国贸','dlat':39.9,'dlng':116.42,'flat':39.9,'flng':116.4}}"));
        backend.add(ApiUrls.TAXIS_V3, json("{'no':'T2','service_order':{'state':'pending_pay'}}"));

        CarProcessActivity ride = open(CarProcessActivity.class, new Intent().putExtra("order_no", "T1"));
        waitFor(() -> "王师傅".equals(text(ride, R.id.car_process_tv_driver_name)));
        assertEquals("京A12345", text(ride, R.id.car_process_tv_driver_card));
        assertEquals("行程中", text(ride, com.boling.enterprisehouse100.R.id.toolbar_tv_title));

        CarProcessActivity ended = open(CarProcessActivity.class, new Intent().putExtra("order_no", "T2"));
        Intent detail = started(ended, CarDetailActivity.class);
        assertEquals("T2", detail.getStringExtra("order_no"));
        // from_process marks a detail opened by the ride screen rather than from the list.
        assertTrue(detail.getBooleanExtra("from_process", false));
    }

    @Test
    public void unfinishedOrderSendsTheHomeToItsScreen() {
        backend.put(ApiUrls.TAXI_UNCOMPLETED_V3, json("{'instead_call':0,'orders':[{'no':'T1','state':'pending'}]}"));
        // A cancelled order in TAXIS_V3, while the unfinished orders come only from
        // TAXI_UNCOMPLETED_V3.
        backend.add(ApiUrls.TAXIS_V3, json("{'no':'T9','service_order':{'state':'canceled'}}"));
        CarHomeActivity waiting = open(CarHomeActivity.class, new Intent());
        // pending sends the home to the wait screen, and the home finishes so it is not left under
        // it.
        assertEquals("T1", started(waiting, CarWaitActivity.class).getStringExtra("order_no"));
        assertTrue(waiting.isFinishing());

        backend.put(ApiUrls.TAXI_UNCOMPLETED_V3, json("{'instead_call':0,'orders':[{'no':'T2','state':'pending_pay'}]}"));
        CarHomeActivity unpaid = open(CarHomeActivity.class, new Intent());
        // pending_pay sends the home to the detail instead, again finishing it.
        assertEquals("T2", started(unpaid, CarDetailActivity.class).getStringExtra("order_no"));
        assertTrue(unpaid.isFinishing());
    }

    @Test
    public void addressSearchPicksAPlaceAndKeepsItInTheHistory() {
        // Two places are seeded, yet typing 国贸 must leave exactly one row in the list.
        backend.put(ApiUrls.TAXI_ADDRESS_WITH_COLLECTION, json("{'place_data':[{'displayname':'国贸',"
                + "'address':'建国门外大街1号','city':'北京','area':1,'lat':39.91,'lng':116.46},"
                + "{'displayname':'三里屯','address':'工人体育场北路','city':'北京','area':1,'lat':39.93,'lng':116.45}]}"));
        CarAddressActivity page = open(CarAddressActivity.class, new Intent().putExtra("cityName", "北京").putExtra("address", ""));
        ((EditText) page.findViewById(R.id.select_address_et_address)).setText("国贸");
        ListView list = page.findViewById(R.id.select_address_lv);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // Clicking the row view itself ends the screen with RESULT_OK and the picked CarAddress as
        // extra address.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("国贸", ((CarAddress) shadowOf(page).getResultIntent().getSerializableExtra("address")).displayname);
        // Picking also writes the place to the local history table, which is why the database
        // singleton is reset in start().
        assertEquals(1, DatabaseHelper.getInstance(page).query(CarAddress.class, "address=?", new String[]{"建国门外大街1号"}).size());
    }

    @Test
    public void homeAddressIsSetFromASearch() {
        backend.put(ApiUrls.TAXI_ADDRESS_WITH_COLLECTION, json("{'input':'国贸','place_data':[{'displayname':'国贸',"
                + "'address':'建国门外大街1号','city':'北京','area':1,'lat':39.91,'lng':116.46}]}"));
        // type 1 is the kind of address being set; the result carries it back and the collection
        // is saved with address_type 1.
        SpecificAddressActivity page = open(SpecificAddressActivity.class, new Intent().putExtra("type", 1).putExtra("cityName", "北京"));
        ((EditText) page.findViewById(R.id.select_address_et_address)).setText("国贸");
        ListView list = page.findViewById(R.id.select_address_lv);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // This screen reacts to the list's item click rather than to a click on the row view, so
        // performItemClick is used here.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(page::isFinishing);
        Intent result = shadowOf(page).getResultIntent();
        assertEquals(1, result.getIntExtra("type", 0));
        assertEquals("国贸", ((CarAddressSpecific) result.getSerializableExtra("CarAddressSpecific")).name);
        // The saved collection's address_type is read as a string, matching the type extra.
        assertEquals("1", backend.get(ApiUrls.TAXI_ADDRESS_COLLECTIONS).getAsJsonArray().get(0).getAsJsonObject().get("address_type").getAsString());
    }

    @Test
    public void savedPlacesListHomeFirstAndOneIsPicked() {
        // The home place, address_type 1, is seeded second; the list must still put it first.
        backend.add(ApiUrls.TAXI_ADDRESS_COLLECTIONS, json("{'id':5,'name':'西单','address':'西单北大街1号','city':'北京','area':1,'address_type':0}"));
        backend.add(ApiUrls.TAXI_ADDRESS_COLLECTIONS, json("{'id':6,'name':'家','address':'朝阳路1号','city':'北京','area':1,'address_type':1}"));
        CollectAddressActivity page = open(CollectAddressActivity.class, new Intent());
        ListView list = page.findViewById(R.id.collect_address_lv);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("家", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.collect_address_tv_name)).getText().toString());

        // Row 1 is therefore 西单, whose collection id 5 must come back on the picked CarAddress.
        list.getAdapter().getView(1, null, list).performClick();
        CarAddress picked = (CarAddress) shadowOf(page).getResultIntent().getSerializableExtra("CarAddress");
        assertEquals("西单", picked.displayname);
        assertEquals(5, picked.collection_id);
    }

    @Test
    public void homeIsUnsetOnTheSavedPlacesAndANewFavouriteIsNoHome() {
        backend.add(ApiUrls.TAXI_ADDRESS_COLLECTIONS, json("{'id':6,'name':'家','address':'朝阳路1号','city':'北京','area':1,'address_type':1}"));
        // type 1 opens the saved places for the home address.
        CollectAddressActivity saved = open(CollectAddressActivity.class, new Intent().putExtra("type", 1));
        ListView list = saved.findViewById(R.id.collect_address_lv);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The list has no child views until it is measured and laid out, and the long press needs
        // a real child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performLongClick();
        // The long press shows a dialog whose content's first child is a ListView of choices;
        // choice 0 unsets the home.
        ListView choices = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        choices.performItemClick(null, 0, 0);
        waitFor(() -> "取消设置成功".equals(ShadowToast.getTextOfLatestToast()));

        // After the home is unset, a place is found and favourited.
        backend.put(ApiUrls.TAXI_ADDRESS_WITH_COLLECTION, json("{'input':'国贸','place_data':[{'displayname':'国贸',"
                + "'address':'建国门外大街1号','city':'北京','area':1,'lat':39.91,'lng':116.46}]}"));
        CarAddressActivity page = open(CarAddressActivity.class, new Intent().putExtra("cityName", "北京").putExtra("address", ""));
        ((EditText) page.findViewById(R.id.select_address_et_address)).setText("国贸");
        ListView found = page.findViewById(R.id.select_address_lv);
        waitFor(() -> found.getAdapter().getCount() == 1);
        // The collect icon inside the row is clicked, not the row, so the screen favourites the
        // place instead of returning it.
        found.getAdapter().getView(0, null, found).findViewById(R.id.car_address_iv_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        CarAddressActivity again = open(CarAddressActivity.class, new Intent().putExtra("cityName", "北京").putExtra("address", ""));
        // The mine-address slot still offers 设置家庭地址, so the new favourite did not become the home.
        waitFor(() -> "设置家庭地址".equals(text(again, R.id.select_address_tv_mine_address)));
    }

    @Test
    public void passengerForSomeoneElseIsSavedAndReturned() {
        CommonContact me = new CommonContact();
        me.name = "张三";
        me.mobile = "13800000000";
        // first_person marks the first passenger being set, with 张三 as the current contact.
        GenerationTaxiActivity page = open(GenerationTaxiActivity.class, new Intent().putExtra("CommonContact", me).putExtra("first_person", true));
        ((EditText) page.findViewById(R.id.generation_taxi_et_name)).setText("李四");
        ((EditText) page.findViewById(R.id.generation_taxi_et_num)).setText("13900000000");
        page.findViewById(R.id.generation_taxi_tv_sure).performClick();

        waitFor(page::isFinishing);
        // The returned contact carries the typed name rather than the one passed in.
        assertEquals("李四", ((CommonContact) shadowOf(page).getResultIntent().getSerializableExtra("CommonContact")).name);
        // The passenger is also stored in the database, found by the typed number.
        assertEquals(1, DatabaseHelper.getInstance(page).query(GenerationTaxi.class, "num=?", new String[]{"13900000000"}).size());
    }

    @Test
    public void orderListShowsTheTrips() {
        // A pending_pay order; the row shows the server's state_name and the destination.
        backend.add(ApiUrls.TAXIS_V3, json("{'no':'T1','mode':0,'service_order':{'state':'pending_pay','state_name':'待支付',"
                + "'departure_time':'2030-05-01 09:00','from':'北京站','to':'国贸'}}"));
        CarOrderListActivity list = open(CarOrderListActivity.class, new Intent());
        ListView orders = list.findViewById(R.id.car_order_list_lv);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("待支付", ((TextView) row.findViewById(R.id.car_list_tv_status)).getText().toString());
        assertEquals("国贸", ((TextView) row.findViewById(R.id.car_list_tv_arrive)).getText().toString());

        // a long press enters edit mode, whose 取消 reads on the bar
        row.findViewById(R.id.car_list_ll_content).performLongClick();
        TextView cancel = list.findViewById(R.id.toolbar_tv_right);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // The right-hand 取消 must not share the toolbar background colour; if it did it would be
        // invisible though VISIBLE.
        assertNotEquals(((ColorDrawable) list.findViewById(R.id.toolbar_layout).getBackground()).getColor(), cancel.getCurrentTextColor());
    }

    @Test
    public void finishedTripIsRatedFromItsDetail() {
        // A completed order with driver details, so the detail offers rating.
        backend.add(ApiUrls.TAXIS_V3, json("{'no':'T3','pay_type_name':'企业支付','total_amount':25.5,'amount':25.5,"
                + "'service_order':{'state':'completed','state_name':'已完成','driver_name':'王师傅','driver_card':'京A12345',"
                + "'driver_car_type':'帕萨特','driver_car_color':'黑色','driver_level':'5','driver_order_count':'100',"
                + "'passenger_name':'张三','from':'北京站','to':'国贸','source':'didi'}}"));
        CarDetailActivity detail = open(CarDetailActivity.class, new Intent().putExtra("order_no", "T3"));
        waitFor(() -> "已完成".equals(text(detail, R.id.car_detail_tv_status)));

        detail.findViewById(R.id.car_detail_tv_appraise).performClick();
        Dialog appraise = ShadowDialog.getLatestDialog();
        ((RatingBar) appraise.findViewById(R.id.car_appraise_rb_star)).setRating(4);
        appraise.findViewById(R.id.car_appraise_tbv_commit).performClick();

        waitFor(() -> "评价成功".equals(ShadowToast.getTextOfLatestToast()));
        // The comment is stored under the comment URL built from the order number.
        assertEquals("4", backend.get(ApiUrls.getTaxiCommentUrl("T3")).getAsJsonArray().get(0).getAsJsonObject().get("level").getAsString());
    }

    @Test
    public void finishedTripTakesAComplaint() {
        // complaint_state 未投诉 makes the detail offer a complaint.
        backend.add(ApiUrls.TAXIS_V3, json("{'no':'T5','pay_type_name':'企业支付','total_amount':25.5,'amount':25.5,"
                + "'service_order':{'state':'completed','state_name':'已完成','driver_name':'王师傅','source':'didi','complaint_state':'未投诉'}}"));
        CarDetailActivity detail = open(CarDetailActivity.class, new Intent().putExtra("order_no", "T5"));
        waitFor(() -> "已完成".equals(text(detail, R.id.car_detail_tv_status)));

        detail.findViewById(R.id.car_detail_tv_complain).performClick();
        Dialog complain = ShadowDialog.getLatestDialog();
        android.view.ViewGroup kinds = complain.findViewById(R.id.car_complain_fl_complain);
        // The first complaint kind is selected; its shown text is what is sent as the kind.
        kinds.getChildAt(0).performClick();
        ((EditText) complain.findViewById(R.id.car_complain_et_remark)).setText("绕路");
        complain.findViewById(R.id.car_complain_tbv_commit).performClick();

        // The detail finishes after a successful complaint rather than staying on screen.
        waitFor(detail::isFinishing);
        JsonObject sent = backend.get(ApiUrls.getTaxiComplaintUrl("T5")).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(((TextView) kinds.getChildAt(0)).getText().toString(), sent.get("kind").getAsString());
        assertEquals("绕路", sent.get("content").getAsString());
    }

    @Test
    public void calledTripIsComplainedAboutAndRatedFromItsDetailWhichThenReadsBoth() {
        // A called order, so its complaint and rating go to the URLs for that order number.
        String no = callTaxi().getStringExtra("order_no");
        // The order is read back by its own URL so rideEnds edits the stored order.
        rideEnds(backend.get(ApiUrls.TAXIS_V3 + "/" + no).getAsJsonObject());
        CarDetailActivity detail = finishedDetail(no);
        // Before the complaint the button reads 投诉.
        assertEquals("投诉", text(detail, R.id.car_detail_tv_complain));
        detail.findViewById(R.id.car_detail_tv_complain).performClick();
        Dialog complain = ShadowDialog.getLatestDialog();
        ((android.view.ViewGroup) complain.findViewById(R.id.car_complain_fl_complain)).getChildAt(0).performClick();
        // No remark text is typed, so a complaint is also accepted with only a kind.
        complain.findViewById(R.id.car_complain_tbv_commit).performClick();
        waitFor(detail::isFinishing);

        // Each step reopens the detail, because both the complaint and the rating finish the
        // detail screen.
        CarDetailActivity rating = finishedDetail(no);
        rating.findViewById(R.id.car_detail_tv_appraise).performClick();
        Dialog appraise = ShadowDialog.getLatestDialog();
        ((RatingBar) appraise.findViewById(R.id.car_appraise_rb_star)).setRating(4);
        appraise.findViewById(R.id.car_appraise_tbv_commit).performClick();
        waitFor(rating::isFinishing);

        CarDetailActivity done = finishedDetail(no);
        // The reloaded detail reads both actions as done.
        assertEquals("已投诉", text(done, R.id.car_detail_tv_complain));
        assertEquals("已评价", text(done, R.id.car_detail_tv_appraise));
    }

    @Test
    public void unpaidTripIsPaidByTheCompanyThenFinishedAndDeletedFromTheList() {
        // A company-paid order awaiting payment; total and amount are equal because no coupon is
        // seeded.
        backend.add(ApiUrls.TAXIS_V3, json("{'no':'T6','mode':0,'pay_type':'Company','pay_type_name':'企业支付','total_amount':25.5,'amount':25.5,"
                + "'service_order':{'state':'pending_pay','state_name':'待支付','source':'didi'}}"));
        CarDetailActivity detail = open(CarDetailActivity.class, new Intent().putExtra("order_no", "T6"));
        // The bottom bar with the pay button only shows once the order has loaded.
        waitFor(() -> detail.findViewById(R.id.car_detail_rl_bottom).getVisibility() == View.VISIBLE);
        // The pay guard measures 5 s from time 0; Robolectric's clock starts near 0, a device's long past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        detail.findViewById(R.id.car_detail_tbv_pay).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals("T6", pay.intent.getStringExtra("pay_order"));
        // pay_mode 0 matches the order's mode 0.
        assertEquals(0, pay.intent.getIntExtra("pay_mode", -1));
        // The confirm screen is run with the very intent the detail started, and its own result is
        // then returned to the detail.
        ConfirmPassActivity confirm = Robolectric.buildActivity(ConfirmPassActivity.class, pay.intent).setup().get();
        waitFor(confirm::isFinishing);
        // Passing the confirm screen's code and intent, rather than a made-up result, ties the
        // detail's reaction to what confirming payment actually returned.
        shadowOf(detail).receiveResult(pay.intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
        // A successful payment moves the detail on to the finish screen with the same order
        // number.
        assertEquals("T6", started(detail, CarFinishActivity.class).getStringExtra("order_no"));
        // the detail reloads the paid order; its answer comes before the stand-in stops
        waitFor(() -> !detail.isWaitDialogShowing());
        // 用车订单 lists it among the history, 已完成
        CarOrderListActivity list = open(CarOrderListActivity.class, new Intent());
        ListView orders = list.findViewById(R.id.car_order_list_lv);
        waitFor(() -> orders.getAdapter().getCount() == 1);
        View row = orders.getAdapter().getView(0, null, orders);
        assertEquals("已完成", ((TextView) row.findViewById(R.id.car_list_tv_status)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.car_list_rl_his).getVisibility());
        // a long press, 全选 and 删除 take it off the list: it reads 暂无用车订单
        row.findViewById(R.id.car_list_ll_content).performLongClick();
        // Edit mode, entered by the long press, is what makes the select-all and delete controls
        // act.
        list.findViewById(R.id.car_list_iv_select).performClick();
        list.findViewById(R.id.car_list_tv_del).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The empty-list view showing means the single order was removed.
        waitFor(() -> list.findViewById(R.id.layout_empty_tv_sure).isShown());
    }

    @Test
    public void aTaxiCouponIsOfferedOnAnUnpaidTaxiUntilItIsUsed() {
        // Two coupons: only the one whose rule_type is TaxiOrder applies to a taxi.
        backend.add(ApiUrls.COUPONS_V2, json("{'name':'酒店券','price':50,'rule_type':['HotelOrder']}"));
        backend.add(ApiUrls.COUPONS_V2, json("{'name':'打车券','price':5,'rule_type':['TaxiOrder']}"));
        // Two identical unpaid orders, so the second can show whether the coupon is still offered.
        for (String no : new String[]{"T7", "T8"}) {
            backend.add(ApiUrls.TAXIS_V3, json("{'no':'" + no + "','mode':0,'pay_type':'Company','pay_type_name':'企业支付','total_amount':25.5,"
                    + "'amount':25.5,'service_order':{'state':'pending_pay','state_name':'待支付','source':'didi'}}"));
        }
        // the taxi coupon alone is offered, and taken at once
        CarDetailActivity detail = open(CarDetailActivity.class, new Intent().putExtra("order_no", "T7"));
        waitFor(() -> "打车券".equals(text(detail, R.id.car_detail_tv_walfare_name)));
        // The coupon is applied at once: 25.5 minus 5 gives the 20.5 to pay.
        assertEquals("支付金额：¥20.5", text(detail, R.id.car_detail_tv_pay_amount));

        // Without this idle the tap on pay would fall inside the guard window and do nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        detail.findViewById(R.id.car_detail_tbv_pay).performClick();
        // Run to completion, the confirm screen uses the coupon on the backend; its result is not
        // needed here.
        ConfirmPassActivity confirm = Robolectric.buildActivity(ConfirmPassActivity.class, shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        waitFor(confirm::isFinishing);
        // used, it is offered no more
        CarDetailActivity next = open(CarDetailActivity.class, new Intent().putExtra("order_no", "T8"));
        // T8 is opened only after the payment, so the used coupon is no longer offered.
        waitFor(() -> "无可用福利券".equals(text(next, R.id.car_detail_tv_walfare_name)));
    }

    @Test
    public void finishedTripShowsTheAmountAndRewardCoupons() {
        // amount is read as the order amount, and a pending reward coupon is what makes the
        // get-welfare block visible.
        backend.add(ApiUrls.TAXIS_V3, json("{'no':'T4','amount':25.5,'reward_coupons':[{'name':'打车券','price':5,'status':'待使用'}],"
                + "'service_order':{'state':'completed','source':'didi','order_and_strive_time_diff':75}}"));
        // the extras CarFinishActivity.start puts
        CarFinishActivity finish = open(CarFinishActivity.class, new Intent().putExtra("order_no", "T4").putExtra("welfare", false));

        waitFor(() -> "25.5".equals(text(finish, R.id.car_finish_tv_order_amount)));
        // source didi is shown as the serving provider.
        assertEquals("本次服务由滴滴出行提供", text(finish, R.id.car_finish_tv_order_server));
        assertEquals(View.VISIBLE, finish.findViewById(R.id.car_finish_rl_get_welfare).getVisibility());
    }
}
