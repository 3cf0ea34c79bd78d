/*
 * Checks that the domestic flight list filter, with its direct flag set, keeps only the flights
 * that have no stop.
 */
package com.elrevex.enterprisehouse100.flight.inland.planescreen;

import static org.junit.Assert.assertEquals;

import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The domestic flight list's filters. */
@RunWith(RobolectricTestRunner.class)
public class PlaneServiceListTest {

    /**
     * Builds a bare flight bean with a fixed 08:00 departure, so entries differ only by flight
     * number and stop flag.
     */
    private static PlaneServiceBean flight(String no, boolean stop) {
        PlaneServiceBean flight = new PlaneServiceBean();
        flight.flightNum = no;
        flight.stop = stop;
        flight.dptTime = "08:00";
        return flight;
    }

    @Test
    public void directOnlyDropsTheFlightsWithAStop() {
        PlaneServiceList filter = new PlaneServiceList();
        filter.direct = true;
        // A mutable ArrayList is passed, not the fixed-size Arrays.asList view. Of MU5101 (no
        // stop) and MU5103 (one stop), only MU5101 should be kept.
        List<PlaneServiceBean> kept = filter.getOrderList(new ArrayList<>(Arrays.asList(flight("MU5101", false), flight("MU5103", true))));
        assertEquals(1, kept.size());
        assertEquals("MU5101", kept.get(0).flightNum);
    }
}
