/*
 * Tests the flight city picker against a backend started and signed in before each test and
 * stopped after it. opened() builds the picker with 上海 as the current city, and searched() types
 * into its search box and waits for exactly one result. Each test stores cities in the backend or
 * saved history before opening the picker, because the picker reads them while it loads. The
 * assertions read the result code and the City extra the picker finishes with, and the history
 * JSON it writes back.
 */
package com.elrevex.enterprisehouse100.flight.city.activity;

import static com.elrevex.enterprisehouse100.flight.FlightTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.flight.FlightTestSupport;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;
import com.elrevex.enterprisehouse100.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The city picker as the domestic flight search opens it: the letter index, hot cities, search, pick, history. */
@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {
    /**
     * A fresh backend for each test, so cities added by one test never reach another.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = FlightTestSupport.startSignedIn();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** The flight city picker, opened on 上海 (flag 0, type 0). */
    private static CityListActivity opened() {
        // The picker gets the flight flag and type, both 0, and the current city as a City extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class)
                .putExtra("City", city("上海")).putExtra("flag", 0).putExtra("type", 0);
        return Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
    }

    /** The picker, once the text typed into its search finds one city. */
    private static CityListActivity searched(String text) throws Exception {
        CityListActivity activity = opened();
        ListView results = activity.findViewById(R.id.city_list_search_listview);
        ((EditText) activity.findViewById(R.id.city_list_search)).setText(text);
        // Blocks until the search list holds exactly one row. Text that matches no city, or
        // several, fails the test through waitUntil's assertion.
        waitUntil(() -> results.getAdapter().getCount() == 1);
        return activity;
    }

    /**
     * Fills name, city_name and short_name with the same text, so whichever field the picker shows
     * or compares finds that name.
     */
    private static City city(String name) {
        City city = new City();
        city.name = name;
        city.city_name = name;
        city.short_name = name;
        return city;
    }

    @Test
    public void aCityFoundByPartOfItsNameIsReturnedAndAddedInFrontOfTheHistory() throws Exception {
        backend.add(ApiUrls.FLIGHT_CITY_QUERY, city("成都"));
        // The saved history is a JSON array holding only 北京 before the picker opens, so the later
        // check shows the pick placed in front of it.
        PreferenceStore.savePlaneCityHistory(RuntimeEnvironment.getApplication(), JsonUtils.toJson(new City[]{city("北京")}));
        // "成" is only the first character of 成都, which is the one city added for the query.
        CityListActivity activity = searched("成");
        ListView results = activity.findViewById(R.id.city_list_search_listview);
        results.getAdapter().getView(0, null, results).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("成都", ((City) shadowOf(activity).getResultIntent().getExtras().get("City")).short_name);
        // The history grows from one entry to two: the picked 成都 goes to index 0 and the earlier
        // 北京 moves to index 1.
        City[] history = JsonUtils.fromJson(PreferenceStore.getPlaneCityHistory(activity), City[].class);
        assertEquals(2, history.length);
        assertEquals("成都", history[0].short_name);
        assertEquals("北京", history[1].short_name);
    }

    @Test
    public void aSeededCityIsFoundByItsPinyin() throws Exception {
        // Nothing is added to the backend here, so 广州 comes from its seeded cities, found by the
        // pinyin prefix "guang".
        ListView results = searched("guang").findViewById(R.id.city_list_search_listview);
        assertEquals("广州", ((TextView) results.getAdapter().getView(0, null, results).findViewById(R.id.flight_city_name)).getText().toString());
    }

    @Test
    public void theLastHotCityIsPicked() throws Exception {
        City chengdu = city("成都");
        chengdu.hot = 1;
        backend.add(ApiUrls.FLIGHT_HOT_CITIES, chengdu);
        CityListActivity activity = opened();
        final ListView list = activity.findViewById(R.id.city_list_listview);
        // A one-element array, so the lambda below can hand the grid it found to the code after
        // the wait.
        final GridView[] hot = new GridView[1];
        waitUntil(() -> {
            // Row 0 of the main list holds the hot-city grid. Its view is rebuilt on every poll so
            // it reflects the adapter's current data.
            hot[0] = list.getAdapter().getView(0, null, list).findViewById(R.id.hot_city);
            int last = hot[0].getAdapter().getCount() - 1;
            // last > 0 needs at least two hot cities, and the added 成都 has to be the last one.
            return last > 0 && "成都".equals(((City) hot[0].getAdapter().getItem(last)).short_name);
        });

        // Recomputed from the grid captured by the final successful poll.
        int last = hot[0].getAdapter().getCount() - 1;
        hot[0].getAdapter().getView(last, null, hot[0]).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("成都", ((City) shadowOf(activity).getResultIntent().getExtras().get("City")).short_name);
    }

    @Test
    public void theLetterIndexAndTheHotCitiesAreListed() throws Exception {
        CityListActivity activity = opened();
        final ListView cities = activity.findViewById(R.id.city_list_listview);
        Callable<GridView> hot = () -> cities.getAdapter().getView(0, null, cities).findViewById(R.id.hot_city);

        // the hot cities and the history, then the seeded groups B, G and S
        waitUntil(() -> cities.getAdapter().getCount() == 5 && hot.call().getAdapter().getCount() == 3);
        // Index 2 is the first letter group, coming after the hot-city row and the history row.
        assertEquals("B", ((TextView) cities.getAdapter().getView(2, null, cities).findViewById(R.id.city_litter)).getText().toString());
        assertEquals("北京", ((City) hot.call().getAdapter().getItem(1)).short_name);
        assertEquals("上海", ((City) hot.call().getAdapter().getItem(2)).short_name);
    }
}
