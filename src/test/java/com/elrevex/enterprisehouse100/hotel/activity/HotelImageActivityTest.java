/*
 * Checks the hotel picture screen with two picture groups: 客房 of type 2 and 外观 of type 1, each
 * with one URL. The test builds the groups from JSON, opens the activity with the groups and hotel
 * id 5, then reads the tab count and the pager's first two fragments.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.bean.HotelImageBean;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The hotel's pictures, opened from the detail with the groups it loaded. */
@RunWith(RobolectricTestRunner.class)
public class HotelImageActivityTest {

    @Test
    public void allPicturesAndTheOutsideOnesHaveTheirTabs() throws Exception {
        HotelImageBean images = new Gson().fromJson(json("{'code':'0','data':[{'type':2,'type_name':'客房','urls':['http://127.0.0.1/a.jpg']},"
                + "{'type':1,'type_name':'外观','urls':['http://127.0.0.1/b.jpg']}]}"), HotelImageBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotelImageActivity.class)
                .putExtra("hotelId", "5").putExtra("imageList", new ArrayList<>(images.getData()));
        HotelImageActivity activity = Robolectric.buildActivity(HotelImageActivity.class, intent).setup().get();
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.hotel_image_pager)).getAdapter();
        Fragment all = pages.getItem(0);
        Fragment outside = pages.getItem(1);

        // Three tabs: one for all pictures plus one per group.
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.hotel_image_tab)).getTabCount());
        // The fragments' views exist only after the pager creates them, so the test waits for
        // both.
        waitFor(() -> all.getView() != null && outside.getView() != null);
        // The first page holds both URLs. The second holds only the type-1 外观 picture, even though
        // type 2 comes first in the data.
        assertEquals(2, ((GridView) all.getView().findViewById(R.id.hotel_item_image_grid)).getAdapter().getCount());
        assertEquals(1, ((GridView) outside.getView().findViewById(R.id.hotel_item_image_grid)).getAdapter().getCount());
    }
}
