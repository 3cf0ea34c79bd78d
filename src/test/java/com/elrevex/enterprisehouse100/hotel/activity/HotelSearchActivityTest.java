/*
 * Drives the keyword search screen under Robolectric against a local test backend. In open, the
 * backend is seeded with one hotel and one airport point of interest, and the activity is built
 * with a stay in 上海, a price range of 0 to 1000 and an approval-flow id of -1. One test types a
 * keyword and runs the search, the other taps an airport. Both check the intent handed to the
 * hotel list.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.stay;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.text;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.hotel.HotelTestSupport;
import com.elrevex.enterprisehouse100.hotel.bean.HotelItemBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The keyword search, opened from the search form's keyword row. */
@RunWith(RobolectricTestRunner.class)
public class HotelSearchActivityTest {
    private Backend backend;
    private HotelSearchActivity activity;

    @Before
    public void open() throws Exception {
        backend = HotelTestSupport.startBackend();
        backend.add(ApiUrls.HOTELS, json("{'id':1,'name':'外滩酒店','address':'中山东一路1号','city':'上海','price':500}"));
        backend.add(ApiUrls.HOTEL_POIS, json("{'category':'Airport','pois':[{'name':'虹桥机场','category':'Airport','latitude':'31.19','longitude':'121.33'}]}"));
        Intent intent = stay(new Intent(RuntimeEnvironment.getApplication(), HotelSearchActivity.class), "上海")
                .putExtra("min", 0f).putExtra("max", 1000f).putExtra("approve_flow_order_id", -1);
        activity = Robolectric.buildActivity(HotelSearchActivity.class, intent).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void keywordListsHotelsAndSearchingOpensTheListWithThemPinned() throws Exception {
        EditText keyword = activity.findViewById(R.id.hotel_search_et_key);
        // Typing alone starts the lookup. The results list fills asynchronously, hence the wait.
        keyword.setText("外滩");
        ListView results = activity.findViewById(R.id.hotel_search_lv_result);
        waitFor(() -> results.getAdapter().getCount() == 1);
        assertEquals("外滩酒店", text(results.getAdapter().getView(0, null, results), R.id.tv_hotel_search_name));

        // The search action hands the keyword and the hotels already found on to the hotel list.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelServiceActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("外滩", list.getStringExtra("keyword"));
        assertTrue(list.getBooleanExtra("isFromSearch", false));
        // The one result is passed as a serialized HotelItemBean, so the list can show it pinned.
        assertEquals(1, ((HotelItemBean) list.getSerializableExtra("from_search_hotel")).getData().size());
        // The search screen finishes once it has opened the list.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAirportSearchesHotelsNearIt() throws Exception {
        GridView airports = activity.findViewById(R.id.hotel_search_gv_airport);
        // The airports load asynchronously, so the test waits for the one seeded entry.
        waitFor(() -> airports.getAdapter().getCount() == 1);

        airports.getAdapter().getView(0, null, airports).performClick();

        // Tapping an airport searches by its name as the keyword.
        assertEquals("虹桥机场", shadowOf(activity).getNextStartedActivity().getStringExtra("keyword"));
    }
}
