package com.elrevex.enterprisehouse100.hotel.activity;

import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.row;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.stay;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.text;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.hotel.HotelTestSupport;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hotel list, opened as the search form opens it. */
@RunWith(RobolectricTestRunner.class)
public class HotelServiceActivityTest {
    private Backend backend;

    @Before
    public void seed() throws Exception {
        backend = HotelTestSupport.startBackend();
        backend.add(ApiUrls.HOTELS, json("{'id':1,'name':'外滩酒店','address':'中山东一路1号','city':'上海','star':4,'score':4.6,'price':500}"));
        backend.add(ApiUrls.HOTELS, json("{'id':2,'name':'静安酒店','address':'南京西路2号','city':'上海','star':3,'score':4.2,'price':300}"));
        backend.add(ApiUrls.HOTELS, json("{'id':3,'name':'王府井酒店','address':'王府井3号','city':'北京','star':5,'score':4.8,'price':900}"));
        backend.put(ApiUrls.SUBWAYS, json("{'lines':[{'line':'1号线','stations':['人民广场','徐家汇']}]}"));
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
        assertEquals("1", detail.getStringExtra("hotelIds"));

        activity.findViewById(R.id.iv_hotel_search_back).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CalendarDate start = (CalendarDate) shadowOf(activity).getResultIntent().getSerializableExtra("start_calendar");
        assertEquals("2030-05-01", start.yyyy_MM_dd);
    }
}
