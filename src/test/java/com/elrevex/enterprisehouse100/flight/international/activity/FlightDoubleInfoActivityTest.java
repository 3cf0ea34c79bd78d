/*
 * Drives the international flight screens under Robolectric. Some tests give a detail screen a
 * whole order bean through the OrderData extra; others book through a real order form against a
 * fake signed-in backend. Activities a screen starts are read from its shadow's started intents
 * and built from those intents. Their results are handed back with receiveResult together with the
 * original request intent. Backend tests seed or clear endpoints before opening screens and stop
 * the backend in a finally block. Helpers build the order beans, contacts and JSON legs the
 * screens read.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import static com.elrevex.enterprisehouse100.flight.FlightTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bus.BusTesting;
import com.elrevex.enterprisehouse100.flight.FlightOrderListActivity;
import com.elrevex.enterprisehouse100.flight.FlightTestSupport;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderPsBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderSegmentBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.unified.personal.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * International orders: a round trip as the order list opens it (its flights open both legs, a
 * refund is cancelled, it is paid), and an order placed from its form as its detail shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class FlightDoubleInfoActivityTest {

    /**
     * segment_no is always "0" and both times are fixed, so the two legs of a round trip differ
     * only by voyage_no and their cities.
     */
    private static FlightOrderSegmentBean segment(String voyage, String from, String to) {
        FlightOrderSegmentBean s = new FlightOrderSegmentBean();
        s.voyage_no = voyage;
        s.segment_no = "0";
        s.org_city_name = from;
        s.dst_city_name = to;
        s.org_time = "2024-05-01T08:30:00.000";
        s.dst_time = "2024-05-01T12:30:00.000";
        return s;
    }

    /** A ticketed round trip 上海-东京 for ZHANG SAN, whose ticket is in the given state. */
    private static FlightOrderBean roundTrip(String ticketState) {
        // Both amount fields are 6400.00 with no insurance; the refund detail later shows this as
        // ￥6400.
        FlightOrderBean order = new FlightOrderBean();
        order.no = "R1";
        order.state = "出票完成";
        order.total_amount = "6400.00";
        order.amount = "6400.00";
        order.insurance_amount = "0";
        order.service_order = new FlightOrderBean.ServiceOrder();
        order.service_order.order_type = "2";
        order.service_order.contact_first_name = "san";
        order.service_order.contact_last_name = "zhang";
        order.service_order.contact_mobile = "13800000000";
        order.service_order.international_flight_segments = new ArrayList<>();
        order.service_order.international_flight_segments.add(segment("1", "上海", "东京"));
        order.service_order.international_flight_segments.add(segment("2", "东京", "上海"));
        FlightOrderPsBean passenger = new FlightOrderPsBean();
        passenger.first_name = "SAN";
        passenger.lasts_name = "ZHANG";
        passenger.support_ticket_no = "781-2345678901";
        // ticketState becomes the single passenger's order_status. aPaidOrderIsListedToTravel
        // passes null for a not yet ticketed order; the other tests pass SUCCESS.
        passenger.order_status = ticketState;
        order.service_order.international_flight_passengers = new ArrayList<>();
        order.service_order.international_flight_passengers.add(passenger);
        return order;
    }

    @Test
    public void roundTripOrderIsShownAndItsFlightsOpenBothLegs() {
        FlightOrderBean order = roundTrip("SUCCESS");
        // No backend is started here, because the screen receives the whole order through the
        // OrderData extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightDoubleInfoActivity.class).putExtra("OrderData", order);

        FlightDoubleInfoActivity activity = Robolectric.buildActivity(FlightDoubleInfoActivity.class, intent).setup().get();

        assertEquals("订单号:R1", ((TextView) activity.findViewById(R.id.order_number)).getText().toString());
        ListView flights = activity.findViewById(R.id.ticket_info_list);
        // Clicks a freshly built first row of the flights list. The detail screen it starts must
        // carry the same order, numbered R1.
        flights.performItemClick(flights.getAdapter().getView(0, null, flights), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlightDoubleInfoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("R1", ((FlightOrderBean) next.getExtras().get("OrderData")).no);
    }

    /**
     * Reads the text of a TextView inside a row or window. An id that is not a TextView throws
     * ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns a new view for position 0 from the list's adapter, so the list must hold at least
     * one item.
     */
    private static View row(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        return list.getAdapter().getView(0, null, list);
    }

    /** The international order list on the given tab, once it lists that many orders. */
    private static Activity listed(int tab, int count) throws Exception {
        // Opens the order list with orderType 1, then selects the given tab by its index.
        Activity orders = Robolectric.buildActivity(FlightOrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FlightOrderListActivity.class).putExtra("orderType", 1)).setup().get();
        ((TabLayout) orders.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        // Waits for the adapter to report exactly count items, not at least count.
        waitUntil(() -> ((RecyclerView) orders.findViewById(R.id.list_view)).getAdapter().getItemCount() == count);
        return orders;
    }

    /** An order paid from its detail with the company account is ticketed (出票完成), listed under 待出行. */
    @Test
    public void aPaidOrderIsListedToTravel() throws Exception {
        Backend backend = FlightTestSupport.startSignedIn();
        try {
            FlightOrderBean order = roundTrip(null);
            // The order starts unpaid: state 待支付 and no ticket state on the passenger. It is then
            // stored under INTL_ORDER.
            order.state = "待支付";
            backend.add(ApiUrls.INTL_ORDER, order);
            // The signed-in user gets a pay_code, so the company-account payment below can be
            // confirmed with a password.
            backend.get("api/users/1").getAsJsonObject().addProperty("pay_code", "123456");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightDoubleInfoActivity.class).putExtra("OrderData", order);
            FlightDoubleInfoActivity activity = Robolectric.buildActivity(FlightDoubleInfoActivity.class, intent).setup().get();

            FlightTestSupport.payWithCompanyAccount(activity, R.id.comfirm, 0, 1, 2, 3, 4, 5);      // 123456
            FlightTestSupport.started(activity, FlightOrderListActivity.class);
            // After payment, tab 1 must list exactly this one order, now showing 出票完成.
            assertEquals("出票完成", text(BusTesting.item(listed(1, 1), R.id.list_view, 0), R.id.single_status));
        } finally {
            // Stopping in finally means a failed assertion does not leave the backend running for
            // the next test.
            backend.stop();
        }
    }

    /**
     * A refund applied for from the refund screen puts the order under 退改签 and is shown in its
     * detail, where it is cancelled; the ticket can be refunded again, the order back under 待出行.
     */
    @Test
    public void aRefundIsAppliedForViewedAndCancelled() throws Exception {
        Backend backend = FlightTestSupport.startSignedIn();
        try {
            FlightOrderBean order = roundTrip("SUCCESS");
            // The passenger is given a certificate number before backend.add, so the stored order
            // already carries it.
            order.service_order.international_flight_passengers.get(0).card_num = "E12345678";
            backend.add(ApiUrls.INTL_ORDER, order);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightDoubleInfoActivity.class).putExtra("OrderData", order);
            FlightDoubleInfoActivity activity = Robolectric.buildActivity(FlightDoubleInfoActivity.class, intent).setup().get();

            row(activity, R.id.passenger_list).findViewById(R.id.single_button).performClick();    // 退票
            // started() returns the intent that opened the refund screen. The same intent is used
            // to build that screen and later to route its result back.
            Intent apply = FlightTestSupport.started(activity, FlightRefundActivity.class);
            Activity refund = Robolectric.buildActivity(FlightRefundActivity.class, apply).setup().get();
            refund.findViewById(R.id.tv_intl_flight_refund_confirm).performClick();
            // The dialog is matched by its message prefix, not merely by being present, so an
            // earlier dialog cannot end the wait.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).startsWith("退票信息将在7个工作日内"));
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(refund::isFinishing);
            // Results are delivered by hand: once the refund screen finishes, its result code and
            // intent go back to the detail, paired with the request intent.
            shadowOf(activity).receiveResult(apply, shadowOf(refund).getResultCode(), shadowOf(refund).getResultIntent());
            // Once the refund applies, the passenger's button changes from 退票 to 查看详情, and that
            // change is what this waits for.
            waitUntil(() -> "查看详情".equals(text(row(activity, R.id.passenger_list), R.id.single_button)));
            // refunded for its one passenger, the order awaits the refund's confirmation, listed under 退改签
            assertEquals("退款待确认", text(BusTesting.item(listed(3, 1), R.id.list_view, 0), R.id.single_status));

            row(activity, R.id.passenger_list).findViewById(R.id.single_button).performClick();
            // The same button now opens the refund detail. It shows the cause, the service fee and
            // the order's amount.
            Intent detail = FlightTestSupport.started(activity, FlightRefundInfoActivity.class);
            Activity info = Robolectric.buildActivity(FlightRefundInfoActivity.class, detail).setup().get();
            assertEquals("自愿退票", text(info.getWindow().getDecorView(), R.id.tv_intl_flight_refund_info_apply_cause));
            assertEquals("-￥0", text(info.getWindow().getDecorView(), R.id.tv_intl_flight_refund_info_service_price));
            // ￥6400 matches the 6400.00 amounts set in roundTrip, shown without decimals.
            assertEquals("￥6400", text(info.getWindow().getDecorView(), R.id.tv_intl_flight_refund_info_amount));
            info.findViewById(R.id.tv_intl_flight_refund_info_cancel).performClick();
            // Cancelling asks for confirmation. The positive button accepts it, and the refund
            // detail then finishes.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(info::isFinishing);
            shadowOf(activity).receiveResult(detail, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
            // The button reading 退票 again means the passenger can be refunded once more.
            waitUntil(() -> "退票".equals(text(row(activity, R.id.passenger_list), R.id.single_button)));
            // no passenger refunding, the order is ticketed again: under 待出行, no longer under 退改签
            Activity orders = listed(1, 1);
            // Tab 1 shows the order as 出票完成 again.
            assertEquals("出票完成", text(BusTesting.item(orders, R.id.list_view, 0), R.id.single_status));
            ((TabLayout) orders.findViewById(R.id.tab_layout)).getTabAt(3).select();
            // Tab 3 is checked right after it is selected, with no wait, and must hold no items.
            assertEquals(0, ((RecyclerView) orders.findViewById(R.id.list_view)).getAdapter().getItemCount());
        } finally {
            backend.stop();
        }
    }

    /** A traveller with a passport, as the contact pickers hand it back. */
    private static CommonContact traveller(String givenName, String passportNo) {
        // The contact holds one passport, type PP, marked selected and valid to 2040-01-01.
        // certificates is a mutable list, so a test can insert more.
        CommonContact traveller = new CommonContact();
        traveller.name = "张" + givenName;
        traveller.surname = "ZHANG";
        traveller.given_name = givenName;
        traveller.sex = "male";
        traveller.birthday = "1990-01-01";
        traveller.mobile = "13800000000";
        Certificate passport = new Certificate();
        passport.international_flight_id_type = "PP";
        passport.no = passportNo;
        passport.expired_at = "2040-01-01";
        passport.isSelect = true;
        traveller.certificates = new ArrayList<>(Arrays.asList(passport));
        return traveller;
    }

    /** A leg of a plan 上海-东京 or back on the given day at 08:30 (flight CA929 out, 3h50m, CA930 back, 3h20m). */
    private static String leg(String from, String to, String day) {
        // Writes the JSON with single quotes and turns them into double quotes. A leg from 上海 gets
        // CA929 and 3h50m; any other origin gets CA930 and 3h20m. Times are always 08:30 and 12:30
        // on the given day.
        return ("{'segments':[{'org':{'time':'" + day + " 08:30','name':'浦东机场','cityName':'" + from + "'},'dst':{'time':'" + day
                + " 12:30','name':'成田机场','cityName':'" + to + "'},'orgTerminal':'T2','dstTerminal':'T1','airlineName':'国航',"
                + "'flightNo':'" + (from.equals("上海") ? "CA929" : "CA930") + "','planeStyle':'波音787'}],'durationHourMinute':'"
                + (from.equals("上海") ? "3h50m" : "3h20m") + "'}").replace('\'', '"');
    }

    /**
     * The order form (one way or round trip) for fare F1 of the given legs, with the offered insurance,
     * booked for the travellers; answers the placed order's detail that the form opens.
     */
    private static Activity placed(Class<? extends FlightOrderActivity> formClass, List<CommonContact> travellers, String... legs) throws Exception {
        Activity form = form(formClass, legs);
        ListView offered = form.findViewById(R.id.insurance_list_view);
        // Waits for the form to offer exactly one insurance, matching the single product seeded by
        // startWithFareAndInsurance.
        waitUntil(() -> offered.getAdapter().getCount() == 1);
        pick(form, R.id.select_passenger, travellers);
        // Every traveller becomes a passenger; only the first one is also picked as the contact.
        pick(form, R.id.select_contact, travellers.subList(0, 1));
        form.findViewById(R.id.comfirm_order).performClick();
        // Confirming the order starts FlightInfoActivity, and the detail is built from that
        // started intent.
        return Robolectric.buildActivity(FlightInfoActivity.class, FlightTestSupport.started(form, FlightInfoActivity.class)).setup().get();
    }

    /** Taps the form's passenger or contact picker, which hands back the chosen travellers. */
    private static void pick(Activity form, int picker, List<CommonContact> chosen) {
        form.findViewById(picker).performClick();
        // The picker's started intent is answered at once with RESULT_OK. The chosen contacts go
        // under CommonContact, wrapped in an ArrayList, which putExtra accepts as Serializable.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("CommonContact", new ArrayList<>(chosen)));
    }

    /** The order form (one way or round trip) for fare F1 of the given legs, as the fare's check opens it. */
    private static Activity form(Class<? extends FlightOrderActivity> formClass, String... legs) {
        // The plan JSON has flightId F1 and the given legs joined into flightDetails. The offer
        // shows 3000, and its supportCards list holds only PP.
        FlightServiceResultBean plan = new Gson().fromJson("{\"flightId\":\"F1\",\"cabinClass\":\"Economy\",\"flightDetails\":["
                + String.join(",", legs) + "]}", FlightServiceResultBean.class);
        FlightServiceVerifyBean offer = new FlightServiceVerifyBean();
        offer.displayPrice = "3000";
        offer.supportCards = Arrays.asList("PP");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), formClass)
                .putExtra("formCity", new City("上海", "shanghai")).putExtra("togoCity", new City("东京", "dongjing"))
                .putExtra("ServiceResult", plan).putExtra("Verify", offer).putExtra("cabinType", "经济舱");
        return Robolectric.buildActivity(formClass, intent).setup().get();
    }

    /** A round trip's passport has to hold six months past the way back, not only past the outbound. */
    @Test
    public void aRoundTripRefusesAPassportEndingWithinSixMonthsOfTheWayBack() throws Exception {
        Backend backend = startWithFareAndInsurance();
        try {
            // Outbound 2030-05-01, return 2030-11-15, passport ending 2031-01-01. That is eight
            // months past the outbound but about six weeks past the return, so only the return
            // date can cause the refusal.
            Activity form = form(FlightDoubleOrderActivity.class, leg("上海", "东京", "2030-05-01"), leg("东京", "上海", "2030-11-15"));
            CommonContact traveller = traveller("SAN", "E12345678");
            traveller.certificates.get(0).expired_at = "2031-01-01";
            // Picking the traveller is enough to raise the dialog; no order is confirmed.
            pick(form, R.id.select_passenger, Arrays.asList(traveller));
            assertEquals("您的证件有效期至旅行结束日不足6个月,请更新证件后再预订机票",
                    String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        } finally {
            backend.stop();
        }
    }

    private static Backend startWithFareAndInsurance() throws Exception {
        Backend backend = FlightTestSupport.startSignedIn();
        // Seeds one insurance product, TI1 at 50, and a fare check for F1 at 3000 with 500 tax
        // that supports passports.
        backend.add(ApiUrls.INTL_INSURANCE, JsonParser.parseString(
                "{'product_code':'TI1','full_name':'境外旅行险','short_name':'境外险','payment_amt':'50'}".replace('\'', '"')));
        // one adult's check
        backend.add(ApiUrls.INTL_VERIFY_PRICE, JsonParser.parseString(
                "{'flightId':'F1','displayPrice':'3000','costTotalPrice':3000,'purchaseId':'P1','totalTax':500,'supportCards':['PP']}".replace('\'', '"')));
        return backend;
    }

    /**
     * A one-way order placed from the form for two, with an insurance each, costs the check's price twice
     * and the insurances, each passenger with the number of the chosen certificate; its detail shows its
     * flight, insurance, and the check's price and tax a passenger.
     */
    @Test
    public void aPlacedOrderShowsItsFlightInsuranceAndFareOfEachPassenger() throws Exception {
        Backend backend = startWithFareAndInsurance();
        try {
            CommonContact withIdCard = traveller("SAN", "E12345678");
            Certificate idCard = new Certificate();
            idCard.international_flight_id_type = "NI";
            idCard.no = "310101199001010011";
            withIdCard.certificates.add(0, idCard);     // listed first, the passport stays the chosen one
            // Two travellers are booked on one outbound leg on 2030-05-01.
            Activity detail = placed(FlightOrderActivity.class, Arrays.asList(withIdCard, traveller("SI", "E12345679")),
                    leg("上海", "东京", "2030-05-01"));
            View flight = row(detail, R.id.ticket_info_list);
            assertEquals("2030-05-01", text(flight, R.id.flight_detail_start_date));
            assertEquals("08:30", text(flight, R.id.flight_detail_start_time));
            assertEquals("12:30", text(flight, R.id.flight_detail_end_time));
            assertEquals("国航CA929机型:波音787", text(flight, R.id.airline_content));
            // The single insurance product is listed once, marked x2人 for the two passengers.
            assertEquals("境外旅行险 x2人", text(row(detail, R.id.insurance_list_view), R.id.insurance_text));
            // 6100 = 2 × 3000 fare + 2 × 50 insurance, read from the first order in the backend's
            // INTL_ORDER array.
            assertEquals(6100, backend.get(ApiUrls.INTL_ORDER).getAsJsonArray().get(0).getAsJsonObject().get("amount").getAsDouble(), 0);
            // The first passenger's card_num must be the passport number, not the NI number listed
            // before it.
            assertEquals("E12345678", backend.get(ApiUrls.INTL_ORDER).getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("service_order")
                    .getAsJsonArray("international_flight_passengers").get(0).getAsJsonObject().get("card_num").getAsString());
            // The ticket and tax fees are the check's per-passenger 3000 and 500, not totals for
            // two.
            assertEquals("￥3000", text(detail.getWindow().getDecorView(), R.id.ticket_fee));
            assertEquals("￥500", text(detail.getWindow().getDecorView(), R.id.tax_fee));
        } finally {
            backend.stop();
        }
    }

    /** An insurance list and a fare check that answer no data place no order, and the form keeps its fare and its rules' tip. */
    @Test
    public void aFareCheckWithNoDataPlacesNoOrderAndKeepsTheFare() throws Exception {
        Backend backend = FlightTestSupport.startSignedIn();
        // Both endpoints are emptied before the form opens, so the insurance list and the fare
        // check answer with no data.
        backend.put(ApiUrls.INTL_INSURANCE, null);
        backend.put(ApiUrls.INTL_VERIFY_PRICE, null);
        try {
            Activity form = form(FlightOrderActivity.class, leg("上海", "东京", "2030-05-01"));
            // Waits until the shared HTTP client has no calls running, then drains the main
            // looper, so every response is handled before the travellers are picked.
            waitUntil(() -> HttpRequests.getInstance().getClient().dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            List<CommonContact> travellers = Arrays.asList(traveller("SAN", "E12345678"));
            pick(form, R.id.select_passenger, travellers);
            pick(form, R.id.select_contact, travellers);
            form.findViewById(R.id.comfirm_order).performClick();
            // Confirming first asks about insurance. The negative button answers it, and the order
            // attempt then goes ahead.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 放弃保险
            // The same drain follows the order attempt, so any request it triggered has finished
            // before the checks.
            waitUntil(() -> HttpRequests.getInstance().getClient().dispatcher().runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
            form.findViewById(R.id.luggage_explain).performClick();
            // The luggage tip still opens, and its text starts with 行李重量.
            assertEquals("行李重量", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).substring(0, 4));
            // No order may have been stored, so INTL_ORDER answers null.
            assertEquals(null, backend.get(ApiUrls.INTL_ORDER));
        } finally {
            backend.stop();
        }
    }

    /** A round trip placed from its form is listed as one 往返 with both days, and its flights open the outbound and return legs apart, each with its flight time. */
    @Test
    public void aPlacedRoundTripIsListedAsOneAndOpensBothLegs() throws Exception {
        Backend backend = startWithFareAndInsurance();
        try {
            // One traveller, outbound 2030-05-01 and back 2030-05-05. The detail returned by
            // placed is ignored; the order is reached through the list instead.
            placed(FlightDoubleOrderActivity.class, Arrays.asList(traveller("SAN", "E12345678")),
                    leg("上海", "东京", "2030-05-01"), leg("东京", "上海", "2030-05-05"));
            // Tab 0 must list exactly this one order.
            Activity orders = listed(0, 1);
            View row = BusTesting.item(orders, R.id.list_view, 0);
            assertEquals("上海", text(row, R.id.plane_order_list_from_city));
            // The destination carries the (往返) mark, and the two times are each leg's 08:30
            // departure.
            assertEquals("东京 (往返)", text(row, R.id.plane_order_list_back_city));
            assertEquals("去程时间:2030-05-01 08:30", text(row, R.id.single_start));
            assertEquals("返程时间:2030-05-05 08:30", text(row, R.id.single_end));

            row.performClick();
            // Tapping the row opens the round-trip detail; its first flight row then opens the
            // legs screen.
            Activity order = Robolectric.buildActivity(FlightDoubleInfoActivity.class,
                    FlightTestSupport.started(orders, FlightDoubleInfoActivity.class)).setup().get();
            ListView flights = order.findViewById(R.id.ticket_info_list);
            flights.performItemClick(flights.getAdapter().getView(0, null, flights), 0, 0);
            Activity legs = Robolectric.buildActivity(FlightDoubleInfoDetailActivity.class,
                    FlightTestSupport.started(order, FlightDoubleInfoDetailActivity.class)).setup().get();
            assertEquals("上海-东京", text(legs.getWindow().getDecorView(), R.id.go_city_detail));
            assertEquals("东京-上海", text(legs.getWindow().getDecorView(), R.id.back_city_detail));
            // The durations 3h50m and 3h20m from leg() appear as 3小时50分钟 and 3小时20分钟.
            assertEquals("3小时50分钟", text(legs.getWindow().getDecorView(), R.id.go_fly_time));
            assertEquals("3小时20分钟", text(legs.getWindow().getDecorView(), R.id.back_fly_time));
        } finally {
            backend.stop();
        }
    }
}
