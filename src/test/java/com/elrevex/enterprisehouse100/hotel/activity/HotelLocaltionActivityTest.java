/*
 * Drives the hotel map screen under Robolectric against a local test backend, and checks that the
 * stations of the hotel's city are listed nearest to the hotel first. In start, each test starts
 * its own backend, sets a location system property and grants permissions. In stop, the property
 * is cleared and the backend shut down, so nothing carries over between tests. The test seeds
 * points of interest, then builds the activity from an intent carrying the hotel's position,
 * address, name and city. It waits on the recycler until the list fills.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.row;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.text;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.hotel.HotelTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hotel map, opened from the detail with the hotel's position, with the user located nearby. */
@RunWith(RobolectricTestRunner.class)
public class HotelLocaltionActivityTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = HotelTestSupport.startBackend();
        // The property holds a latitude, a longitude and a city separated by commas. It is set
        // before any activity is built and cleared in stop, so later tests do not see it.
        System.setProperty("tencent.location", "31.20,121.40,上海");
        // Granted on the shadow application up front, so the activity finds the location,
        // phone-state and storage permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        System.clearProperty("tencent.location");
        backend.stop();
    }

    @Test
    public void listsTheStationsOfTheHotelsCityNearestFirst() throws Exception {
        // The stations are seeded out of distance order so the test shows the list sorting them.
        // The hotel sits at 31.24, 121.49. The second station, at 31.25, 121.46, is far nearer
        // than the first, at 31.15, 121.43.
        backend.add(ApiUrls.HOTEL_POIS, json("{'category':'TrainStation','pois':["
                + "{'name':'上海南站','category':'TrainStation','latitude':'31.15','longitude':'121.43'},"
                + "{'name':'上海站','category':'TrainStation','latitude':'31.25','longitude':'121.46'}]}"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelLocaltionActivity.class)
                .putExtra("latitude", "31.24").putExtra("longitude", "121.49").putExtra("address", "中山东一路1号")
                .putExtra("hotelName", "外滩酒店").putExtra("city", "上海");
        HotelLocaltionActivity activity = Robolectric.buildActivity(HotelLocaltionActivity.class, intent).setup().get();
        RecyclerView stations = activity.findViewById(R.id.recycle_hotel_map);

        // The stations arrive asynchronously, so the test polls until both rows are bound before
        // reading them.
        waitFor(() -> stations.getAdapter().getItemCount() == 2);
        assertEquals("上海站", text(row(stations, 0), R.id.hotel_map_item_name));
        assertEquals("上海南站", text(row(stations, 1), R.id.hotel_map_item_name));
        // The second row's number field reads 2, so the rows are numbered from 1 in list order.
        assertEquals("2", text(row(stations, 1), R.id.hotel_map_item_num));
    }
}
