/*
 * Checks the taxi city picker, which returns the chosen city as an activity result. Each test
 * starts the picker against a fresh backend and a reset database helper. The first test fakes a
 * located city and taps it from the first list row. The second test searches by pinyin letters and
 * checks both result extras. It also checks that the chosen city is stored as history.
 */
package com.elrevex.enterprisehouse100.car.city;

import static com.elrevex.enterprisehouse100.unified.ServerTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.database.DatabaseHelper;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.unified.ServerTesting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.Supplier;

/** The taxi city picker, started for a result by the address pages and the approval form. */
@RunWith(RobolectricTestRunner.class)
public class CarCitySearchActivityTest {
    /**
     * Started before each test and stopped after it, so no test sees another test's data.
     */
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = ServerTesting.start();
        // Sets the static instance field back to null, so the next DatabaseHelper.getInstance call
        // builds a new helper rather than reusing the one left by an earlier test.
        java.lang.reflect.Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stop() {
        // The faked location is a system property, so it would stay set for later tests in the
        // same JVM unless it is cleared here.
        System.clearProperty("tencent.location");
        backend.stop();
    }

    @Test
    public void withNoHistoryTheLocatedCityIsReturnedWhenTapped() {
        // Without this grant the picker has no location to show, and the located-city cell never
        // fills in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // The value is latitude, longitude and city name, separated by commas.
        System.setProperty("tencent.location", "30.27,120.15,杭州市");
        CarCitySearchActivity picker = Robolectric.buildActivity(CarCitySearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarCitySearchActivity.class)).setup().get();
        ListView cities = picker.findViewById(R.id.car_city_lv_city);
        // row 0 holds the current/history grid, whose only cell is the located city
        Supplier<TextView> current = () -> {
            GridView grid = cities.getAdapter().getView(0, null, cities).findViewById(R.id.gv);
            return grid.getAdapter().getView(0, null, grid).findViewById(R.id.unified_history_tv_name);
        };
        // Locating finishes after setup, so the test polls. The cell shows the name without the
        // trailing 市 that the faked location carries.
        waitFor(() -> "杭州".equals(current.get().getText().toString()));
        current.get().performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The returned CarCity carries the id the picker matched to the located name, not one
        // taken from the location string.
        assertEquals(5, ((CarCity) shadowOf(picker).getResultIntent().getSerializableExtra("City")).city_id);
    }

    @Test
    public void citiesAreListedByLetterAndASearchedOneIsReturnedAndRemembered() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarCitySearchActivity.class).putExtra("isApproval", true);
        CarCitySearchActivity picker = Robolectric.buildActivity(CarCitySearchActivity.class, intent).setup().get();
        // history, hot, then B G H S from assets/City.txt
        assertEquals(6, ((ListView) picker.findViewById(R.id.car_city_lv_city)).getAdapter().getCount());

        ((EditText) picker.findViewById(R.id.car_city_et_search)).setText("sh");
        ListView results = picker.findViewById(R.id.car_city_lv_search);
        // The query "sh" matches two cities, and row 0 is 上海, as the next assertions confirm.
        assertEquals(2, results.getAdapter().getCount());
        results.getAdapter().getView(0, null, results).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("上海", ((CarCity) result.getSerializableExtra("City")).name);
        assertEquals(2, ((CarCity) result.getSerializableExtra("City")).city_id);
        assertEquals("上海", ((UnifiedBase) result.getSerializableExtra("UnifiedBase")).city_name);
        // This is polled rather than asserted at once, because the history row may be written
        // after the result is set. Requiring exactly one row also shows that the pick is stored
        // only once.
        waitFor(() -> DatabaseHelper.getInstance(picker).query(CarCity.class, "name=?", new String[]{"上海"}).size() == 1);
    }
}
