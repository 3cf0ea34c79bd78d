/*
 * Walks the transfer booking flow screen by screen under Robolectric, each test first getting a
 * fresh backend and signing in. The booking screen collects its places and contact by starting
 * pickers for a result, which answer() satisfies with a RESULT_OK intent. It then starts
 * EstimateActivity with product_id 13 for a drop-off; a pickup goes through FlightNoChooseActivity
 * first and arrives with product_id 12. EstimateActivity groups the seeded quotes into car-type
 * tabs and hands the chosen quote to EstimateOrderActivity, which posts the order and opens the
 * detail and list screens. The special-line list shows a flight dialog for a pickup and a use-time
 * dialog for a drop-off, and both paths also end in EstimateActivity.
 */
package com.elrevex.enterprisehouse100.reception.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.reception.bean.Estimate;
import com.elrevex.enterprisehouse100.reception.bean.SpecialService;
import com.elrevex.enterprisehouse100.reception.recption.activity.SelectAddressActivity;
import com.elrevex.enterprisehouse100.reception.recption.activity.UnifiedActivity;
import com.elrevex.enterprisehouse100.reception.recption.bean.PreAddress;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.signIn;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static com.elrevex.enterprisehouse100.bus.BusTesting.intent;
import static com.elrevex.enterprisehouse100.bus.BusTesting.item;
import static com.elrevex.enterprisehouse100.bus.BusTesting.json;
import static com.elrevex.enterprisehouse100.bus.BusTesting.started;
import static com.elrevex.enterprisehouse100.bus.BusTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Booking a transfer: the four tabs, the flight pick, quotes by car type, the special lines and the confirmed order. */
@RunWith(RobolectricTestRunner.class)
public class ReceptionBookingTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = com.elrevex.enterprisehouse100.activity.CoreTesting.start();
        signIn(backend);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Builds UnifiedBase fixtures by passing the single-quoted JSON through json() and then Gson,
     * so a place can be written as a compact literal.
     */
    private static UnifiedBase place(String json) {
        return new Gson().fromJson(json(json), UnifiedBase.class);
    }

    /**
     * SHANGHAI is a city (id 2) with no code; PUDONG is an airport in that same city with code PVG
     * and coordinates, and the assertions later look for exactly these values.
     */
    private static final UnifiedBase SHANGHAI = place("{'city_id':2,'city_name':'上海','name':'上海'}");
    private static final UnifiedBase PUDONG = place("{'city_id':2,'city_name':'上海','name':'上海浦东国际机场T2','code':'PVG','longitude':121.808,'latitude':31.151}");

    /**
     * The fixed start or destination address; tests recognise it later by its displayname.
     */
    private static PreAddress address() {
        PreAddress address = new PreAddress();
        address.displayname = "人民广场";
        address.address = "黄浦区人民大道";
        address.lat = 31.2304;
        address.lng = 121.4737;
        return address;
    }

    /**
     * Takes the oldest pending start-for-result of the screen and delivers RESULT_OK with the
     * given intent to it. Each call consumes one request, so calls must follow, and pair
     * one-to-one with, the clicks that opened the pickers.
     */
    private static void answer(Activity screen, Intent result) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    private static CommonContact contact() {
        return new CommonContact("李四", "13911112222");
    }

    @Test
    public void anAirportDropOffIsQuotedWithAddressAirportTimeAndContact() {
        // One special line is seeded, and the tip icon turning visible is what the test waits for
        // before clicking.
        backend.add(ApiUrls.CAR_SPECIAL_LINES, json("{'service':12,'service_name':'浦东机场接机'}"));
        ReceptionActivity book = Robolectric.buildActivity(ReceptionActivity.class, intent(ReceptionActivity.class)).setup().get();
        waitFor(() -> book.findViewById(R.id.reception_iv_tip).getVisibility() == View.VISIBLE);
        // With nothing filled in, confirming on the tab shown first asks for a flight number,
        // which marks that tab as the pickup.
        click(book, R.id.reception_tbv_comfirm);
        assertEquals("请选择航班号", ShadowToast.getTextOfLatestToast());

        // type_1 switches to the drop-off tab, where rl_top picks the start address and rl_mid
        // picks the airport.
        click(book, R.id.reception_tv_type_1);
        click(book, R.id.reception_rl_top);
        assertEquals(SelectAddressActivity.class.getName(), shadowOf(book).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        // The address picker answers with the city and the address together in one intent.
        answer(book, new Intent().putExtra("UnifiedBase", SHANGHAI).putExtra("address", address()));
        click(book, R.id.reception_rl_mid);
        // The airport picker is opened with type 2, the same value PlacePickerTest uses to get the
        // airport list.
        assertEquals(2, shadowOf(book).peekNextStartedActivityForResult().intent.getIntExtra("type", 0));
        answer(book, new Intent().putExtra("UnifiedBase", PUDONG));
        assertEquals("人民广场", text(book, R.id.reception_tv_up_edit));
        assertEquals("上海浦东国际机场T2", text(book, R.id.reception_tv_down_edit));

        click(book, R.id.reception_tv_time);
        // Confirming the time dialog without changing anything still fills the time field, and its
        // text is kept to compare with the "time" extra later.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_time_tv_comfirm).performClick();
        String time = text(book, R.id.reception_tv_time);
        click(book, R.id.reception_edit_phone);
        // The contact picker returns a list; the phone field then shows the phone of its single
        // entry.
        answer(book, new Intent().putExtra("CommonContact", new ArrayList<>(Arrays.asList(contact()))));
        assertEquals("13911112222", text(book, R.id.reception_edit_phone));

        // A drop-off goes straight to a quote: product_id 13, the picked airport as "station",
        // plus the address, the city, the time and the contact.
        click(book, R.id.reception_tbv_comfirm);
        Intent quote = started(book, EstimateActivity.class);
        assertEquals(13, quote.getIntExtra("product_id", 0));
        assertEquals("PVG", ((UnifiedBase) quote.getSerializableExtra("station")).code);
        assertEquals("人民广场", ((PreAddress) quote.getSerializableExtra("address")).displayname);
        assertEquals("上海", ((UnifiedBase) quote.getSerializableExtra("city")).city_name);
        assertEquals(time, quote.getStringExtra("time"));
        assertEquals("李四", ((CommonContact) quote.getSerializableExtra("contact")).name);
    }

    @Test
    public void aFlightPickupChoosesTheFlightAndItsArrivalTerminal() {
        ReceptionActivity book = Robolectric.buildActivity(ReceptionActivity.class, intent(ReceptionActivity.class)).setup().get();
        ((EditText) book.findViewById(R.id.reception_edit_up)).setText("mu5101");
        click(book, R.id.reception_rl_mid);
        answer(book, new Intent().putExtra("UnifiedBase", SHANGHAI).putExtra("address", address()));
        click(book, R.id.reception_edit_phone);
        answer(book, new Intent().putExtra("CommonContact", new ArrayList<>(Arrays.asList(contact()))));
        click(book, R.id.reception_tbv_comfirm);
        // A number alone is not enough: the date is still missing, so confirming only shows a
        // toast.
        assertEquals("请选择航班日期", ShadowToast.getTextOfLatestToast());
        click(book, R.id.reception_tv_fly_time);
        ListView days = (ListView) ((android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The day list sits in the dialog's content view; the item at position 2 yields today's
        // date, as the next assertion shows.
        days.performItemClick(days.getAdapter().getView(2, null, days), 2, 2);
        assertEquals(new CalendarDate().yyyy_MM_dd, text(book, R.id.reception_tv_fly_time));
        click(book, R.id.reception_tbv_comfirm);
        // Once a date is set, confirming opens the flight chooser rather than a quote, and the
        // flight number is passed on exactly as typed, in lower case.
        Intent flights = started(book, FlightNoChooseActivity.class);
        assertEquals("mu5101", flights.getStringExtra("flight_no"));

        // The flight status reply is seeded after the chooser intent has been captured but before
        // the chooser is built, because building it asks the backend.
        backend.add(ApiUrls.getFlightStatusUrl("", ""), json("{'FlightNo':'MU5101','FlightDepAirport':'首都','FlightHTerminal':'T3',"
                + "'FlightArrAirport':'浦东','FlightTerminal':'T2','FlightArrcode':'PVG','FlightDeptimePlanDate':'" + new CalendarDate().yyyy_MM_dd
                + " 08:00','FlightArrtimePlanDate':'" + new CalendarDate().yyyy_MM_dd + " 10:15'}"));
        FlightNoChooseActivity choose = Robolectric.buildActivity(FlightNoChooseActivity.class, flights).setup().get();
        RecyclerView list = choose.findViewById(R.id.recycle_flight_no);
        // One flight yields two rows; row 1 is the flight, and it shows the arrival airport joined
        // to its terminal.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        View flight = item(choose, R.id.recycle_flight_no, 1);
        assertEquals("浦东T2", text(flight, R.id.tv_end_address));
        // Tapping the flight starts a pickup quote with product_id 12, the full Pudong T2 name as
        // the station although the reply only carries 浦东, T2 and PVG, and the time set to the
        // planned arrival of today at 10:15.
        flight.performClick();
        Intent quote = started(choose, EstimateActivity.class);
        assertEquals(12, quote.getIntExtra("product_id", 0));
        assertEquals("上海浦东国际机场T2", ((UnifiedBase) quote.getSerializableExtra("station")).name);
        assertEquals(new CalendarDate().yyyy_MM_dd + " 10:15", quote.getStringExtra("time"));
        assertEquals("人民广场", ((PreAddress) quote.getSerializableExtra("address")).displayname);
    }

    @Test
    public void theFlightNumberListShowsOnlyTheFlightAskedOnItsDay() {
        CalendarDate today = new CalendarDate(), tomorrow = new CalendarDate();
        tomorrow.setDay(tomorrow.getDay() + 1);
        // Three stored flights: the asked number today, another number today, and the asked number
        // tomorrow; only the first matches both the number and the day.
        String[][] stored = {{"MU5101", today.yyyy_MM_dd, "浦东"}, {"CA1501", today.yyyy_MM_dd, "虹桥"}, {"MU5101", tomorrow.yyyy_MM_dd, "虹桥"}};
        for (String[] flight : stored) {
            backend.add(ApiUrls.getFlightStatusUrl("", ""), json("{'FlightNo':'" + flight[0] + "','FlightArrAirport':'" + flight[2]
                    + "','FlightTerminal':'T2','FlightDeptimePlanDate':'" + flight[1] + " 08:00','FlightArrtimePlanDate':'" + flight[1] + " 10:15'}"));
        }
        // As the pickup tab starts it, with the number as typed.
        Intent flights = intent(FlightNoChooseActivity.class).putExtra("flight_no", "mu5101").putExtra("CalendarDate_Plane", today)
                .putExtra("address", address()).putExtra("contact", contact()).putExtra("city", SHANGHAI);
        FlightNoChooseActivity choose = Robolectric.buildActivity(FlightNoChooseActivity.class, flights).setup().get();
        RecyclerView list = choose.findViewById(R.id.recycle_flight_no);
        // The test first waits for any row and then requires exactly two, the same two rows a
        // single flight produced above. That proves the other two stored flights were left out and
        // that "mu5101" matched "MU5101".
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("浦东T2", text(item(choose, R.id.recycle_flight_no, 1), R.id.tv_end_address));
    }

    private void seedQuotes() {
        // Type 1 of product 13 gets two quotes, at 120 and 100, and only the 100 one is marked
        // specialLine.
        backend.add(ApiUrls.CAR_ESTIMATES, json("{'product_id':13,'carTypeId':1,'carTypeName':'舒适型','alias':'快车A','price':120,'salePrice':120,'seats':4,'baggages':2,'supplierCd':'DiDi'}"));
        backend.add(ApiUrls.CAR_ESTIMATES, json("{'product_id':13,'carTypeId':1,'carTypeName':'舒适型','alias':'快车B','price':100,'salePrice':100,'seats':4,'baggages':2,'supplierCd':'ShouQi','specialLine':true}"));
        // Type 2 of product 13 has one quote at 200 with six seats. The product 14 quote is there
        // so the tabs can show it is excluded.
        backend.add(ApiUrls.CAR_ESTIMATES, json("{'product_id':13,'carTypeId':2,'carTypeName':'商务型','alias':'商务C','price':200,'salePrice':200,'seats':6,'baggages':4,'supplierCd':'YiHai'}"));
        backend.add(ApiUrls.CAR_ESTIMATES, json("{'product_id':14,'carTypeId':3,'carTypeName':'豪华型','alias':'接站D','price':300,'salePrice':300,'seats':4,'baggages':2}"));
    }

    /**
     * Opens the quote screen for a drop-off, product 13 at PUDONG. specialOnly sets
     * isSpecialService, and the method waits until the car-type list holds at least one quote.
     */
    private EstimateActivity quotes(boolean specialOnly) {
        Intent open = intent(EstimateActivity.class).putExtra("CalendarDate", new CalendarDate(2030, 5, 1)).putExtra("time", "2030-05-01 10:30")
                .putExtra("city", SHANGHAI).putExtra("address", address()).putExtra("product_id", 13).putExtra("station", PUDONG)
                .putExtra("contact", contact()).putExtra("isSpecialService", specialOnly);
        EstimateActivity estimate = Robolectric.buildActivity(EstimateActivity.class, open).setup().get();
        waitFor(() -> ((RecyclerView) estimate.findViewById(R.id.recycle_car_type)).getAdapter().getItemCount() > 0);
        return estimate;
    }

    @Test
    public void quotesComeByCarTypeCheapestFirstAndOneIsChosen() {
        seedQuotes();
        EstimateActivity estimate = quotes(false);
        // Two tabs, for car types 1 and 2 of product 13; product 14's type 3 gets no tab.
        assertEquals(2, ((RecyclerView) estimate.findViewById(R.id.recycle_car_type_tab)).getAdapter().getItemCount());
        // Within type 1 the 100 quote is listed before the 120 quote.
        assertEquals("快车B", text(item(estimate, R.id.recycle_car_type, 0), R.id.estimate_car_tv_name));
        assertEquals("快车A", text(item(estimate, R.id.recycle_car_type, 1), R.id.estimate_car_tv_name));
        assertEquals("x 4", text(estimate, R.id.tv_people_num));
        // The travel estimate text arrives after the list, so the test waits for its prefix.
        waitFor(() -> text(estimate, R.id.estimate_tv_travel).startsWith("预计时长"));

        // Switching to the second tab shows its single quote, and the seat count changes to six.
        item(estimate, R.id.recycle_car_type_tab, 1).performClick();
        assertEquals(1, ((RecyclerView) estimate.findViewById(R.id.recycle_car_type)).getAdapter().getItemCount());
        assertEquals("x 6", text(estimate, R.id.tv_people_num));
        // The confirm button inside a quote row opens the order screen with that Estimate and the
        // same product_id.
        item(estimate, R.id.recycle_car_type, 0).findViewById(R.id.estimate_car_tbv_comfirm).performClick();
        Intent order = started(estimate, EstimateOrderActivity.class);
        assertEquals("商务C", ((Estimate) order.getSerializableExtra("Estimate")).alias);
        assertEquals(13, order.getIntExtra("product_id", 0));

        // With isSpecialService set, only the quote marked specialLine stays in type 1, so the
        // list holds one row.
        assertEquals(1, ((RecyclerView) quotes(true).findViewById(R.id.recycle_car_type)).getAdapter().getItemCount());
    }

    @Test
    public void theConfirmedOrderIsCreatedAndOpensTheListAndTheDetail() {
        // salePrice 198 differs from price 200, so the assertions can tell which figure is
        // displayed.
        Estimate chosen = new Gson().fromJson(json("{'carTypeId':2,'carTypeName':'商务型','alias':'商务C','price':200,'salePrice':198,"
                + "'supplierCd':'DiDi','supplierName':'滴滴','priceEstimateMark':'M1','timestamp':'1'}"), Estimate.class);
        Intent open = intent(EstimateOrderActivity.class).putExtra("CalendarDate", new CalendarDate(2030, 5, 1)).putExtra("time", "2030-05-01 10:30")
                .putExtra("city", SHANGHAI).putExtra("address", address()).putExtra("product_id", 13).putExtra("station", PUDONG)
                .putExtra("Estimate", chosen).putExtra("approve_flow_order_id", -1);
        EstimateOrderActivity confirm = Robolectric.buildActivity(EstimateOrderActivity.class, open).setup().get();
        assertEquals("198", text(confirm, R.id.estimate_order_tv_price));
        assertEquals("上海浦东国际机场T2", text(confirm, R.id.estimate_order_tv_arrive));
        // Tapping the "know" link hides the top tip.
        click(confirm, R.id.order_list_tv_tip_know);
        assertEquals(View.GONE, confirm.findViewById(R.id.order_list_ll_top_tip).getVisibility());

        click(confirm, R.id.estimate_order_rl_person);
        // The contact picker and the remark picker are answered in the order they were opened; the
        // remark returns a use text and a project center.
        answer(confirm, new Intent().putExtra("CommonContact", new ArrayList<>(Arrays.asList(contact()))));
        click(confirm, R.id.estimate_order_et_remark);
        answer(confirm, new Intent().putExtra("remark_use", "出差")
                .putExtra("remark_attri", new com.elrevex.enterprisehouse100.unified.remark.ProjectCenter(5, "项目A")));
        // The main looper is advanced five seconds before the first confirm tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Two confirm taps in a row: the second is answered with a toast asking to wait a
        // one-digit number of seconds, and the backend ends up with a single order.
        click(confirm, R.id.estimate_order_tbv_comfirm);
        confirm.findViewById(R.id.estimate_order_tbv_comfirm).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().matches("请等待\\d秒后再操作"));
        // The created order starts both the detail and the list screens, shows a success toast and
        // finishes the confirm screen.
        Intent detail = started(confirm, EstimateOrderDetailActivity.class);
        started(confirm, EstimateOrderListActivity.class);
        assertTrue(ShadowToast.showedToast("订单创建成功"));
        assertTrue(confirm.isFinishing());

        // The stored order under the detail's order_no carries the posted fields: product 13, car
        // type 2, the contact, both addresses, PVG as landmark_no and the time string unchanged.
        com.google.gson.JsonObject order = backend.get(ApiUrls.CAR_ORDER_DETAIL + detail.getStringExtra("order_no")).getAsJsonObject();
        assertEquals(13, order.get("product_id").getAsInt());
        assertEquals(2, order.get("carTypeId").getAsInt());
        assertEquals(1, backend.get(ApiUrls.CAR_ORDERS).getAsJsonArray().size());
        assertEquals("李四", order.get("contact_name").getAsString());
        assertEquals("人民广场", order.get("start_address").getAsString());
        assertEquals("上海浦东国际机场T2", order.get("end_address").getAsString());
        assertEquals("PVG", order.get("landmark_no").getAsString());
        assertEquals("2030-05-01 10:30", order.get("car_use_time").getAsString());
        EstimateOrderDetailActivity placed = Robolectric.buildActivity(EstimateOrderDetailActivity.class, detail).setup().get();
        // The detail screen fills in asynchronously; its type label joins the drop-off label with
        // the car type, and its price is the sale price 198.
        waitFor(() -> "送机-商务型".equals(text(placed, R.id.order_detail_tv_type)));
        assertEquals("¥ 198", text(placed, R.id.order_detail_tv_price));
    }

    @Test
    public void specialLinesAskForTheFlightOnPickupsAndTheTimeOtherwise() {
        SpecialService pickup = new Gson().fromJson(json("{'service':12,'service_name':'浦东机场接机','from_city_id':2,'from_city_name':'上海',"
                + "'from_address':'浦东机场','from_latitude':'31.15','from_longitude':'121.80','to_city_id':2,'to_city_name':'上海',"
                + "'to_address':'人民广场','to_latitude':'31.23','to_longitude':'121.47','price':'150','car_type_names':'舒适型,商务型','supplier_names':'滴滴'}"),
                SpecialService.class);
        // The drop-off is made by serializing the pickup with Gson and swapping service 12 for 13,
        // the name, and the car types down to one, so every other field stays identical.
        SpecialService dropOff = new Gson().fromJson(new Gson().toJson(pickup).replace("\"service\":12", "\"service\":13")
                .replace("浦东机场接机", "浦东机场送机").replace("舒适型,商务型", "商务型"), SpecialService.class);
        SpecialServiceActivity lines = Robolectric.buildActivity(SpecialServiceActivity.class, intent(SpecialServiceActivity.class)
                .putExtra("specialServiceBean", new ArrayList<>(Arrays.asList(pickup, dropOff)))).setup().get();
        View first = item(lines, R.id.recycle_special_service, 0);
        // The pickup row holds one child per comma-separated car type name, so two.
        assertEquals(2, ((android.view.ViewGroup) first.findViewById(R.id.ll_special_service)).getChildCount());
        // the row recycled for the drop-off shows its one car type alone
        RecyclerView list = lines.findViewById(R.id.recycle_special_service);
        // Binding one holder to row 0 and then to row 1 reproduces view recycling. Ending with one
        // child, not 2 + 1 = 3, shows that binding drops the previous row's car types.
        RecyclerView.ViewHolder recycled = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(recycled, 0);
        list.getAdapter().bindViewHolder(recycled, 1);
        assertEquals(1, ((android.view.ViewGroup) recycled.itemView.findViewById(R.id.ll_special_service)).getChildCount());

        // Service 12 opens the flight dialog, while service 13 opens the use-time dialog.
        first.findViewById(R.id.tbv_confirm).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FlightInfoDialog);
        item(lines, R.id.recycle_special_service, 1).findViewById(R.id.tbv_confirm).performClick();
        Dialog useCar = ShadowDialog.getLatestDialog();
        assertTrue(useCar instanceof UseCarTimeDialog);
        // Confirming before a time is picked gives a toast; after the nested time dialog is
        // confirmed, a second tap starts the quote.
        useCar.findViewById(R.id.tbv_comfirm).performClick();
        assertEquals("请选择用车时间！", ShadowToast.getTextOfLatestToast());
        useCar.findViewById(R.id.reception_tv_time).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_time_tv_comfirm).performClick();
        useCar.findViewById(R.id.tbv_comfirm).performClick();

        // The special-line quote uses the drop-off's product 13 and sets isSpecialService;
        // from_address becomes the address and to_address becomes the station name.
        Intent quote = started(lines, EstimateActivity.class);
        assertEquals(13, quote.getIntExtra("product_id", 0));
        assertTrue(quote.getBooleanExtra("isSpecialService", false));
        assertEquals("浦东机场", ((PreAddress) quote.getSerializableExtra("address")).displayname);
        assertEquals("人民广场", ((UnifiedBase) quote.getSerializableExtra("station")).name);
    }
}
