/*
 * Tests the bus booking flow under Robolectric against a test backend that is started and signed
 * into before each test. After each test the location property is cleared and the backend stopped.
 * Cities are chosen by answering the search screen's for-result starts with a BusCity. Schedules
 * and their verification answers are added to the backend before the list screen opens, and the
 * tests then read labels, list counts, toasts and started intents through the shared helpers.
 */
package com.elrevex.enterprisehouse100.bus.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bus.bean.BusCity;
import com.elrevex.enterprisehouse100.bus.bean.BusService;
import com.elrevex.enterprisehouse100.bus.bean.ScheduleVerify;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.alertMessage;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.signIn;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static com.elrevex.enterprisehouse100.bus.BusTesting.count;
import static com.elrevex.enterprisehouse100.bus.BusTesting.intent;
import static com.elrevex.enterprisehouse100.bus.BusTesting.json;
import static com.elrevex.enterprisehouse100.bus.BusTesting.row;
import static com.elrevex.enterprisehouse100.bus.BusTesting.started;
import static com.elrevex.enterprisehouse100.bus.BusTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bus search (cities, day, located departure), the city picker, and the day's schedules. */
@RunWith(RobolectricTestRunner.class)
public class BusBookingTest {
    /**
     * The key that verification answers are stored under, built from all-empty arguments. Each
     * answer added under it names the schedule it applies to.
     */
    private static final String VERIFY = ApiUrls.getBusScheduleVerifyUrl("", "", "", "", "", "", "");
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = com.elrevex.enterprisehouse100.activity.CoreTesting.start();
        signIn(backend);
    }

    @After
    public void stop() {
        // Cleared so a located city set by one test does not leak into the next.
        System.clearProperty("tencent.location");
        backend.stop();
    }

    /**
     * Answers the next for-result start with the given city and returns that request, so callers
     * can check its extras. A for-result start must be pending, or request is null.
     */
    private static Intent picked(Activity screen, String city) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("BusCity", new BusCity(city)));
        return request.intent;
    }

    @Test
    public void searchOpensTheSchedulesOfTheChosenCitiesAndDay() {
        // With no departure chosen, search shows a toast, and the destination field shows an alert
        // asking for a departure first.
        BusBookActivity book = Robolectric.buildActivity(BusBookActivity.class, intent(BusBookActivity.class)).setup().get();
        click(book, R.id.bus_book_tbv_search);
        assertEquals("请选择出发城市", ShadowToast.getTextOfLatestToast());
        click(book, R.id.bus_book_ll_togo);
        assertEquals("请先选择出发站", alertMessage());

        click(book, R.id.bus_book_ll_from);
        // The departure picker asks with city_type 1.
        assertEquals(1, picked(book, "上海").getIntExtra("city_type", 0));
        click(book, R.id.bus_book_ll_togo);
        // The destination picker asks with city_type 2 and is given the chosen departure as
        // "from".
        Intent togo = picked(book, "杭州");
        assertEquals(2, togo.getIntExtra("city_type", 0));
        assertEquals("上海", ((BusCity) togo.getSerializableExtra("from")).Name);
        assertEquals("杭州", text(book, R.id.bus_book_tv_togo));

        click(book, R.id.bus_book_tbv_search);
        Intent search = started(book, BusServiceActivity.class);
        assertEquals("上海", ((BusCity) search.getSerializableExtra("from")).Name);
        assertEquals("杭州", ((BusCity) search.getSerializableExtra("togo")).Name);
        // Without a date being picked, the search uses today.
        assertEquals(new CalendarDate().yyyy_MM_dd, ((CalendarDate) search.getSerializableExtra("CalendarDate")).yyyy_MM_dd);
    }

    @Test
    public void theLocatedCityBecomesTheDepartureOnceTheCitiesAreIn() {
        // The property holds latitude, longitude and city name. Permission is granted before the
        // screen is built. The shown departure is expected to be the plain city name, without the
        // suffix in the property.
        System.setProperty("tencent.location", "31.23,121.47,上海市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BusBookActivity book = Robolectric.buildActivity(BusBookActivity.class, intent(BusBookActivity.class)).setup().get();
        waitFor(() -> "上海".equals(text(book, R.id.bus_book_tv_from)));
    }

    @Test
    public void cityPickerGroupsByLetterSearchesPinyinAndReturnsTheCity() {
        // The departure picker groups cities into five flags: a hot group first, then letters from
        // B.
        BusCityActivity picker = Robolectric.buildActivity(BusCityActivity.class, intent(BusCityActivity.class).putExtra("city_type", 1)).setup().get();
        waitFor(() -> count(picker, R.id.select_city_lv_flag) == 5);
        assertEquals("热", text(row(picker, R.id.select_city_lv_flag, 0), R.id.unified_flag_tv_name));
        assertEquals("B", text(row(picker, R.id.select_city_lv_flag, 1), R.id.unified_flag_tv_name));

        ((EditText) picker.findViewById(R.id.select_city_et_search)).setText("h");
        ((EditText) picker.findViewById(R.id.select_city_et_search)).setText("hz");
        // Two pinyin initials narrow the search to one city, which is returned as the result when
        // tapped.
        waitFor(() -> count(picker, R.id.select_city_lv_search_result) == 1);
        row(picker, R.id.select_city_lv_search_result, 0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals("杭州", ((BusCity) shadowOf(picker).getResultIntent().getSerializableExtra("BusCity")).Name);
    }

    /**
     * Seeds two schedules for today on one route, the first with 12 tickets left and the second
     * with none. It opens the list and waits until both rows show.
     */
    private BusServiceActivity schedules() {
        backend.add(ApiUrls.getBusSchedulesUrl("", "", ""), json("{'ScheduleNo':'S1','CoachNo':'C1','DptStation':'上海南站','ArrStation':'杭州东站',"
                + "'Departure':'上海','Destination':'杭州','DepartureDate':'" + new CalendarDate().yyyy_MM_dd + "','DepartureTime':'23:30',"
                + "'PeriodTime':'150','TicketPrice':68,'TicketLeft':12,'OrderTicketCount':5}"));
        backend.add(ApiUrls.getBusSchedulesUrl("", "", ""), json("{'ScheduleNo':'S2','CoachNo':'C2','DptStation':'上海南站','ArrStation':'杭州北站',"
                + "'Departure':'上海','Destination':'杭州','DepartureDate':'" + new CalendarDate().yyyy_MM_dd + "','DepartureTime':'23:50',"
                + "'PeriodTime':'160','TicketPrice':70,'TicketLeft':0,'OrderTicketCount':5}"));
        Intent open = intent(BusServiceActivity.class).putExtra("from", new BusCity("上海")).putExtra("togo", new BusCity("杭州"))
                .putExtra("CalendarDate", new CalendarDate());
        BusServiceActivity list = Robolectric.buildActivity(BusServiceActivity.class, open).setup().get();
        waitFor(() -> count(list, R.id.bus_service_lv_service) == 2);
        return list;
    }

    @Test
    public void theSearchListsOnlyTheSchedulesOfItsRouteAndDay() {
        // Tomorrow is today's date with the day advanced by one.
        CalendarDate today = new CalendarDate(), tomorrow = new CalendarDate();
        tomorrow.setDay(tomorrow.getDay() + 1);
        // Each row holds number, origin, destination and date. Only the first matches the searched
        // route and day.
        String[][] stored = {{"S1", "广州", "上海", today.yyyy_MM_dd}, {"S2", "广州", "上海", tomorrow.yyyy_MM_dd}, {"S3", "上海", "杭州", today.yyyy_MM_dd}};
        for (String[] schedule : stored) {
            backend.add(ApiUrls.getBusSchedulesUrl("", "", ""), json("{'ScheduleNo':'" + schedule[0] + "','CoachNo':'" + schedule[0] + "','DptStation':'"
                    + schedule[1] + "站','ArrStation':'" + schedule[2] + "站','Departure':'" + schedule[1] + "','Destination':'" + schedule[2]
                    + "','DepartureDate':'" + schedule[3] + "','DepartureTime':'23:30','PeriodTime':'150','TicketPrice':68,'TicketLeft':12}"));
        }
        Intent open = intent(BusServiceActivity.class).putExtra("from", new BusCity("广州")).putExtra("togo", new BusCity("上海"))
                .putExtra("CalendarDate", today);
        BusServiceActivity list = Robolectric.buildActivity(BusServiceActivity.class, open).setup().get();
        waitFor(() -> count(list, R.id.bus_service_lv_service) > 0);
        assertEquals(1, count(list, R.id.bus_service_lv_service));
        assertEquals("广州站", text(row(list, R.id.bus_service_lv_service, 0), R.id.bus_service_tv_start));
        // 后一天 twice: tomorrow's one schedule, then a day with none stored lists none and shows the empty view's art
        click(list, R.id.bus_service_tv_after);
        waitFor(() -> count(list, R.id.bus_service_lv_service) > 0);
        click(list, R.id.bus_service_tv_after);
        View empty = list.findViewById(R.id.bus_service_rl_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, count(list, R.id.bus_service_lv_service));
        // The empty view's first child is an image that has a drawable.
        assertTrue(((ImageView) ((ViewGroup) empty).getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void aVerifiedScheduleOpensTheOrderForm() {
        BusServiceActivity list = schedules();
        assertEquals("余票12张", text(row(list, R.id.bus_service_lv_service, 0), R.id.bus_service_tv_residual));
        assertEquals("已售完", text(row(list, R.id.bus_service_lv_service, 1), R.id.bus_service_tv_residual));
        // One verify answer per schedule. S1's also carries refund terms.
        backend.add(VERIFY, json("{'schedule_no':'S1','is_success':true,'service_price':5,'can_refund':1,'refund_before_depart':30}"));
        backend.add(VERIFY, json("{'schedule_no':'S2','is_success':true,'service_price':8}"));

        row(list, R.id.bus_service_lv_service, 0).performClick();
        Intent order = started(list, BusOrderActivity.class);
        assertEquals("S1", ((BusService) order.getSerializableExtra("BusService")).ScheduleNo);
        assertEquals(5, ((ScheduleVerify) order.getSerializableExtra("ScheduleVerify")).service_price, 0);
        // A booking started from the list carries -1 as its flow order id, meaning no approval is
        // attached.
        assertEquals(-1, order.getIntExtra("approve_flow_order_id", 0));
        // The sold-out S2 still opens the order form, since its verify answer succeeded, with its
        // own service price.
        row(list, R.id.bus_service_lv_service, 1).performClick();
        assertEquals(8, ((ScheduleVerify) started(list, BusOrderActivity.class).getSerializableExtra("ScheduleVerify")).service_price, 0);
    }

    @Test
    public void aScheduleWithNoCheckIsNotBookableAndPastDaysAreRefused() {
        BusServiceActivity list = schedules();
        // Only S1 has a verify answer. Tapping S2 shows the not-bookable toast, and the list is
        // then reloaded.
        backend.add(VERIFY, json("{'schedule_no':'S1','is_success':true}"));
        row(list, R.id.bus_service_lv_service, 1).performClick();
        waitFor(() -> "该班次暂不可预定".equals(ShadowToast.getTextOfLatestToast()));
        // the list is reloaded
        waitFor(() -> count(list, R.id.bus_service_lv_service) == 2);
        // After the reload, row 0 still shows S1's stations.
        assertEquals("上海南站", text(row(list, R.id.bus_service_lv_service, 0), R.id.bus_service_tv_start));
        assertEquals("杭州东站", text(row(list, R.id.bus_service_lv_service, 0), R.id.bus_service_tv_end));

        click(list, R.id.bus_service_tv_before);
        // Going back from today is refused with a toast.
        assertEquals("只能查看当天及以后的车次", ShadowToast.getTextOfLatestToast());
    }
}
