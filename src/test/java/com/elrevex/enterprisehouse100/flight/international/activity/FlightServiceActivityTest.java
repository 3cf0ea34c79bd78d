/*
 * Drives FlightServiceActivity against the in-process backend. search stores one search answer,
 * opens the activity for a route by intent and waits for the first rows; the tests then read or
 * tap rows of its list. check stores the price answer that a tapped fare receives, so it must run
 * before the tap that requests it. Fixtures are written with single quotes and turned into JSON by
 * search and check. Each test starts the backend through search, and the @After method then stops
 * it.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import static com.elrevex.enterprisehouse100.flight.FlightTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.flight.FlightTestSupport;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The international search as the booking form opens it: the stored flights of the route and days asked, page by page. */
@RunWith(RobolectricTestRunner.class)
public class FlightServiceActivityTest {
    /**
     * Set only inside search, so stop relies on every test having called search.
     */
    private Backend backend;

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * One leg of one segment, with the same time at both ends and a fixed airline. The origin
     * airport name is the city plus 机场, while the destination airport is passed in; that value is
     * what a row shows as its arrival. search swaps single quotes for double quotes, so no value
     * may contain an apostrophe.
     */
    private static String leg(String id, String time, String from, String to, String airport) {
        return "{'segments':[{'org':{'time':'" + time + "','code':'','name':'" + from + "机场','cityName':'" + from + "'},'dst':{'time':'" + time
                + "','code':'','name':'" + airport + "','cityName':'" + to + "'},'orgTerminal':'','dstTerminal':'','airlineName':'国航','flightNo':'" + id + "'}]}";
    }

    /**
     * Every fare lists the same displayPrice of 3000, so the price a detail screen shows can only
     * come from its check.
     */
    private static String flight(String id, String... legs) {
        return "{'flightId':'" + id + "','displayPrice':'3000','flightDetails':[" + String.join(",", legs) + "]}";
    }

    /**
     * A City with empty extra fields and the given code; the intent sends both name and code for
     * each end of the route.
     */
    private static City city(String name, String code) {
        City city = new City(name, "", "");
        city.code = code;
        return city;
    }

    /** Stores the flights as the search's answer and opens the search 上海 (SHA) → 东京 (TYO): one way, or a round trip back on the return day given. */
    private FlightServiceActivity search(CalendarDate date, CalendarDate returnDate, String... flights) throws Exception {
        backend = FlightTestSupport.startSignedIn();
        // One answer body holds every flight of a test, with empty filter lists and a fixed
        // search_session_id. The replace turns the single-quoted fixtures into valid JSON before
        // parsing.
        backend.put(ApiUrls.getInternationalFlightUrl(null, null, null, null, "", "", null), JsonParser.parseString(("{'search_session_id':'S1','flight_result':["
                + String.join(",", flights) + "],'transit_city':[],'org_cities':[],'dst_cities':[],'airlines':[]}").replace('\'', '"')));
        // isSingle follows from whether a return day was given; for a one-way search
        // endCalendarDate is still put, as null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightServiceActivity.class).putExtra("isSingle", returnDate == null)
                .putExtra("CalendarDate", date).putExtra("endCalendarDate", returnDate).putExtra("from", city("上海", "SHA")).putExtra("togo", city("东京", "TYO"));
        // setup takes the activity through create, start and resume before the list is looked up.
        FlightServiceActivity search = Robolectric.buildActivity(FlightServiceActivity.class, intent).setup().get();
        ListView results = search.findViewById(R.id.flight_service_listview);
        // a first page short of 30 is searched again a few times before the wait ends
        waitUntil(() -> results.getAdapter().getCount() > 0 && !search.isWaitDialogShowing());
        return search;
    }

    /** Stores the check (intl/prices) of the fare with this flightId: its price and purchaseId. */
    private void check(String flightId, String price, String purchaseId) {
        // Stored with add rather than put. Tests store several checks for the same URL before
        // tapping, each carrying its own flightId.
        backend.add(ApiUrls.INTL_VERIFY_PRICE, JsonParser.parseString(("{'flightId':'" + flightId + "','displayPrice':'" + price
                + "','purchaseId':'" + purchaseId + "','rules':[]}").replace('\'', '"')));
    }

    private static String purchaseId(Intent opened) {
        // The check result reaches the next screen as a serialized FlightServiceVerifyBean under
        // "Verify".
        return ((FlightServiceVerifyBean) opened.getSerializableExtra("Verify")).purchaseId;
    }

    private static int rows(FlightServiceActivity search) {
        return ((ListView) search.findViewById(R.id.flight_service_listview)).getAdapter().getCount();
    }

    /** A one-way search lists the one-way fares of its cities and day, not a round trip that leaves the same. */
    @Test
    public void aSearchListsTheStoredFlightsOfItsCitiesAndDay() throws Exception {
        // Of the four stored fares only CA929 matches. CA125 flies to another city and CA919
        // leaves a day later. R1 has a return leg, so a one-way search drops it even though its
        // outbound leaves the same day.
        FlightServiceActivity search = search(new CalendarDate(2030, 5, 1), null, flight("CA929", leg("CA929", "2030-05-01 08:30", "上海", "东京", "成田机场")),
                flight("CA125", leg("CA125", "2030-05-01 09:30", "上海", "首尔", "仁川机场")), flight("CA919", leg("CA919", "2030-05-02 08:30", "上海", "东京", "羽田机场")),
                flight("R1", leg("CA921", "2030-05-01 08:30", "上海", "东京", "羽田机场"), leg("CA930", "2030-05-05 14:00", "东京", "上海", "浦东机场")));
        assertEquals(1, rows(search));
        ListView results = search.findViewById(R.id.flight_service_listview);
        // The row shows the destination airport name of the leg; trim allows for padding around it
        // in the view.
        TextView arrival = results.getAdapter().getView(0, null, results).findViewById(R.id.flight_end_airport);
        assertEquals("成田机场", arrival.getText().toString().trim());
    }

