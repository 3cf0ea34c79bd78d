package com.elrevex.enterprisehouse100.flight.international.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderPsBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderSegmentBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** A round-trip international order as the order list opens it; its flights open both legs. */
@RunWith(RobolectricTestRunner.class)
public class FlightDoubleInfoActivityTest {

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

    @Test
    public void roundTripOrderIsShownAndItsFlightsOpenBothLegs() {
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
        passenger.order_status = "SUCCESS";
        order.service_order.international_flight_passengers = new ArrayList<>();
        order.service_order.international_flight_passengers.add(passenger);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightDoubleInfoActivity.class).putExtra("OrderData", order);

        FlightDoubleInfoActivity activity = Robolectric.buildActivity(FlightDoubleInfoActivity.class, intent).setup().get();

        assertEquals("订单号:R1", ((TextView) activity.findViewById(R.id.order_number)).getText().toString());
        ListView flights = activity.findViewById(R.id.ticket_info_list);
        flights.performItemClick(flights.getAdapter().getView(0, null, flights), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlightDoubleInfoDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("R1", ((FlightOrderBean) next.getExtras().get("OrderData")).no);
    }
}
