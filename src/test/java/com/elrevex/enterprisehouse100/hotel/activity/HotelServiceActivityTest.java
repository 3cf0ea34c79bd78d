/*
 * Drives the hotel list under Robolectric against a local test backend, covering city filtering,
 * subway tabs, star and price filters, sort orders, distances and the error view. seed stores
 * three hotels and the 上海 subway lines for every test. openWithFiveHotels replaces the hotels with
 * five whose figures make every sort and filter result distinct. The helpers popup, tapTypes and
 * names open a tab's popup, tap filter items and read the rows back. Each check waits on names or
 * the adapter, because the list reloads asynchronously after each choice.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.row;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.stay;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.text;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.hotel.HotelTestSupport;
import com.elrevex.enterprisehouse100.hotel.bean.adapterbean.RailWayStationBean;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The hotel list, opened as the search form opens it. */
@RunWith(RobolectricTestRunner.class)
public class HotelServiceActivityTest {
    private Backend backend;

    @Before
    public void seed() throws Exception {
        backend = HotelTestSupport.startBackend();
        // Three hotels, two in 上海 and one in 北京. The 上海 list must show only the first two.
        backend.add(ApiUrls.HOTELS, json("{'id':1,'name':'外滩酒店','address':'中山东一路1号','city':'上海','star':4,'score':4.6,'price':500}"));
        backend.add(ApiUrls.HOTELS, json("{'id':2,'name':'静安酒店','address':'南京西路2号','city':'上海','star':3,'score':4.2,'price':300}"));
        backend.add(ApiUrls.HOTELS, json("{'id':3,'name':'王府井酒店','address':'王府井3号','city':'北京','star':5,'score':4.8,'price':900}"));
        backend.add(ApiUrls.SUBWAYS, json("{'city':'上海','lines':[{'line':'1号线','stations':['人民广场','徐家汇']}]}"));
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void listsTheHotelsOfTheCityAndHandsTheDatesBack() throws Exception {
        Intent intent = stay(new Intent(RuntimeEnvironment.getApplication(), HotelServiceActivity.class), "上海");
        HotelServiceActivity activity = Robolectric.buildActivity(HotelServiceActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.hotel_service_recycle);

        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("外滩酒店", text(row(list, 0), R.id.hotel_service_tv_name));
        assertEquals("静安酒店", text(row(list, 1), R.id.hotel_service_tv_name));

        row(list, 0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotelDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the tapped hotel's id as a string.
        assertEquals("1", detail.getStringExtra("hotelIds"));

        activity.findViewById(R.id.iv_hotel_search_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Going back returns RESULT_OK with the stay's start calendar, which matches the check-in
        // day set by stay.
        CalendarDate start = (CalendarDate) shadowOf(activity).getResultIntent().getSerializableExtra("start_calendar");
        assertEquals("2030-05-01", start.yyyy_MM_dd);
    }

    @Test
    public void eachCityShowsItsOwnSubwayLinesAndACityWithNoneNoSubwayTab() throws Exception {
        // Gives 北京 a line of its own, so each city has exactly one.
        backend.add(ApiUrls.SUBWAYS, json("{'city':'北京','lines':[{'line':'4号线','stations':['西单']}]}"));
        for (String[] city : new String[][]{{"上海", "1号线"}, {"北京", "4号线"}}) {
            HotelServiceActivity activity = Robolectric.buildActivity(HotelServiceActivity.class,
                    stay(new Intent(RuntimeEnvironment.getApplication(), HotelServiceActivity.class), city[0])).setup().get();
            // The railway tab opens a popup whose main list holds the city's lines.
            ListView lines = popup(activity, R.id.hotel_service_rl_tab_railway).findViewById(R.id.classify_mainlist);
            waitFor(() -> lines.getAdapter().getCount() > 0);
            assertEquals(1, lines.getAdapter().getCount());
            assertEquals(city[1], ((RailWayStationBean.DataBean.LinesBean) lines.getAdapter().getItem(0)).getLine());
        }
        HotelServiceActivity none = Robolectric.buildActivity(HotelServiceActivity.class,
                stay(new Intent(RuntimeEnvironment.getApplication(), HotelServiceActivity.class), "杭州")).setup().get();
        // 杭州 has no subway data, so the tab is hidden once the lookup answers, and no alert dialog
        // is shown.
        waitFor(() -> none.findViewById(R.id.hotel_service_rl_tab_railway).getVisibility() == View.GONE);
        assertEquals(View.GONE, none.findViewById(R.id.hotel_service_rl_tab_railway).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Five 上海 hotels, one of each star from 1 to 5, stored 0.812 to 4 km north of 人民广场 in none of the orders the
     * list offers (汉庭酒店 with a distance of its own); the list opened as the search form opens it, located at
     * 人民广场 or for a city picked by hand.
     */
    private HotelServiceActivity openWithFiveHotels(boolean located) throws Exception {
        // All five hotels share one longitude. The stored order (外滩, 锦江, 和平, 静安, 汉庭) follows none
        // of price, score, star or distance, so every sort visibly reorders them.
        backend.put(ApiUrls.HOTELS, json("[{'id':14,'name':'外滩酒店','city':'上海','star':4,'price':500,'score':4.6,'latitude':'31.242092','longitude':'121.474'},"
                + "{'id':11,'name':'锦江之星','city':'上海','star':1,'price':199,'score':3.9,'latitude':'31.253001','longitude':'121.474'},"
                + "{'id':15,'name':'和平饭店','city':'上海','star':5,'price':1880,'score':4.9,'latitude':'31.267273','longitude':'121.474'},"
                + "{'id':13,'name':'静安酒店','city':'上海','star':3,'price':300,'score':4.2,'latitude':'31.259179','longitude':'121.474'},"
                + "{'id':12,'name':'汉庭酒店','city':'上海','star':2,'price':259,'score':4.4,'latitude':'31.238602','longitude':'121.474','distance':'9.9'}]"));
        Intent intent = stay(new Intent(RuntimeEnvironment.getApplication(), HotelServiceActivity.class), "上海");
        if (located) {
            // Located at 人民广场 on the same longitude as every hotel, so each distance is just the
            // latitude gap at about 111.19 km per degree.
            intent.putExtra("latitude", 31.2313).putExtra("longitude", 121.474);
        }
        HotelServiceActivity activity = Robolectric.buildActivity(HotelServiceActivity.class, intent).setup().get();
        // Returns only after all five rows are bound.
        waitFor(() -> names(activity).size() == 5);
        return activity;
    }

    private static List<String> names(HotelServiceActivity activity) {
        RecyclerView list = activity.findViewById(R.id.hotel_service_recycle);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(text(row(list, i), R.id.hotel_service_tv_name));
        }
        return names;
    }

    /** The tab's popup, opened as a tap on the tab opens it. */
    private static View popup(HotelServiceActivity activity, int tab) {
        activity.findViewById(tab).performClick();
        // The popup is the application's most recent popup window, so this must run right after
        // the tab's tap.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the hotel types at the positions on the list's own 筛选 (0 不限, 1 经济型, 2 三星级 ... 4 五星级). */
    private static void tapTypes(View filter, int... positions) {
        GridView types = filter.findViewById(R.id.hotel_srceen_fl_star);
        for (int position : positions) {
            // Each tap toggles the type at that position, and a choice stays selected in the popup
            // until tapped again or reset.
            types.getAdapter().getView(position, null, types).findViewById(R.id.plane_screen_tbv_item).performClick();
        }
    }

    @Test
    public void severalHotelTypesAndAPriceRangeListOnlyTheHotelsWithin() throws Exception {
        HotelServiceActivity activity = openWithFiveHotels(false);
        View filter = popup(activity, R.id.hotel_service_rl_tab_filter);
        // Position 1 is 经济型.
        tapTypes(filter, 1);
        filter.findViewById(R.id.hotel_srceen_tv_sure).performClick();
        waitFor(() -> names(activity).equals(Arrays.asList("锦江之星", "汉庭酒店")));   // 经济型: stars 0 to 2

        filter = popup(activity, R.id.hotel_service_rl_tab_filter);
        // The earlier 经济型 pick is still selected, so tapping position 1 drops it while positions 2
        // and 3 add the 3-star and 4-star types. That leaves 静安 and 外滩, in stored order.
        tapTypes(filter, 1, 2, 3);
        filter.findViewById(R.id.hotel_srceen_tv_sure).performClick();
        waitFor(() -> names(activity).equals(Arrays.asList("外滩酒店", "静安酒店")));

        filter = popup(activity, R.id.hotel_service_rl_tab_filter);
        // Reset clears the types first, so only the price range applies.
        filter.findViewById(R.id.hotel_srceen_tv_reset).performClick();
        ((EditText) filter.findViewById(R.id.hotel_screen_et_min)).setText("250");
        ((EditText) filter.findViewById(R.id.hotel_screen_et_max)).setText("700");
        // Prices from 250 to 700 keep 500, 300 and 259 in stored order, and drop 199 and 1880.
        filter.findViewById(R.id.hotel_srceen_tv_sure).performClick();
        waitFor(() -> names(activity).equals(Arrays.asList("外滩酒店", "静安酒店", "汉庭酒店")));
    }

    @Test
    public void eachSortChoiceListsTheHotelsInItsOrder() throws Exception {
        HotelServiceActivity activity = openWithFiveHotels(true);
        int[] choices = {R.id.sv_order_dijia, R.id.sv_order_gaojia, R.id.sv_order_distance, R.id.sv_order_haoping};
        // Price ascending is 199, 259, 300, 500, 1880 and descending the reverse. Distance runs
        // 0.81, 1.20, 2.41, 3.10, 4.00 km. Score runs 4.9, 4.6, 4.4, 4.2, 3.9.
        List<List<String>> orders = Arrays.asList(Arrays.asList("锦江之星", "汉庭酒店", "静安酒店", "外滩酒店", "和平饭店"),
                Arrays.asList("和平饭店", "外滩酒店", "静安酒店", "汉庭酒店", "锦江之星"),
                Arrays.asList("汉庭酒店", "外滩酒店", "锦江之星", "静安酒店", "和平饭店"),
                Arrays.asList("和平饭店", "外滩酒店", "汉庭酒店", "静安酒店", "锦江之星"));
        for (int i = 0; i < choices.length; i++) {
            // The sort popup is reopened each round, since a choice closes it.
            View choice = popup(activity, R.id.hotel_service_rl_tab_sort).findViewById(choices[i]);
            assertEquals(View.VISIBLE, choice.getVisibility());
            choice.performClick();
            List<String> order = orders.get(i);
            waitFor(() -> names(activity).equals(order));
        }
    }

    @Test
    public void aLocatedSearchListsEachHotelsDistanceFromThereAndACityPickedByHandNone() throws Exception {
        RecyclerView located = openWithFiveHotels(true).findViewById(R.id.hotel_service_recycle);
        // 外滩酒店 lies 0.010792 degrees north, and 0.010792 × 111.19 ≈ 1.20 km. Splitting at the
        // first space keeps only the distance phrase.
        assertEquals("距您直线距离1.20km", text(row(located, 0), R.id.hotel_service_tv_local).split(" ")[0]);
        // 锦江之星 lies 0.021701 degrees north, and 0.021701 × 111.19 ≈ 2.41 km.
        assertEquals("距您直线距离2.41km", text(row(located, 1), R.id.hotel_service_tv_local).split(" ")[0]);
        // 汉庭酒店's own distance of 9.9 is not used. Its 0.007302-degree gap gives about 812 m, which
        // is shown in metres because it is under a kilometre.
        assertEquals("距您直线距离812m", text(row(located, 4), R.id.hotel_service_tv_local).split(" ")[0]);

        HotelServiceActivity byHand = openWithFiveHotels(false);
        // With no location, the distance field is left empty.
        assertEquals("", text(row(byHand.findViewById(R.id.hotel_service_recycle), 4), R.id.hotel_service_tv_local));
        View sort = popup(byHand, R.id.hotel_service_rl_tab_sort);
        assertEquals(View.VISIBLE, sort.findViewById(R.id.sv_order_recommand).getVisibility());
        // Without a location, the distance sort is hidden and the recommended sort is offered.
        assertEquals(View.GONE, sort.findViewById(R.id.sv_order_distance).getVisibility());
    }

    @Test
    public void withTheServerDownTheListShowsItsErrorViewAndTheSubwayClearLeavesNoLine() throws Exception {
        // The backend is stopped before the screen is built, so its first load fails.
        backend.stop();
        HotelServiceActivity activity = Robolectric.buildActivity(HotelServiceActivity.class,
                stay(new Intent(RuntimeEnvironment.getApplication(), HotelServiceActivity.class), "上海")).setup().get();
        // The shared HTTP client having no running calls means the failed load has returned.
        waitFor(() -> HttpRequests.getInstance().getClient().dispatcher().runningCallsCount() == 0);
        RecyclerView list = activity.findViewById(R.id.hotel_service_recycle);
        assertEquals(1, list.getAdapter().getItemCount());   // the error view, whose tap loads again

        View railway = popup(activity, R.id.hotel_service_rl_tab_railway);
        railway.findViewById(R.id.hotel_service_tv_clear_railway).performClick();
        // Clearing the railway choice leaves the station list empty.
        assertEquals(0, ((ListView) railway.findViewById(R.id.classify_morelist)).getAdapter().getCount());
    }
}