    @Test
    public void eachTappedFareOpensItsDetailWithItsOwnCheck() throws Exception {
        FlightServiceActivity search = search(new CalendarDate(2030, 5, 1), null, flight("CA929", leg("CA929", "2030-05-01 08:30", "上海", "东京", "成田机场")),
                flight("NH920", leg("NH920", "2030-05-01 10:30", "上海", "东京", "羽田机场")));
        check("CA929", "2300", "P929");
        check("NH920", "2050", "P920");
        ListView results = search.findViewById(R.id.flight_service_listview);
        // Rows are told apart by flightId rather than by position, so the list's order is left
        // open. Each pass clicks a row, takes the intent it started and builds the detail screen
        // from that intent.
        for (int i = 0; i < 2; i++) {
            boolean first = ((FlightServiceResultBean) results.getAdapter().getItem(i)).flightId.equals("CA929");
            results.getAdapter().getView(i, null, results).performClick();
            Intent opened = FlightTestSupport.started(search, FlightDetailActivity.class);
            assertEquals(first ? "P929" : "P920", purchaseId(opened));
            FlightDetailActivity detail = Robolectric.buildActivity(FlightDetailActivity.class, opened).setup().get();
            // The detail shows the checked price with a ￥ sign, not the 3000 the list was given.
            assertEquals(first ? "￥2300" : "￥2050", ((TextView) detail.findViewById(R.id.price)).getText().toString());
        }
    }

    @Test
    public void aPullUpPastTheLastPageAddsNoFlight() throws Exception {
        FlightServiceActivity search = search(new CalendarDate(2030, 5, 1), null, flight("CA929", leg("CA929", "2030-05-01 08:30", "上海", "东京", "成田机场")),
                flight("NH920", leg("NH920", "2030-05-01 10:30", "上海", "东京", "羽田机场")));
        assertEquals(2, rows(search));
        // scrolled to the last row, the list is pulled up
        ListView results = search.findViewById(R.id.flight_service_listview);
        // Scrolls past the end so the last row is in view; idle then runs the pending scroll work
        // on the main looper.
        results.scrollListBy(1000);
        shadowOf(Looper.getMainLooper()).idle();
        View refresh = search.findViewById(R.id.flight_service_refresh);
        long now = SystemClock.uptimeMillis();
        // Each pair is an action and a y position: a press at 200 is dragged up 180 pixels to 20
        // and released there, all at x 100 with one timestamp.
        float[][] pull = {{MotionEvent.ACTION_DOWN, 200}, {MotionEvent.ACTION_MOVE, 180}, {MotionEvent.ACTION_MOVE, 20}, {MotionEvent.ACTION_UP, 20}};
        for (float[] touch : pull) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) touch[0], 100, touch[1], 0));
        }
        // Waits until the HTTP client has no running call left from the pull-up, then idles the
        // main looper so any response is handled before the rows are counted.
        waitUntil(() -> HttpRequests.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(search));
    }

    @Test
    public void aRoundTripOffersOnlyTheReturnsOfItsReturnDay() throws Exception {
        // Both round trips share this outbound leg and differ only in their return: R1 comes back
        // on the return day asked, R2 two days later.
        String outbound = leg("CA929", "2030-12-24 08:30", "上海", "东京", "成田机场");
        FlightServiceActivity search = search(new CalendarDate(2030, 12, 24), new CalendarDate(2030, 12, 28),
                flight("R1", outbound, leg("CA930", "2030-12-28 14:00", "东京", "上海", "浦东机场")),
                flight("R2", outbound, leg("CA920", "2030-12-30 16:00", "东京", "上海", "浦东机场")));
        // A single outbound row is listed for the two plans.
        assertEquals(1, rows(search));
        ListView results = search.findViewById(R.id.flight_service_listview);
        // Tapping the row starts FlightDoubleServiceActivity, which is built here from the started
        // intent so its returns can be read.
        results.getAdapter().getView(0, null, results).performClick();
        FlightDoubleServiceActivity returns = Robolectric.buildActivity(FlightDoubleServiceActivity.class,
                FlightTestSupport.started(search, FlightDoubleServiceActivity.class)).setup().get();
        ListView offered = returns.findViewById(R.id.flight_back_listview);
        // the header row above the one return of 12-28
        assertEquals(2, offered.getAdapter().getCount());
        // Row 1 is R1's return, leaving at 14:00; R2's return, leaving at 16:00, is not offered.
        assertEquals("14:00", ((TextView) offered.getAdapter().getView(1, null, offered).findViewById(R.id.flight_start_time)).getText().toString());
        // the return tapped is checked by its own flightId
        check("R2", "2050", "P2");
        // R2's check is stored first, so getting P1 cannot come from taking the earlier of the
        // two.
        check("R1", "2300", "P1");
        offered.getAdapter().getView(1, null, offered).performClick();
        assertEquals("P1", purchaseId(FlightTestSupport.started(returns, FlightDoubleDetailActivity.class)));
    }
}
