/*
 * Robolectric tests of TrainStationSearchActivity against a local Backend from TrainTesting. Each
 * test opens the screen with an intent carrying the departure station under "from", types into the
 * search field, waits for rows, and then checks the result intent, a toast, the empty notice or
 * the stored search history. tearDown clears the location system property that one test sets, so
 * it cannot carry into later tests.
 */
package com.elrevex.enterprisehouse100.train.activity;

import static com.elrevex.enterprisehouse100.train.TrainTesting.count;
import static com.elrevex.enterprisehouse100.train.TrainTesting.row;
import static com.elrevex.enterprisehouse100.train.TrainTesting.text;
import static com.elrevex.enterprisehouse100.train.TrainTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.train.TrainTesting;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Picking a station, started as the search screen starts it for the arrival (isTrain, from). */
@RunWith(RobolectricTestRunner.class)
public class TrainStationSearchActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TrainTesting.start();
    }

    @After
    public void tearDown() {
        // clearProperty does nothing when the property was never set, so it is safe to run after
        // every test.
        System.clearProperty("tencent.location");
        TrainTesting.stop(backend);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and first requests
     * are ready when it returns.
     */
    private static Activity open(Intent intent) {
        return Robolectric.buildActivity(TrainStationSearchActivity.class, intent).setup().get();
    }

    /**
     * The departure station is sent with an empty code, and isTrain marks the station pick as part
     * of a train search.
     */
    private static Intent forArrival(String from) {
        return new Intent(RuntimeEnvironment.getApplication(), TrainStationSearchActivity.class)
                .putExtra("isTrain", true).putExtra("from", new TrainStation(from, ""));
    }

    @Test
    public void aSearchedStationComesBackAndGoesIntoTheHistory() {
        Activity screen = open(forArrival("北京南"));
        backend.add(ApiUrls.TRAIN_STATIONS, new TrainStation("上海", "SHH"));
        ((EditText) screen.findViewById(R.id.station_search_et_search)).setText("上海");
        ((EditText) screen.findViewById(R.id.station_search_et_search)).setText("上海虹桥");
        // Two texts are typed one after the other, and exactly one row must remain, matching the
        // last text.
        waitFor(() -> count(screen, R.id.station_search_lv_search_result) == 1);
        assertEquals("上海虹桥", text(row(screen, R.id.station_search_lv_search_result, 0), R.id.search_city_tv_name));

        ListView results = (ListView) screen.findViewById(R.id.station_search_lv_search_result);
        // A click on position 0 with a null view is enough to run the list's item listener.
        results.performItemClick(null, 0, 0);

        // Picking the station finishes the screen with RESULT_OK, puts the station under
        // "TrainStation", and adds its name to the string that PreferenceStore.getTrainSearch
        // returns.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("上海虹桥", ((TrainStation) shadowOf(screen).getResultIntent().getSerializableExtra("TrainStation")).name);
        assertTrue(PreferenceStore.getTrainSearch(screen).contains("上海虹桥"));
    }

    @Test
    public void theOtherEndOfTheTripCannotBePickedAgain() {
        Activity screen = open(forArrival("北京南"));
        ((EditText) screen.findViewById(R.id.station_search_et_search)).setText("北京南");
        waitFor(() -> count(screen, R.id.station_search_lv_search_result) == 1);
        ((ListView) screen.findViewById(R.id.station_search_lv_search_result)).performItemClick(null, 0, 0);
        // Picking the same station as "from" only shows a toast and leaves the screen open.
        assertEquals("当前城市为出发城市，请重新选择", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void hotStationsAreListedAndAnUnknownNameShowsTheEmptyNotice() {
        Activity screen = open(forArrival("北京南"));
        ListView cities = (ListView) screen.findViewById(R.id.station_search_lv_city_list);
        // row 1 holds the hot stations' grid
        waitFor(() -> cities.getAdapter().getView(1, null, cities)
                .findViewById(R.id.select_city_tv_type).getVisibility() == View.VISIBLE);

        ((EditText) screen.findViewById(R.id.station_search_et_search)).setText("拉萨");
        // A name with no match shows the empty notice rather than a list.
        waitFor(() -> screen.findViewById(R.id.station_search_tv_search_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theLocatedCityIsOfferedWithoutItsSuffix() {
        // The property gives latitude, longitude and city name; the city offered in row 0 must
        // read 上海, the given 上海市 without its trailing 市.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("tencent.location", "31.23,121.47,上海市");
        Activity screen = open(forArrival("北京南"));
        waitFor(() -> "上海".equals(text(row(screen, R.id.station_search_lv_city_list, 0), R.id.local_city_tv_name)));
    }

    @Test
    public void anApprovalFormGetsTheNameAsUnifiedBase() {
        // isApproval takes the place of isTrain, which changes the extra the picked name is
        // returned under.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrainStationSearchActivity.class)
                .putExtra("isApproval", true).putExtra("from", new TrainStation("北京南", ""));
        Activity screen = open(intent);
        ((EditText) screen.findViewById(R.id.station_search_et_search)).setText("广州南");
        waitFor(() -> count(screen, R.id.station_search_lv_search_result) == 1);
        ((ListView) screen.findViewById(R.id.station_search_lv_search_result)).performItemClick(null, 0, 0);
        assertTrue(shadowOf(screen).getResultIntent().getSerializableExtra("UnifiedBase") instanceof UnifiedBase);
        // An empty history string shows that a pick made for an approval form is not written into
        // the train search history.
        assertEquals("", PreferenceStore.getTrainSearch(screen));
    }
}
