/*
 * Checks the train search screen as built with no extras. It reads departure and arrival from
 * preferences, swaps them, requires an arrival, falls back to the located city, and starts the
 * station picker and the grab screens. saveStations writes the stations before the activity is
 * built, because the screen shows them right after setup. Started screens are read back with
 * getNextStartedActivity, and picker answers are fed in with receiveResult. The location property
 * is cleared after each test.
 */
package com.elrevex.enterprisehouse100.train.activity;

import static com.elrevex.enterprisehouse100.train.TrainTesting.text;
import static com.elrevex.enterprisehouse100.train.TrainTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;
import com.elrevex.enterprisehouse100.train.TrainTesting;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.PreferenceStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The train search screen as the services grid opens it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class TrainBookActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = TrainTesting.start();
    }

    @After
    public void tearDown() {
        // Cleared before the backend stops, so the next test starts without a position.
        System.clearProperty("tencent.location");
        TrainTesting.stop(backend);
    }

    /**
     * Stores each station as the JSON of a TrainStation with an empty code; a null arrival leaves
     * that key unset, which aMissingArrivalStopsTheSearch relies on.
     */
    private static void saveStations(String from, String to) {
        // A plain Activity, never set up, serves only as the Context for the preference store.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        PreferenceStore.putString(context, "Train_City", "City_departure", JsonUtils.toJson(new TrainStation(from, "")));
        if (to != null) {
            PreferenceStore.putString(context, "Train_City", "City_Arrive", JsonUtils.toJson(new TrainStation(to, "")));
        }
    }

    @Test
    public void searchCarriesTheSavedStationsTheDateAndHighSpeedOnly() {
        saveStations("北京", "上海");
        Activity screen = Robolectric.buildActivity(TrainBookActivity.class).setup().get();
        assertEquals("北京", text(screen, R.id.train_book_tv_from));
        assertEquals("上海", text(screen, R.id.train_book_tv_togo));

        // One click on the select icon before searching; the search then carries isHigh 0, the
        // high-speed-only choice in the test's name.
        screen.findViewById(R.id.train_book_iv_select).performClick();
        screen.findViewById(R.id.train_book_tbv_search).performClick();

        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainServiceActivity.class.getName(), search.getComponent().getClassName());
        // A default of -1 tells a missing extra apart from 0.
        assertEquals(0, search.getIntExtra("isHigh", -1));
        assertEquals("北京", ((TrainStation) search.getSerializableExtra("from")).name);
        assertEquals("上海", ((TrainStation) search.getSerializableExtra("togo")).name);
        // Only the yyyyMMdd form is compared, so the search date must be today.
        assertEquals(new CalendarDate().yyyyMMdd, ((CalendarDate) search.getSerializableExtra("CalendarDate")).yyyyMMdd);
    }

    @Test
    public void swapTurnsTheTripAround() {
        saveStations("北京", "上海");
        Activity screen = Robolectric.buildActivity(TrainBookActivity.class).setup().get();
        screen.findViewById(R.id.train_book_iv_swap).performClick();
        assertEquals("上海", text(screen, R.id.train_book_tv_from));
        assertEquals("北京", text(screen, R.id.train_book_tv_togo));
    }

    @Test
    public void aMissingArrivalStopsTheSearch() {
        // Only a departure is saved.
        saveStations("广州", null);
        Activity screen = Robolectric.buildActivity(TrainBookActivity.class).setup().get();
        screen.findViewById(R.id.train_book_tbv_search).performClick();
        assertEquals("请选择到达城市", ShadowToast.getTextOfLatestToast());
        // No screen may start while the arrival is missing.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void withoutASavedDepartureTheLocatedCityIsTakenWithoutItsSuffix() {
        // No stations are saved; with the permission granted and a position in 北京市, the screen
        // takes the city without its trailing 市 and saves it as the departure.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("tencent.location", "39.90,116.40,北京市");
        Activity screen = Robolectric.buildActivity(TrainBookActivity.class).setup().get();
        waitFor(() -> "北京".equals(text(screen, R.id.train_book_tv_from)));
        String saved = PreferenceStore.getString(screen, "Train_City", "City_departure");
        // The saved JSON is the failure message, so a mismatch shows what was stored.
        assertTrue(saved, saved.contains("北京"));
    }

    @Test
    public void stationPickersAndTheGrabScreensStartFromHere() {
        saveStations("北京", "上海");
        Activity screen = Robolectric.buildActivity(TrainBookActivity.class).setup().get();
        screen.findViewById(R.id.train_book_ll_togo).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainStationSearchActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is handed the current departure.
        assertEquals("北京", ((TrainStation) pick.getSerializableExtra("from")).name);

        Intent picked = new Intent().putExtra("TrainStation", new TrainStation("上海虹桥", "AOH"));
        // Returns a picked station as if the picker answered OK; the arrival text must switch to
        // it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals("上海虹桥", text(screen, R.id.train_book_tv_togo));

        screen.findViewById(R.id.train_book_iv_rob_book).performClick();
        Intent grab = shadowOf(screen).getNextStartedActivity();
        assertEquals(TrainRobBookActivity.class.getName(), grab.getComponent().getClassName());
        // The grab screen gets its title through the title extra.
        assertEquals("抢火车票", grab.getStringExtra("title"));
        screen.findViewById(R.id.train_book_iv_rob_list).performClick();
        assertEquals(TrainRobListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
