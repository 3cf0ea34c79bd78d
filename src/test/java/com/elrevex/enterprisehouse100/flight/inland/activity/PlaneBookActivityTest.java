/*
 * Drives the domestic flight order, pay, refund and rebooking screens against a backend that each
 * test starts signed in and stops in a finally block. Only savedCitiesAreShown uses no backend.
 * Helpers build the one-way order form from intent extras, answer the passenger picker and the
 * change calendar by delivering their results directly, and store fare rules and change flights in
 * the backend. The flows follow one shape: a click on a screen starts the next activity, whose
 * intent FlightTestSupport.started captures so the test can build it. Payment goes through
 * FlightTestSupport, and order numbers are made by the backend, so they are read back from its
 * stored order lists to reopen orders by order_no.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import static com.elrevex.enterprisehouse100.flight.FlightTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bus.BusTesting;
import com.elrevex.enterprisehouse100.flight.FlightOrderListActivity;
import com.elrevex.enterprisehouse100.flight.FlightTestSupport;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.inland.bean.BkBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.DetailBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneBkTgqBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneChangeFlightBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneDetail;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneDetailVendorBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The domestic flight search opens with the cities saved by the last search; an order placed or a
 * rebooking opens its pay screen, the company account stopped above the company's fare rule; a paid
 * order is ticketed (a round trip both legs), offers refund and rebooking to a day's change flights,
 * and a rebooking's fee is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaneBookActivityTest {

    /**
     * Both cities are saved under the "Plane_City" entries before the search screen is built,
     * because it fills its from and to labels while it is created.
     */
    @Test
    public void savedCitiesAreShown() {
        City from = new City("北京", "beijing");
        from.short_name = "北京";
        City to = new City("成都", "chengdu");
        to.short_name = "成都";
        PreferenceStore.saveCityHistoryEntry(RuntimeEnvironment.getApplication(), "Plane_City", "City_departure", JsonUtils.toJson(from));
        PreferenceStore.saveCityHistoryEntry(RuntimeEnvironment.getApplication(), "Plane_City", "City_Arrive", JsonUtils.toJson(to));

        PlaneBookActivity activity = Robolectric.buildActivity(PlaneBookActivity.class).setup().get();

        // trim() ignores any padding around the city name in the label.
        assertEquals("北京", ((TextView) activity.findViewById(R.id.plane_book_tv_from)).getText().toString().trim());
        assertEquals("成都", ((TextView) activity.findViewById(R.id.plane_book_tv_togo)).getText().toString().trim());
    }

    /** Clicks the button of the latest alert once it shows. */
    private static void answer(int button) throws Exception {
        // Waits until the latest alert is actually showing, so a dismissed earlier alert is not
        // clicked by mistake.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
    }

    /** The one-way order form for MU5101 (东方航空) from 北京 to 上海 at 1000, its baggage rule stored. */
    private static Activity orderForm(Backend backend) {
        // The fare pieces are the vendor price of 1000 and an arf of 50, which together give the
        // 1050 that the pay test checks against the fare rule. The baggage rule is put into the
        // backend before setup, so the form's baggage request finds it.
        PlaneServiceBean go = new PlaneServiceBean();
        go.carrier = "MU";
        go.actFlightNum = "MU5101";
        go.dptTime = "08:00";
        go.arf = 50;
        PlaneDetail detail = new PlaneDetail();
        detail.flight_no = "MU5101";
        detail.airline_name = "东方航空";
        detail.dept_city = "北京";
        detail.arr_city = "上海";
        detail.dept_airport = "首都机场";
        detail.arrive_airport = "虹桥机场";
        detail.dept_terminal = detail.arrive_terminal = "T2";
        detail.dep_code = "PEK";
        detail.arrive_code = "SHA";
        detail.start_time = "08:00";
        detail.end_time = "10:10";
        detail.dept_date = detail.arrive_date = "2030-05-01";
        detail.arf = 50;
        PlaneDetailVendorBean vendor = new PlaneDetailVendorBean();
        vendor.price = 1000;
        vendor.cabin = "Y";
        BkBean policy = new BkBean();
        policy.print_price = "1000";
        policy.tgq_show_data = new PlaneBkTgqBean();
        policy.tgq_show_data.tgqText = "起飞前2小时外退票收取10%手续费";
        // Every extra the form is given travels in this intent, and CalendarDate and both cities
        // are fresh objects.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneOrderActivity.class)
                .putExtra("CalendarDate", new CalendarDate()).putExtra("mGo", go).putExtra("from", new City("北京", "beijing"))
                .putExtra("togo", new City("上海", "shanghai")).putExtra("PlaneDetail", detail).putExtra("Vendor", vendor)
                .putExtra("PlaneBkBean", policy).putExtra("approve_flow_order_id", -1);
        backend.put(ApiUrls.BAGGAGE, JsonParser.parseString("{\"specialRules\":[\"免费托运行李额20KG\"]}"));
        return Robolectric.buildActivity(PlaneOrderActivity.class, intent).setup().get();
    }

    /** Picks 王五, and the others named, as the passengers on the order form. */
    private static void addPassenger(Activity form, String... others) {
        // 王五 always comes first, followed by the others in the order given, so list positions in
        // the tests match this order.
        ArrayList<CommonContact> picked = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>(Arrays.asList(others));
        names.add(0, "王五");
        for (String name : names) {
            CommonContact passenger = new CommonContact();
            passenger.name = name;
            passenger.birthday = "1990-01-01";
            Certificate card = new Certificate();
            card.flight_id_type = "NI";
            // Certificate numbers differ by passenger: the first ends in 1234 (4 + 0) and the
            // second in 1235 (4 + 1).
            card.no = "11010119900101123" + (4 + picked.size());
            card.isSelect = true;
            passenger.certificates = new ArrayList<>(Arrays.asList(card));
            picked.add(passenger);
        }
        form.findViewById(R.id.add_passenger).performClick();
        // The picker the click started is never run. The test consumes its intent and returns
        // RESULT_OK with the contacts, as the picker would.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("CommonContact", picked));
    }

    /** Stores the company's fare rule: cabin Y up to the price, at most 10 (full fare). */
    private static void storeFareRule(Backend backend, int price) {
        // Single quotes are swapped for double quotes to build the JSON. A price of 1000 stores
        // {"cabin":["Y"],"price":1000,"discount":10}.
        backend.put(ApiUrls.getTravelRulesAirUrl("", "", ""), JsonParser.parseString("{'cabin':['Y'],'price':" + price + ",'discount':10}".replace('\'', '"')));
    }

    /** Picks the day on the change screen's calendar. */
    private static void changeDay(Activity changing, String day) {
        // The click starts the calendar, and the result hands back a list holding only the day
        // parsed from the text.
        changing.findViewById(R.id.new_ticket_layout).performClick();
        shadowOf(changing).receiveResult(shadowOf(changing).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("CalendarDate", new ArrayList<>(Arrays.asList(CalendarDate.parseDate(day)))));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void aPlacedOrderOpensItsPayScreenAndIsCancelledThere() throws Exception {
        Backend backend = FlightTestSupport.startSignedIn();
        try {
            Activity form = orderForm(backend);
            // No insurance is added to the backend, so this label marks that the form has finished
            // loading its insurances.
            waitUntil(() -> "暂无相关保险".equals(text(form, R.id.insurance_name)));
            // The button is clicked again on every poll until an alert exists, so the test does
            // not depend on when the baggage rule arrives.
            waitUntil(() -> {
                form.findViewById(R.id.luggage_rule).performClick();
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            });
            assertEquals("免费托运行李额20KG", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            // Dismissed so that the alert is no longer showing, and answer() waits for the next
            // alert instead of clicking this one.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            addPassenger(form);
            form.findViewById(R.id.pay).performClick();
            // The pay click raises an alert first, and the order is placed once its negative
            // button is clicked.
            answer(DialogInterface.BUTTON_NEGATIVE);

            waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
            Intent payIntent = shadowOf(form).getNextStartedActivity();
            assertEquals(PlaneOrderPayActivity.class.getName(), payIntent.getComponent().getClassName());
            Activity pay = Robolectric.buildActivity(PlaneOrderPayActivity.class, payIntent).setup().get();
            // The order number is generated by the backend, so it is read from the first stored
            // order.
            String no = backend.get("api/flight/orders").getAsJsonArray().get(0).getAsJsonObject().get("no").getAsString();
            assertEquals("订单编号:" + no, text(pay, R.id.order_number));
            assertEquals("待支付", text(pay, R.id.order_status));
            // its fare (1050) passes the company's fare rule: the company account is stopped, the limits named
            storeFareRule(backend, 1000);
            // Sets a pay code on user 1, the signed-in user, before the pay button is used.
            backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
            pay.findViewById(R.id.pay).performClick();
            ListView payTypes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv_id_type);
            // Picks the company account directly instead of calling payWithCompanyAccount, because
            // this payment stops at the fare-rule alert and never reaches the code screen.
            payTypes.getAdapter().getView(0, null, payTypes).performClick();
            // The fare-rule check waits on a backend reply, so the alert appears some time after
            // the click.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals("很抱歉，您仅限购买票价1000元以内，折扣10折以下的Y舱机票。您可继续用个人支付购买该机票或选择其他航班。",
                    String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            assertEquals("继续支付", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            // Dismissed so the cancel flow's alerts are the ones answer() finds next.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            // The positive button confirms the cancellation, and its outcome then shows in a
            // second alert.
            pay.findViewById(R.id.cancel_order).performClick();
            answer(DialogInterface.BUTTON_POSITIVE);
            // The latest alert stays the confirmation until the cancel reply arrives, so the wait
            // is on the message text.
            waitUntil(() -> "已取消".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            answer(DialogInterface.BUTTON_POSITIVE);
            // The status label updates only after the outcome alert is answered and the order is
            // reloaded.
            waitUntil(() -> "已取消".equals(text(pay, R.id.order_status)));
        } finally {
            backend.stop();
        }
    }

    /**
     * An order placed for two with an insurance shows its airline and insurance, is ticketed when the
     * company account pays within the fare rule, then offers refund (its screen lists the order's
     * passengers and is submitted) and rebooking of one of them to a change flight of the day, whose
     * change order keeps that passenger's insurance alone and whose fee, in the fare rule's cabin, is
     * paid the way the order was paid.
     */
    @Test
    public void aPaidOrderIsTicketedThenRefundedOrChangedAndItsChangeFeePaid() throws Exception {
        Backend backend = FlightTestSupport.startSignedIn();
        try {
            // The insurance product is stored before the form loads, so the form offers exactly
            // one insurance.
            backend.add(ApiUrls.FLIGHT_INSURANCE, JsonParser.parseString(
                    "{'product_code':'AI1','full_name':'航空意外险','short_name':'航意险','payment_amt':'30'}".replace('\'', '"')));
            backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
            // A price limit of 3000 is above the fare, so the company account is not stopped here.
            storeFareRule(backend, 3000);
            Activity form = orderForm(backend);
            ListView offered = form.findViewById(R.id.insurance_listview);
            waitUntil(() -> offered.getAdapter().getCount() == 1);
            // Two passengers, so the pay screen shows the insurance as "x2人".
            addPassenger(form, "赵六");
            form.findViewById(R.id.pay).performClick();
            PlaneOrderPayActivity pay = Robolectric.buildActivity(PlaneOrderPayActivity.class, FlightTestSupport.started(form, PlaneOrderPayActivity.class)).setup().get();
            assertEquals("东方航空 MU5101", text(pay, R.id.airline_name));
            ListView insurances = pay.findViewById(R.id.insurance_list_view);
            assertEquals("航空意外险 x2人", ((TextView) insurances.getAdapter().getView(0, null, insurances).findViewById(R.id.insurance_text)).getText().toString());

            // Picks the company account and keys six code cells, positions 0 to 5.
            FlightTestSupport.payWithCompanyAccount(pay, R.id.pay, 0, 1, 2, 3, 4, 5);
            assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
            // After a successful payment the pay screen starts the order list, and the test builds
            // that list from the captured intent.
            Activity list = Robolectric.buildActivity(FlightOrderListActivity.class, FlightTestSupport.started(pay, FlightOrderListActivity.class)).setup().get();
            waitUntil(() -> ((RecyclerView) list.findViewById(R.id.list_view)).getAdapter().getItemCount() == 1);
            assertEquals("出行时间: 2030-05-01 08:00", BusTesting.text(BusTesting.item(list, R.id.list_view, 0), R.id.single_start));
            assertEquals("到达时间: 2030-05-01 10:10", BusTesting.text(BusTesting.item(list, R.id.list_view, 0), R.id.single_end));
            // Reopening by order_no alone makes the pay screen load the order from the backend,
            // which shows it ticketed.
            String no = backend.get(ApiUrls.FLIGHT_ORDER).getAsJsonArray().get(0).getAsJsonObject().get("no").getAsString();
            Intent opened = new Intent(RuntimeEnvironment.getApplication(), PlaneOrderPayActivity.class).putExtra("order_no", no);
            PlaneOrderPayActivity ticketed = Robolectric.buildActivity(PlaneOrderPayActivity.class, opened).setup().get();
            waitUntil(() -> "出票完成".equals(text(ticketed, R.id.order_status)));
            // The change screen is built now but only driven after the refund steps.
            ticketed.findViewById(R.id.endorse).performClick();
            Activity changing = Robolectric.buildActivity(PlaneChangeActivity.class, FlightTestSupport.started(ticketed, PlaneChangeActivity.class)).setup().get();
            ListView travellers = changing.findViewById(R.id.change_passenger);
            assertEquals("成人", BusTesting.text(travellers.getAdapter().getView(0, null, travellers), R.id.type));
            ticketed.findViewById(R.id.refund).performClick();
            Activity refund = Robolectric.buildActivity(RefundActivity.class, FlightTestSupport.started(ticketed, RefundActivity.class)).setup().get();
            assertEquals("东方航空MU5101 | 北京-上海", text(refund, R.id.plane_refund_airline));
            // the refund, with the seeded reasons, lists the order's own passengers and is submitted
            ListView refunded = refund.findViewById(R.id.passenger_listview);
            // Row 1 is 赵六, the second passenger added, so the refund lists the order's own
            // passengers in order.
            assertEquals("赵六", BusTesting.text(refunded.getAdapter().getView(1, null, refunded), R.id.text));
            refund.findViewById(R.id.plane_refund_confirm).performClick();
            // Submits through the confirm button of the dialog the refund click shows.
            ShadowDialog.getLatestDialog().findViewById(R.id.comfirm).performClick();
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("退票手续费以退票审核结果为准"));

            // only change flights stored for the route on 2030-05-03: none the day before; the order's
            // passengers offered, 王五 changed to the new flight, overnight, with his insurance alone
            storeChangeFlight(backend, "23:00", "01:10");
            // Change flights exist only for 2030-05-03, so choosing the day before brings up the
            // no-flights alert.
            changeDay(changing, "2030-05-02");
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "当天没有可改签航班".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            // Dismissed so the next alert, if any, is not confused with this one.
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            changeDay(changing, "2030-05-03");
            // Picking a day that has flights starts the change-flight search. Its intent is kept
            // so the result can be delivered against it.
            Intent search = FlightTestSupport.started(changing, PlaneChangeAirlineActivity.class);
            PlaneChangeAirlineActivity flights = Robolectric.buildActivity(PlaneChangeAirlineActivity.class, search).setup().get();
            ListView offeredFlights = flights.findViewById(R.id.plane_change_listview);
            assertEquals(1, offeredFlights.getAdapter().getCount());
            // 王五, row 0, is ticked before a flight is chosen, so only he is changed.
            travellers.getAdapter().getView(0, null, travellers).performClick();
            offeredFlights.getAdapter().getView(0, null, offeredFlights).performClick();
            // Returns the search screen's result to the change screen, which puts the chosen
            // flight on it.
            shadowOf(changing).receiveResult(search, shadowOf(flights).getResultCode(), shadowOf(flights).getResultIntent());
            assertEquals(2, travellers.getAdapter().getCount());
            changing.findViewById(R.id.change_comfirm).performClick();
            PlaneOrderPayActivity change = Robolectric.buildActivity(PlaneOrderPayActivity.class, FlightTestSupport.started(changing, PlaneOrderPayActivity.class)).setup().get();
            waitUntil(() -> "改签待支付".equals(text(change, R.id.order_status)));
            // The flight leaves at 23:00 on 2030-05-03 and lands at 01:10, so the arrival date
            // shown is the next day.
            assertEquals("2030-05-04", text(change, R.id.end_date));
            ListView changeInsurances = change.findViewById(R.id.insurance_list_view);
            // Only 王五 is changed, so only one insurance copy carries over to the change order.
            assertTrue(BusTesting.text(changeInsurances.getAdapter().getView(0, null, changeInsurances), R.id.insurance_text).startsWith("航空意外险 x1人"));
            change.findViewById(R.id.pay).performClick();
            // Unlike the first payment, no pay type is picked here. keyPayCode passes over any
            // other screens the change screen started before reaching the code screen.
            FlightTestSupport.keyPayCode(change, 0, 1, 2, 3, 4, 5);
            assertEquals("改签成功", ShadowToast.getTextOfLatestToast());
            // The change order is stored after the original order, so it sits at index 1.
            String changeNo = backend.get(ApiUrls.FLIGHT_ORDER).getAsJsonArray().get(1).getAsJsonObject().get("no").getAsString();
            // Copies the earlier intent and replaces only its order_no.
            PlaneOrderPayActivity changed = Robolectric.buildActivity(PlaneOrderPayActivity.class,
                    new Intent(opened).putExtra("order_no", changeNo)).setup().get();
            waitUntil(() -> "改签完成".equals(text(changed, R.id.order_status)));
        } finally {
            backend.stop();
        }
    }

    /**
     * Builds one leg with a fixed airline, 08:00 start and T2 terminals, while the flight number,
     * date and airports vary per leg.
     */
    private static PlaneDetail leg(String flightNo, String date, String from, String to) {
        PlaneDetail detail = new PlaneDetail();
        detail.flight_no = flightNo;
        detail.airline_name = "东方航空";
        detail.dept_date = detail.arrive_date = date;
        detail.dept_airport = from;
        detail.arrive_airport = to;
        detail.start_time = "08:00";
        detail.dept_terminal = detail.arrive_terminal = "T2";
        return detail;
    }

    /** A round trip placed from its form opens both legs, and paying them pays both: the return leg is ticketed too. */
    @Test
    public void aPaidRoundTripTicketsBothLegs() throws Exception {
        Backend backend = FlightTestSupport.startSignedIn();
        try {
            backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
            BkBean policy = new BkBean();
            policy.print_price = "1000";
            policy.tgq_show_data = new PlaneBkTgqBean();
            policy.tgq_show_data.tgqText = "不得退票";
            PlaneServiceBean go = new PlaneServiceBean(), back = new PlaneServiceBean();
            go.actFlightNum = "MU5101";
            back.actFlightNum = "MU5102";
            DetailBean vendors = new DetailBean();
            // Both legs share one vendor object.
            vendors.departure_vendor = vendors.return_vendor = new PlaneDetailVendorBean();
            // totalPrice 2000.0 is twice the policy's print_price of 1000.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneDoubleOrderActivity.class)
                    .putExtra("from", new City("北京", "beijing")).putExtra("togo", new City("上海", "shanghai"))
                    .putExtra("CalendarDate", CalendarDate.parseDate("2030-05-01")).putExtra("endCalendarDate", CalendarDate.parseDate("2030-05-05"))
                    .putExtra("goPor", policy).putExtra("backPor", policy).putExtra("mGo", go).putExtra("mBack", back)
                    .putExtra("totalPrice", 2000.0).putExtra("reserve", vendors).putExtra("approve_flow_order_id", -1)
                    .putExtra("goDetail", leg("MU5101", "2030-05-01", "首都机场", "虹桥机场")).putExtra("backDetail", leg("MU5102", "2030-05-05", "虹桥机场", "首都机场"));
            Activity form = Robolectric.buildActivity(PlaneDoubleOrderActivity.class, intent).setup().get();
            waitUntil(() -> "暂无相关保险".equals(text(form, R.id.insurance_name)));
            addPassenger(form);
            form.findViewById(R.id.pay).performClick();
            answer(DialogInterface.BUTTON_NEGATIVE);

            Activity info = Robolectric.buildActivity(PlaneDoubleInfoActivity.class, FlightTestSupport.started(form, PlaneDoubleInfoActivity.class)).setup().get();
            assertEquals("待支付", text(info, R.id.plane_order_info_go_status));
            // 2030-05-05 falls on a Sunday. The label drops "机场" from the airport names and
            // appends the terminal, giving 虹桥T2 and 首都T2.
            assertEquals("05-05 周日|08:00|虹桥T2-首都T2", text(info, R.id.info_ticket_back));
            FlightTestSupport.payWithCompanyAccount(info, R.id.info_pay, 0, 1, 2, 3, 4, 5);
            // Consumes the order-list start, which shows the payment for both legs went through.
            FlightTestSupport.started(info, FlightOrderListActivity.class);
            // The return leg's order is stored second, at index 1.
            String returnNo = backend.get(ApiUrls.FLIGHT_ORDER).getAsJsonArray().get(1).getAsJsonObject().get("no").getAsString();
            Intent opened = new Intent(RuntimeEnvironment.getApplication(), PlaneOrderPayActivity.class).putExtra("order_no", returnNo);
            PlaneOrderPayActivity returnLeg = Robolectric.buildActivity(PlaneOrderPayActivity.class, opened).setup().get();
            waitUntil(() -> "出票完成".equals(text(returnLeg, R.id.order_status)));
        } finally {
            backend.stop();
        }
    }

    /**
     * The screen places a rebooking of an order from its intent alone. psId "1" is 王五's passenger
     * id in the stored order F1, and psNum 1 is one passenger.
     */
    @Test
    public void aRebookingIsPlacedAsItsOwnOrderAwaitingPayment() throws Exception {
        Backend backend = FlightTestSupport.startSignedIn();
        try {
            // The original order F1 is stored directly as ticketed, with two passengers whose ids
            // are 1 and 2.
            backend.add(ApiUrls.FLIGHT_ORDER, JsonParser.parseString(("{'no':'F1','amount':'1050','service_order':{'flight_num':'CZ3999',"
                    + "'flight_real_com':'国航','state':'出票完成','tgq_show_data':{'tgqText':'不得签转'},"
                    + "'flight_order_passengers':[{'id':'1','name':'王五'},{'id':'2','name':'赵六'}]}}").replace('\'', '"')));
            PlaneChangeFlightBean flight = new PlaneChangeFlightBean();
            flight.flightNo = flight.actFlightNo = "MU5103";
            flight.flight = "东方航空";
            flight.allFee = 150;
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaneOrderPayActivity.class).putExtra("psId", "1")
                    .putExtra("keyword", "").putExtra("cause_id", "1").putExtra("psNum", 1).putExtra("air", flight)
                    .putExtra("order_no", "F1").putExtra("cd", new CalendarDate()).putExtra("tag", true);
            Activity pay = Robolectric.buildActivity(PlaneOrderPayActivity.class, intent).setup().get();
            // The rebooking order is created while the screen loads, so the wait is for its
            // status.
            waitUntil(() -> "改签待支付".equals(((TextView) pay.findViewById(R.id.order_status)).getText().toString()));
            // The new order follows F1 in the backend's list, at index 1.
            String no = backend.get(ApiUrls.FLIGHT_ORDER).getAsJsonArray().get(1).getAsJsonObject().get("no").getAsString();
            assertEquals("订单编号:" + no, ((TextView) pay.findViewById(R.id.order_number)).getText().toString());
            // it names the new flight's carrier and only the passenger ticked for the change
            assertEquals("东方航空 MU5103", text(pay, R.id.airline_name));
            assertEquals(1, ((ListView) pay.findViewById(R.id.passenger_list_view)).getAdapter().getCount());
        } finally {
            backend.stop();
        }
    }

    /** Stores MU5199 from 北京 to 上海 on 2030-05-03 as a change flight, economy, for a fee of 150. */
    private static void storeChangeFlight(Backend backend, String startTime, String endTime) {
        // Stores a change flight and returns the stored JSON object, whose added "startDate" is
        // what ties the flight to 2030-05-03.
        PlaneChangeFlightBean flight = new PlaneChangeFlightBean();
        flight.flightNo = flight.actFlightNo = "MU5199";
        flight.flight = "东方航空";
        flight.startPlace = "首都机场";
        flight.endPlace = "虹桥机场";
        flight.dptAirportCode = "PEK";
        flight.arrAirportCode = "SHA";
        flight.dptTerminal = flight.arrTerminal = "T2";
        flight.startTime = startTime;
        flight.endTime = endTime;
        flight.gqFee = "150";
        flight.upgradeFee = "0";
        flight.allFee = 150;
        flight.cabin = "经济舱";
        flight.cabinCode = "Y";
        backend.add(ApiUrls.CHANGE_APPLY, flight).addProperty("startDate", "2030-05-03");
    }

    @Test
    public void aChangeFlightChosenAgainKeepsTheCountOfTheTickedPassengers() throws Exception {
        Backend backend = FlightTestSupport.startSignedIn();
        try {
            // Stores a ticketed order F1 with a single passenger, paid with the company pay type.
            backend.add(ApiUrls.FLIGHT_ORDER, JsonParser.parseString(("{'no':'F1','amount':'1000','total_amount':'1000','strategy_amount':'0',"
                    + "'coupon_amount':'0','pay_type':'Business','out_source_status':'出票完成','service_order':{'state':'出票完成',"
                    + "'order_type':'单程','cabin_type':'Y','flight_real_com':'MU','flight_real_num':'MU5101','dept_airport_code':'PEK',"
                    + "'arr_airport_code':'SHA','flight_order_passengers':[{'id':'1','name':'王五','birthday':'1990-01-01'}]}}").replace('\'', '"')));
            // A same-day flight from 18:00 to 20:10, on 2030-05-03.
            storeChangeFlight(backend, "18:00", "20:10");
            Intent opened = new Intent(RuntimeEnvironment.getApplication(), PlaneOrderPayActivity.class).putExtra("order_no", "F1");
            PlaneOrderPayActivity ticketed = Robolectric.buildActivity(PlaneOrderPayActivity.class, opened).setup().get();
            waitUntil(() -> "出票完成".equals(text(ticketed, R.id.order_status)));
            ticketed.findViewById(R.id.endorse).performClick();
            Activity changing = Robolectric.buildActivity(PlaneChangeActivity.class, FlightTestSupport.started(ticketed, PlaneChangeActivity.class)).setup().get();
            ListView travellers = changing.findViewById(R.id.change_passenger);
            // The only passenger is ticked before any flight is chosen.
            travellers.getAdapter().getView(0, null, travellers).performClick();

            // the flight chosen, then the day's flights looked at again and the flight chosen once more
            for (int times = 0; times < 2; times++) {
                // Every round starts a new search, and started consumes its intent, so the second
                // round sees only its own start.
                changeDay(changing, "2030-05-03");
                Intent search = FlightTestSupport.started(changing, PlaneChangeAirlineActivity.class);
                PlaneChangeAirlineActivity flights = Robolectric.buildActivity(PlaneChangeAirlineActivity.class, search).setup().get();
                ListView offered = flights.findViewById(R.id.plane_change_listview);
                offered.getAdapter().getView(0, null, offered).performClick();
                shadowOf(changing).receiveResult(search, shadowOf(flights).getResultCode(), shadowOf(flights).getResultIntent());
            }
            // allFee 150 for one ticked passenger gives ￥150.0, so choosing the flight twice
            // neither doubles the fee nor the count.
            assertEquals("￥150.0", text(changing, R.id.change_price));
            changing.findViewById(R.id.change_comfirm).performClick();
            // The pay screen is started with psNum 1, the number of passengers ticked.
            assertEquals(1, FlightTestSupport.started(changing, PlaneOrderPayActivity.class).getIntExtra("psNum", 0));
        } finally {
            backend.stop();
        }
    }
}
