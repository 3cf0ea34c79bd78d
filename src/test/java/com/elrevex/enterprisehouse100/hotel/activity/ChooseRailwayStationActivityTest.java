/*
 * Checks the station picker on its own. The test builds line data from JSON, opens the activity
 * with the lines and a checked line position, clicks a row and reads the result code and intent
 * the activity set.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.bean.adapterbean.RailWayStationBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The subway station picker, opened from the keyword search on a line. */
@RunWith(RobolectricTestRunner.class)
public class ChooseRailwayStationActivityTest {

    @Test
    public void showsTheStationsOfTheLineAndReturnsThePickedOne() {
        // Two lines, with two and three stations; the picker should list only the stations of the
        // line at railwayCheckedPos.
        RailWayStationBean.DataBean lines = new Gson().fromJson(json(
                "{'lines':[{'line':'1号线','stations':['人民广场','徐家汇']},{'line':'2号线','stations':['静安寺','陆家嘴','世纪大道']}]}"),
                RailWayStationBean.DataBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseRailwayStationActivity.class)
                .putExtra("railwayStationBean", lines).putExtra("railwayCheckedPos", 1);
        ChooseRailwayStationActivity activity = Robolectric.buildActivity(ChooseRailwayStationActivity.class, intent).setup().get();
        ListView stations = activity.findViewById(R.id.classify_morelist);
        // Position 1 selects 2号线, so three rows are listed rather than two.
        assertEquals(3, stations.getAdapter().getCount());

        // Row 1 of 2号线 is 陆家嘴, which must come back under checkedRailway with RESULT_OK.
        stations.performItemClick(stations.getAdapter().getView(1, null, stations), 1, 1);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("陆家嘴", shadowOf(activity).getResultIntent().getStringExtra("checkedRailway"));
    }
}
