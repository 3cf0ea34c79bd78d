/*
 * Checks the static helpers of FlightListUtils on plan beans built by hand. segment, leg and plan
 * assemble a plan from its segments, and ids reduces a result list to its flightIds so that a
 * whole order can be asserted as one list. The three fixture plans differ in price, stops,
 * departure time, airports and airline, so each sort or filter call separates them visibly.
 * sortAndSplitFlights always gets a fresh ArrayList, so whatever it does to its argument never
 * reaches the fixtures.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceDetailBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.ServiceDetailSegmentBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sorting, filtering and filter options of the international result lists. */
@RunWith(RobolectricTestRunner.class)
public class FlightListUtilsTest {

    /**
     * The origin city name is set to the airport name while the destination gets its own city, so
     * the two ends of a stop carry different city names. The flight number joins airline and
     * departure time. Both times fall on one fixed day, so only their clock parts differ.
     */
    private static ServiceDetailSegmentBean segment(String airline, String org, String dst, String dstCity, String dep, String arr) {
        ServiceDetailSegmentBean s = new ServiceDetailSegmentBean();
        s.airlineName = airline;
        s.flightNo = airline + dep;
        s.org = new ServiceDetailSegmentBean.Airport();
        s.org.name = org;
        s.org.cityName = org;
        s.org.time = "2024-05-01 " + dep;
        s.dst = new ServiceDetailSegmentBean.Airport();
        s.dst.name = dst;
        s.dst.cityName = dstCity;
        s.dst.time = "2024-05-01 " + arr;
        return s;
    }

    /**
     * directFlight is "Y" exactly when the leg has one segment. The segments are copied into an
     * ArrayList because Arrays.asList alone is fixed-size.
     */
    private static FlightServiceDetailBean leg(ServiceDetailSegmentBean... segments) {
        FlightServiceDetailBean d = new FlightServiceDetailBean();
        d.segments = new ArrayList<>(Arrays.asList(segments));
        d.directFlight = segments.length == 1 ? "Y" : "N";
        return d;
    }

    private static FlightServiceResultBean plan(String id, double price, FlightServiceDetailBean... legs) {
        FlightServiceResultBean r = new FlightServiceResultBean();
        r.flightId = id;
        r.sellPrice = price;
        r.flightDetails = new ArrayList<>(Arrays.asList(legs));
        return r;
    }

    /**
     * Keeps the list's order, so comparing the result also checks the sort.
     */
    private static List<String> ids(List<FlightServiceResultBean> list) {
        List<String> ids = new ArrayList<>();
        for (FlightServiceResultBean r : list) {
            ids.add(r.flightId);
        }
        return ids;
    }

    /**
     * Plan t is the cheapest (900) but has a stop: it leaves at 08:00 and connects at 赤鱲角, whose
     * arriving segment names the city 香港. Plan d is direct at 1500 and leaves at 13:00; plan e is
     * direct at 1200 and leaves at 06:00 from another airport.
     */
    private final FlightServiceResultBean cheapTransit = plan("t", 900, leg(segment("国泰", "浦东", "赤鱲角", "香港", "08:00", "10:00"),
            segment("国泰", "赤鱲角", "成田", "东京", "12:00", "17:00")));
    private final FlightServiceResultBean direct = plan("d", 1500, leg(segment("全日空", "浦东", "成田", "东京", "13:00", "17:00")));
    private final FlightServiceResultBean earlyDirect = plan("e", 1200, leg(segment("东方", "虹桥", "羽田", "东京", "06:00", "10:00")));

