package com.elrevex.enterprisehouse100.flight.international.activity;

import static com.elrevex.enterprisehouse100.flight.FlightTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.flight.FlightTestSupport;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The international search as the booking form opens it: the stored flights of the route and day asked. */
@RunWith(RobolectricTestRunner.class)
public class FlightServiceActivityTest {

    private static String flight(String id, String time, String to, String airport) {
        return "{'flightId':'" + id + "','displayPrice':'3000','flightDetails':[{'segments':[{'org':{'time':'" + time
                + "','code':'PVG','name':'浦东机场','cityName':'上海'},'dst':{'time':'" + time + "','code':'','name':'" + airport
                + "','cityName':'" + to + "'},'orgTerminal':'','dstTerminal':'','airlineName':'国航','flightNo':'" + id + "'}]}]}";
    }

    private static City city(String name, String code) {
        City city = new City(name, "", "");
        city.code = code;
        return city;
    }

    @Test
    public void aSearchListsTheStoredFlightsOfItsCitiesAndDay() throws Exception {
        Backend backend = FlightTestSupport.startSignedIn();
        try {
            backend.put(ApiUrls.getInternationalFlightUrl(null, null, null, null, "", "", null), JsonParser.parseString(("{'search_session_id':'S1',"
                    + "'flight_result':[" + flight("CA929", "2030-05-01 08:30", "东京", "成田机场") + "," + flight("CA125", "2030-05-01 09:30", "首尔", "仁川机场")
                    + "," + flight("CA919", "2030-05-02 08:30", "东京", "羽田机场") + "],'transit_city':[],'org_cities':[],'dst_cities':[],'airlines':[]}").replace('\'', '"')));
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlightServiceActivity.class).putExtra("isSingle", true)
                    .putExtra("CalendarDate", new CalendarDate(2030, 5, 1)).putExtra("from", city("上海", "SHA")).putExtra("togo", city("东京", "TYO"));
            FlightServiceActivity search = Robolectric.buildActivity(FlightServiceActivity.class, intent).setup().get();
            ListView results = search.findViewById(R.id.flight_service_listview);
            waitUntil(() -> results.getAdapter().getCount() > 0);
            assertEquals(1, results.getAdapter().getCount());
            TextView arrival = results.getAdapter().getView(0, null, results).findViewById(R.id.flight_end_airport);
            assertEquals("成田机场", arrival.getText().toString().trim());
        } finally {
            backend.stop();
        }
    }
}
