/*
 * Runs the domestic flight list through Robolectric with a signed-in Backend whose single stored
 * search result mixes flights of several routes. The screen is expected to show only the ones on
 * its requested route, and the way back only after the outbound is chosen. search opens the list
 * with the extras the search form sends and waits for rows. flights reads each row's flight
 * number, and tap clicks a freshly built row. A tapped one-way flight opens a detail priced from
 * FLIGHT_PRICE entries; a round trip opens the double detail.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.signIn;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static com.elrevex.enterprisehouse100.bus.BusTesting.intent;
import static com.elrevex.enterprisehouse100.bus.BusTesting.json;
import static com.elrevex.enterprisehouse100.bus.BusTesting.started;
import static com.elrevex.enterprisehouse100.bus.BusTesting.text;
import static org.junit.Assert.assertEquals;

/** The domestic search lists the stored flights of its route (a round trip's return the way back); a tapped flight shows its own cabins. */
@RunWith(RobolectricTestRunner.class)
public class PlaneServiceActivityTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = com.elrevex.enterprisehouse100.activity.CoreTesting.start();
        signIn(backend);
        // Every search gets this result. Of the outbound flights only MU5101 and CA1501 run PEK to
        // SHA, so CZ3101 must be dropped; on the way back only MU5102 fits.
        backend.put(ApiUrls.getFlightSearchUrl(true, "", "", "", ""), json("{'departure_trip':[" + flight("MU5101", "PEK", "SHA") + ","
                + flight("CZ3101", "CAN", "PEK") + "," + flight("CA1501", "PEK", "SHA") + "],'return_trip':["
                + flight("MU5102", "SHA", "PEK") + "," + flight("CZ3102", "PEK", "CAN") + "]}"));
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * All flights share times and price, so only the number and airports tell them apart in the
     * list.
     */
    private static String flight(String no, String from, String to) {
        return "{'flightNum':'" + no + "','actFlightNum':'" + no + "','carrier_text':'航空','dpt':'" + from + "','arr':'" + to
                + "','dptTime':'08:00','arrTime':'10:15','ry_price':800,'discount':10}";
    }

    /** The list of 北京 to 上海 on 2030-05-01, a round trip back on 05-03, opened as the search form opens it. */
    private static PlaneServiceActivity search(boolean oneWay) {
        City from = new City("北京", "beijing", "中国"), to = new City("上海", "shanghai", "中国");
        Intent intent = intent(PlaneServiceActivity.class).putExtra("isSingle", oneWay).putExtra("endCalendarDate", new CalendarDate(2030, 5, 3))
                .putExtra("CalendarDate", new CalendarDate(2030, 5, 1)).putExtra("from", from).putExtra("togo", to);
        PlaneServiceActivity list = Robolectric.buildActivity(PlaneServiceActivity.class, intent).setup().get();
        // Blocks until the first load fills the list, so every test starts from a shown result.
        waitFor(() -> !flights(list).isEmpty());
        return list;
    }

    private static List<String> flights(Activity screen) {
        ListView list = screen.findViewById(R.id.plane_service_lv_service);
        List<String> shown = new ArrayList<>();
        // The null check yields an empty list before the adapter is set, which keeps the wait in
        // search polling instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // The flight number is the second space-separated word of the type text; text without
            // a space would throw.
            shown.add(text(list.getAdapter().getView(i, null, list), R.id.plane_service_tv_plane_type).split(" ")[1]);
        }
        return shown;
    }

    private static void tap(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.plane_service_lv_service);
        // Clicks a row view built by the adapter with no recycled view, so it exercises the click
        // handling attached to the row.
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void aOneWaySearchListsItsRouteAndATappedFlightShowsItsOwnCabins() {
        // Each listed outbound flight gets its own airline and price, so the detail must show the
        // tapped flight's: position 1 gives 国际航空CA1501 at 1200, not 900.
        for (String[] fare : new String[][]{{"MU5101", "东方航空", "900"}, {"CA1501", "国际航空", "1200"}}) {
            backend.add(ApiUrls.FLIGHT_PRICE, json("{'departure_trip':{'flight_no':'" + fare[0] + "','airline_name':'" + fare[1] + "','dept_date':'2030-05-01',"
                    + "'start_time':'08:00','end_time':'10:15'},'vendors':[{'departure_vendor':{'cabin_info':'经济舱','ry_price':" + fare[2] + "}}]}"));
        }
        PlaneServiceActivity list = search(true);
        assertEquals(Arrays.asList("MU5101", "CA1501"), flights(list));

        tap(list, 1);
        PlaneDetailActivity detail = Robolectric.buildActivity(PlaneDetailActivity.class, started(list, PlaneDetailActivity.class)).setup().get();
        // Waits until the seat list is shown and holds rows, which marks the price response as
        // handled.
        waitFor(() -> detail.findViewById(R.id.plane_detail_lv_seat).getVisibility() == View.VISIBLE
                && ((ListView) detail.findViewById(R.id.plane_detail_lv_seat)).getCount() > 0);
        assertEquals("国际航空CA1501", text(detail, R.id.plane_refund_tv_plane_type).split(" ")[0]);
        ListView cabins = detail.findViewById(R.id.plane_detail_lv_seat);
        assertEquals("￥1200", text(cabins.getAdapter().getView(0, null, cabins), R.id.price));
    }

    @Test
    public void aRoundTripListsTheWayBackOnceTheOutboundIsChosen() {
        PlaneServiceActivity list = search(false);
        assertEquals(Arrays.asList("MU5101", "CA1501"), flights(list));
        tap(list, 0);
        // Choosing an outbound replaces the list with the return flights of the reverse route.
        waitFor(() -> flights(list).equals(Arrays.asList("MU5102")));
        assertEquals(Arrays.asList("MU5102"), flights(list));

        // no prices stored for the pair: the detail answers no trips and stays on its loading picture
        tap(list, 0);
        PlaneDoubleDetailActivity detail = Robolectric.buildActivity(PlaneDoubleDetailActivity.class, started(list, PlaneDoubleDetailActivity.class)).setup().get();
        // Waits until the wait dialog has closed, so the empty answer has been handled before the
        // view is checked.
        waitFor(() -> !detail.isWaitDialogShowing());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.loading_backgroud).getVisibility());
    }
}
