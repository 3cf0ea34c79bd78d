/*
 * Exercises two pickers used by transfer booking: SelectAddressActivity, which returns a
 * PreAddress together with the city, and UnifiedActivity opened with type 2, which returns an
 * airport as a UnifiedBase. Each test signs into a fresh backend. Tests that need a position set
 * the location system property and grant coarse location before building the picker, and stop()
 * clears that property so it cannot leak into later tests. A pick is remembered, so a second
 * picker opened within the same test shows it in its history.
 */
package com.elrevex.enterprisehouse100.reception.recption.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.reception.recption.bean.PreAddress;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.signIn;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static com.elrevex.enterprisehouse100.bus.BusTesting.count;
import static com.elrevex.enterprisehouse100.bus.BusTesting.intent;
import static com.elrevex.enterprisehouse100.bus.BusTesting.json;
import static com.elrevex.enterprisehouse100.bus.BusTesting.row;
import static com.elrevex.enterprisehouse100.bus.BusTesting.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The transfer's address picker (suggestions, history) and its city/station/airport picker (assets, located hot list, search, history). */
@RunWith(RobolectricTestRunner.class)
public class PlacePickerTest {
    private Backend backend;

    @Before
    public void start() throws Exception {
        backend = com.elrevex.enterprisehouse100.activity.CoreTesting.start();
        signIn(backend);
    }

    @After
    public void stop() {
        System.clearProperty("tencent.location");
        backend.stop();
    }

    /**
     * Every address-picker test starts from Shanghai, city id 2, passed both as the UnifiedBase
     * and as cityName.
     */
    private SelectAddressActivity addressPicker() {
        return Robolectric.buildActivity(SelectAddressActivity.class, intent(SelectAddressActivity.class)
                .putExtra("UnifiedBase", new UnifiedBase(2, "上海", "shanghai", "sh", "S")).putExtra("cityName", "上海")).setup().get();
    }

    @Test
    public void theLocatedPositionListsTheNearbyPlacesNearestFirst() {
        // The property gives latitude, longitude and city of the position to locate at; both it
        // and the permission must be in place before the picker is built.
        System.setProperty("tencent.location", "31.2320,121.4750,上海市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        RecyclerView nearby = addressPicker().findViewById(R.id.recycle_add_nearby);
        waitFor(() -> nearby.getAdapter().getItemCount() == 2);
        // Row 0 is read by binding a fresh holder, so the check does not depend on which rows have
        // been laid out.
        RecyclerView.ViewHolder first = nearby.getAdapter().createViewHolder(nearby, nearby.getAdapter().getItemViewType(0));
        nearby.getAdapter().bindViewHolder(first, 0);
        assertEquals("人民广场地铁站", ((TextView) first.itemView.findViewById(R.id.car_address_tv_title)).getText().toString());
    }

    @Test
    public void aSuggestedAddressIsReturnedAndKeptInTheHistory() {
        // Two suggestions come back for the keyword typed below; the test picks the second one.
        backend.put(ApiUrls.TAXI_ADDRESS_V2, json("{'place_data':[{'displayname':'人民广场','address':'黄浦区人民大道','city':'上海','lat':31.23,'lng':121.47},"
                + "{'displayname':'人民公园','address':'南京西路231号','city':'上海','lat':31.232,'lng':121.471}]}"));
        SelectAddressActivity picker = addressPicker();
        assertEquals("上海", text(picker, R.id.select_address_tv_city));
        // The suggestion list stays hidden until text is typed.
        assertEquals(View.GONE, picker.findViewById(R.id.select_address_lv).getVisibility());
        ((EditText) picker.findViewById(R.id.select_address_et_address)).setText("人民");
        waitFor(() -> count(picker, R.id.select_address_lv) == 2);
        ListView list = picker.findViewById(R.id.select_address_lv);
        assertTrue(list.isShown());                      // over the history and nearby places
        // Tapping the second suggestion finishes the picker with that place and Shanghai's
        // UnifiedBase.
        list.performItemClick(row(picker, R.id.select_address_lv, 1), 1, 1);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("人民公园", ((PreAddress) result.getSerializableExtra("address")).displayname);
        assertEquals("上海", ((UnifiedBase) result.getSerializableExtra("UnifiedBase")).city_name);

        SelectAddressActivity again = addressPicker();
        // A new picker lists the one place picked above in its history.
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recycle_add_history)).getAdapter().getItemCount());
    }

    @Test
    public void airportsComeFromTheAssetWithTheLocatedCitysNearestFirstAndAreSearchedByPinyin() {
        System.setProperty("tencent.location", "31.15,121.80,上海市");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Three terminals are seeded, two in Shanghai and one in Beijing, to check that only the
        // located city's airports are treated as hot.
        backend.add(ApiUrls.getCarTerminalsUrl(0, true), json("{'city_id':2,'city_name':'上海','name':'上海虹桥国际机场T2','longitude':121.336,'latitude':31.198}"));
        backend.add(ApiUrls.getCarTerminalsUrl(0, true), json("{'city_id':2,'city_name':'上海','name':'上海浦东国际机场T2','longitude':121.808,'latitude':31.151}"));
        backend.add(ApiUrls.getCarTerminalsUrl(0, true), json("{'city_id':1,'city_name':'北京','name':'首都国际机场T3','longitude':116.614,'latitude':40.053}"));
        UnifiedActivity picker = Robolectric.buildActivity(UnifiedActivity.class, intent(UnifiedActivity.class).putExtra("type", 2)).setup().get();
        assertEquals(4, count(picker, R.id.select_city_lv_flag));
        // Row 0 holds the hot grid for the located city: both Shanghai airports, with Pudong first
        // as the nearest. The position 31.15,121.80 is 0.008 of longitude from Pudong's 121.808
        // but 0.464 from Hongqiao's 121.336.
        waitFor(() -> {
            GridView hot = row(picker, R.id.select_city_lv_city_list, 0).findViewById(R.id.gv);
            return hot.getAdapter().getCount() == 2
                    && "上海浦东国际机场T2".equals(text(hot.getAdapter().getView(0, null, hot), R.id.unified_hot_tv_name));
        });

        ((EditText) picker.findViewById(R.id.select_city_et_search)).setText("shanghai");
        ((EditText) picker.findViewById(R.id.select_city_et_search)).setText("shanghaipudong");
        // The two spellings are set back to back and only the full one, "shanghaipudong", is
        // applied, giving two results.
        waitFor(() -> count(picker, R.id.select_city_lv_search_result) == 2);
        View first = row(picker, R.id.select_city_lv_search_result, 0);
        // The first result is Pudong T1, which none of the seeded terminals contains, so search
        // draws on the asset rather than the backend reply.
        assertEquals("上海浦东国际机场T1", text(first, R.id.unified_search_tv_name));
        first.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Tapping the result finishes the picker with RESULT_OK and an airport carrying code PVG.
        assertEquals("PVG", ((UnifiedBase) shadowOf(picker).getResultIntent().getSerializableExtra("UnifiedBase")).code);

        UnifiedActivity again = Robolectric.buildActivity(UnifiedActivity.class, intent(UnifiedActivity.class).putExtra("type", 2)).setup().get();
        // A new airport picker shows the history grid at row 1, with the T1 pick first.
        GridView history = row(again, R.id.select_city_lv_city_list, 1).findViewById(R.id.gv);
        assertEquals("上海浦东国际机场T1", text(history.getAdapter().getView(0, null, history), R.id.unified_history_tv_name));
    }
}
