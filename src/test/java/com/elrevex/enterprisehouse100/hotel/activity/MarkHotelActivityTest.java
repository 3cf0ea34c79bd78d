/*
 * Checks that MarkHotelActivity lists the hotels saved at the HOTEL_COLLECTIONS endpoint and that
 * a tapped row opens the hotel's detail. Each test gets a fresh Backend, which is stopped
 * afterwards. One hotel is seeded, and the screen is launched with the extras from
 * HotelTestSupport.stay plus a keyword and an approval-order id. The test waits for the list to
 * load, taps its only row, and reads the intent that the tap started.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.row;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.stay;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.text;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

/** The saved hotels, opened from the hotel list with its dates. */
@RunWith(RobolectricTestRunner.class)
public class MarkHotelActivityTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = HotelTestSupport.startBackend();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void savedHotelsAreListedAndOpenTheirDetail() throws Exception {
        backend.add(ApiUrls.HOTEL_COLLECTIONS, json("{'id':5,'name':'外滩酒店','address':'中山东一路1号','star':4,'price':500}"));
        Intent intent = stay(new Intent(RuntimeEnvironment.getApplication(), MarkHotelActivity.class), "上海")
                .putExtra("keyword", "外滩").putExtra("approve_flow_order_id", 7);
        MarkHotelActivity activity = Robolectric.buildActivity(MarkHotelActivity.class, intent).setup().get();
        RecyclerView hotels = activity.findViewById(R.id.mark_hotel_recycle);

        // The list is filled asynchronously from the backend, so its row count is polled instead
        // of being read right after setup.
        waitFor(() -> hotels.getAdapter().getItemCount() == 1);
        View hotel = row(hotels, 0);
        assertEquals("外滩酒店", text(hotel, R.id.hotel_service_tv_name));
        hotel.performClick();

        // getNextStartedActivity returns the intent that the row tap launched.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        // The numeric id 5 in the seeded JSON is passed on as the string "5" under hotelIds. The
        // -1 on the next line is only a default, so getting it back would mean the approval id was
        // not passed through.
        assertEquals("5", detail.getStringExtra("hotelIds"));
        assertEquals(7, detail.getIntExtra("approve_flow_order_id", -1));
    }
}
