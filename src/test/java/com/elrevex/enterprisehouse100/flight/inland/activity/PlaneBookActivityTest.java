package com.elrevex.enterprisehouse100.flight.inland.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;
import com.elrevex.enterprisehouse100.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The domestic flight search opens with the cities saved by the last search. */
@RunWith(RobolectricTestRunner.class)
public class PlaneBookActivityTest {

    @Test
    public void savedCitiesAreShown() {
        City from = new City("北京", "beijing");
        from.short_name = "北京";
        City to = new City("成都", "chengdu");
        to.short_name = "成都";
        PreferenceStore.saveCityHistoryEntry(RuntimeEnvironment.getApplication(), "Plane_City", "City_departure", JsonUtils.toJson(from));
        PreferenceStore.saveCityHistoryEntry(RuntimeEnvironment.getApplication(), "Plane_City", "City_Arrive", JsonUtils.toJson(to));

        PlaneBookActivity activity = Robolectric.buildActivity(PlaneBookActivity.class).setup().get();

        assertEquals("北京", ((TextView) activity.findViewById(R.id.plane_book_tv_from)).getText().toString().trim());
        assertEquals("成都", ((TextView) activity.findViewById(R.id.plane_book_tv_togo)).getText().toString().trim());
    }
}