    @Test
    public void combinedSortPutsDirectFlightsFirstEachByPrice() {
        // With these arguments the direct plans come first, e (1200) before d (1500), and the
        // cheaper transit plan t (900) still comes last, so being direct outranks price.
        List<FlightServiceResultBean> sorted = FlightListUtils.sortAndSplitFlights(
                new ArrayList<>(Arrays.asList(cheapTransit, direct, earlyDirect)), 0, false, 0);
        assertEquals(Arrays.asList("e", "d", "t"), ids(sorted));

        // A different input order with other arguments gives d, t, e. This matches departure times
        // from latest to earliest (13:00, 08:00, 06:00), with the transit plan between the two
        // direct ones.
        sorted = FlightListUtils.sortAndSplitFlights(new ArrayList<>(Arrays.asList(direct, earlyDirect, cheapTransit)), 2, true, 0);
        assertEquals(Arrays.asList("d", "t", "e"), ids(sorted));
    }

    @Test
    public void filtersNarrowByDirectTimeAirportAirlineAndTransit() {
        List<FlightServiceResultBean> all = Arrays.asList(cheapTransit, direct, earlyDirect);
        // Results keep the input order t, d, e. The direct-only flag drops t, whose only leg has
        // two segments.
        assertEquals(Arrays.asList("d", "e"), ids(FlightListUtils.filterFlights(all, true, "", "", "", "", "", "", 0)));
        // the start is inclusive: 06:00 is inside 06:00-12:00
        assertEquals(Arrays.asList("t", "e"), ids(FlightListUtils.filterFlights(all, false, "06:00-12:00", "", "", "", "", "", 0)));
        // The origin airport value carries a trailing space and still matches only e's first
        // segment.
        assertEquals(Arrays.asList("e"), ids(FlightListUtils.filterFlights(all, false, "", "", "虹桥 ", "", "", "", 0)));
        // The arrival airport is matched where the plan ends. t reaches 成田 on its second segment,
        // so it is kept along with d, while e lands elsewhere.
        assertEquals(Arrays.asList("t", "d"), ids(FlightListUtils.filterFlights(all, false, "", "", "", "成田 ", "", "", 0)));
        assertEquals(Arrays.asList("d"), ids(FlightListUtils.filterFlights(all, false, "", "", "", "", "全日空 ", "", 0)));
        // The transit value matches 香港, the destination city of t's first segment; direct plans
        // have no stop and drop out.
        assertEquals(Arrays.asList("t"), ids(FlightListUtils.filterFlights(all, false, "", "", "", "", "", "香港 ", 0)));
    }

    @Test
    public void returnLegOptionsAreMergedAndPlansSharingALegAreEqual() {
        // Two legs built separately with identical content; the first assertion needs their equals
        // and hashCode to follow content rather than identity.
        FlightServiceDetailBean out = leg(segment("东方", "浦东", "成田", "东京", "08:00", "12:00"));
        FlightServiceDetailBean sameOut = leg(segment("东方", "浦东", "成田", "东京", "08:00", "12:00"));
        ArrayList<FlightServiceResultBean> plans = new ArrayList<>(Arrays.asList(
                plan("a", 3000, out, leg(segment("国泰", "成田", "赤鱲角", "香港", "09:00", "13:00"), segment("国泰", "赤鱲角", "浦东", "上海", "15:00", "17:00"))),
                plan("b", 2800, sameOut, leg(segment("东方", "成田", "浦东", "上海", "10:00", "12:00")))));

        FlightServiceBean options = FlightListUtils.buildFilterBean(plans);

        assertTrue(out.equals(sameOut) && out.hashCode() == sameOut.hashCode());
        // Airlines from both legs of both plans are merged without duplicates: the outbound
        // airline also flies b's return, which leaves two.
        assertEquals(2, options.airlines.size());
        // Both plans leave from the same outbound airport. The count stays 1 even though the
        // return legs start elsewhere.
        assertEquals(1, options.org_cities.size());
        assertEquals(1, options.transit_city.size());
        // The entry reads the stop's airport name rather than 香港, the destination city set on the
        // segment that arrives there.
        assertEquals("赤鱲角", options.transit_city.get(0).cityName);
        // Both plans stay in flight_result even though they share an equal outbound leg.
        assertEquals(2, options.flight_result.size());
    }
}
