/*
 * Drives the hotel search form under Robolectric through the intents it starts and the results it
 * receives. Most tests open it as openFromApproval does, with a one-night stay in 上海 and approval
 * order 7. The location tests instead open it with no extras through locatedAt. locatedAt starts
 * and signs in a backend, sets the tencent.location system property as the reported position,
 * grants coarse location, runs the check, and always clears the property and stops the backend.
 * Answers from the city picker and filter screen are passed back to the form with receiveResult.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.json;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.row;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.stay;
import static com.elrevex.enterprisehouse100.hotel.HotelTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.flight.city.activity.CityListActivity;
import com.elrevex.enterprisehouse100.flight.city.bean.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

/** The hotel search form, opened as the approval screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class HotelBookActivityTest {

    private HotelBookActivity openFromApproval() {
        // stay supplies the dates and the city, and the approval id is what the search must pass
        // on to the list.
        Intent intent = stay(new Intent(RuntimeEnvironment.getApplication(), HotelBookActivity.class), "上海")
                .putExtra("approve_flow_order_id", 7);
        return Robolectric.buildActivity(HotelBookActivity.class, intent).setup().get();
    }

    @Test
    public void searchOpensTheListOfTheCityWithTheDatesAndApproval() {
        HotelBookActivity book = openFromApproval();
        assertEquals("上海", text(book.getWindow().getDecorView(), R.id.hotel_book_tv_city));
        // The start date 2030-05-01 is shown as two-digit month and day.
        assertEquals("05月01日", text(book.getWindow().getDecorView(), R.id.hotel_book_tv_start_time));

        book.findViewById(R.id.hotel_book_tbv_search).performClick();

        // getNextStartedActivity consumes the intent, so each started activity can be read only
        // once.
        Intent next = shadowOf(book).getNextStartedActivity();
        assertEquals(HotelServiceActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("上海", ((City) next.getSerializableExtra("city")).short_name);
        assertEquals(7, next.getIntExtra("approve_flow_order_id", -1));
    }

    @Test
    public void withoutACityTheFormShowsTheLocatedPlaceAndSearchesItsCity() throws Exception {
        locatedAt("31.2313,121.4740", (backend, book) -> {
            // The place name for the position shows in the city field before any search; waitFor
            // covers the time until the location answer is applied.
            CoreTesting.waitFor(() -> "人民广场".equals(text(book.getWindow().getDecorView(), R.id.hotel_book_tv_city)));

            // The search is clicked again in each round until something is started, because an
            // early click may start nothing. peek leaves the intent in place for the read below.
            CoreTesting.waitFor(() -> {
                book.findViewById(R.id.hotel_book_tbv_search).performClick();
                return shadowOf(book).peekNextStartedActivity() != null;
            });
            // The form shows the place name, but the search carries the city for that position,
            // 上海.
            assertEquals("上海", ((City) shadowOf(book).getNextStartedActivity().getSerializableExtra("city")).short_name);
        });
    }

    @Test
    public void locatedWithNoCityTheFormShowsTheCityWhicheverAnswerComesFirst() throws Exception {
        // Opened five times because the place and city answers may arrive in either order, and
        // every opening must end with 杭州 shown.
        for (int open = 0; open < 5; open++) {
            locatedAt("30.274,120.155",
                    (backend, book) -> CoreTesting.waitFor(() -> "杭州".equals(text(book.getWindow().getDecorView(), R.id.hotel_book_tv_city))));
        }
    }

    @Test
    public void theLocatedCityPickedInThePickerListsTheHotelsStoredWithoutItsSuffix() throws Exception {
        // The third part of the position is the city name the location reports, here with the 市
        // suffix.
        locatedAt("30.274,120.155,杭州市", (backend, book) -> {
            // The hotel is stored under 杭州, without the suffix that the location reports.
            backend.add(ApiUrls.HOTELS, json("{'id':1,'name':'西湖酒店','city':'杭州','star':4,'price':400}"));
            CoreTesting.waitFor(() -> "杭州".equals(text(book.getWindow().getDecorView(), R.id.hotel_book_tv_city)));
            book.findViewById(R.id.hotel_book_rl_city).performClick();
            // Started for a result, so the picker's answer can be handed back to the form below.
            Intent picker = shadowOf(book).getNextStartedActivityForResult().intent;
            CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, picker).setup().get();
            ListView list = cities.findViewById(R.id.city_list_listview);
            // The located city is the first cell of the grid inside the list's first row. It is
            // rebuilt on each call because only a freshly created view shows the updated text.
            Supplier<View> located = () -> {
                GridView head = list.getAdapter().getView(0, null, list).findViewById(R.id.hot_city);
                return head.getAdapter().getView(0, null, head);
            };
            // The picker shows the located name with its 市 suffix.
            CoreTesting.waitFor(() -> "杭州市".equals(text(located.get(), R.id.text)));
            located.get().performClick();
            // The picker's result is passed to the form by hand, since the two activities are only
            // built here and not run together.
            shadowOf(book).receiveResult(picker, Activity.RESULT_OK, shadowOf(cities).getResultIntent());

            book.findViewById(R.id.hotel_book_tbv_search).performClick();
            // The list screen is built from the search's intent, so it queries with the city that
            // was picked.
            HotelServiceActivity hotels = Robolectric.buildActivity(HotelServiceActivity.class, shadowOf(book).getNextStartedActivity()).setup().get();
            RecyclerView found = hotels.findViewById(R.id.hotel_service_recycle);
            // the one row is the hotel, not the empty view
            CoreTesting.waitFor(() -> found.getAdapter().getItemCount() == 1 && row(found, 0).findViewById(R.id.hotel_service_tv_name) != null);
            assertEquals("西湖酒店", text(row(found, 0), R.id.hotel_service_tv_name));
        });
    }

    /** Opens the form, signed in and with the location permission, at the position (lat,lng[,city]) the location reports; the check is given the stand-in too. */
    private static void locatedAt(String position, BiConsumer<Backend, HotelBookActivity> check) throws Exception {
        Backend backend = CoreTesting.start();
        CoreTesting.signIn(backend);
        // Set before the activity is built, so the location read during setup sees this position.
        System.setProperty("tencent.location", position);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            check.accept(backend, Robolectric.buildActivity(HotelBookActivity.class).setup().get());
        } finally {
            // Cleared even when the check fails, so later tests do not start at this position.
            System.clearProperty("tencent.location");
            backend.stop();
        }
    }

    @Test
    public void theCityPickerFindsASeededHotelCityByName() throws Exception {
        // Started and signed in here because the picker's search needs the backend; the finally
        // block stops it whatever the outcome.
        Backend backend = CoreTesting.start();
        CoreTesting.signIn(backend);
        try {
            HotelBookActivity book = openFromApproval();
            book.findViewById(R.id.hotel_book_rl_city).performClick();
            Intent picker = shadowOf(book).getNextStartedActivityForResult().intent;
            CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, picker).setup().get();
            ((EditText) cities.findViewById(R.id.city_list_search)).setText("广州");
            ListView results = cities.findViewById(R.id.city_list_search_listview);
            // Exactly one result is expected for 广州.
            CoreTesting.waitFor(() -> results.getAdapter().getCount() == 1);
            assertEquals("广州", text(results.getAdapter().getView(0, null, results), R.id.flight_city_name));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void priceAndStarPickedOnTheFilterScreenShowInTheForm() {
        HotelBookActivity book = openFromApproval();
        book.findViewById(R.id.hotel_book_rl_screen).performClick();
        Intent request = shadowOf(book).getNextStartedActivity();
        assertEquals(HotelScreenNewActivity.class.getName(), request.getComponent().getClassName());

        HotelScreenNewActivity screen = Robolectric.buildActivity(HotelScreenNewActivity.class, request).setup().get();
        ((EditText) screen.findViewById(R.id.hotel_screen_et_min)).setText("200");
        // Only the minimum is entered, so the maximum and star choices keep their defaults.
        screen.findViewById(R.id.hotel_srceen_tv_sure).performClick();
        ShadowActivity result = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        // The minimum comes back as the float 200.
        assertEquals(200f, result.getResultIntent().getFloatExtra("min", 0), 0f);

        shadowOf(book).receiveResult(request, Activity.RESULT_OK, result.getResultIntent());
        // With only the minimum set, the summary shows ￥200, 不限 for the maximum and for the star
        // part, and an empty last part.
        assertEquals("￥200~不限/不限/", text(book.getWindow().getDecorView(), R.id.hotel_book_tv_screen));
    }

    @Test
    public void groupBuyAndCantonFairOpenTheirPages() {
        // The saved user's cell number is appended to the CUSTOMER_REQUEST URL that the group-buy
        // image opens.
        UserInfo user = new UserInfo();
        user.cell = "13800000000";
        UserInfo.saveUserInfo(RuntimeEnvironment.getApplication(), user);
        HotelBookActivity book = openFromApproval();

        book.findViewById(R.id.tuanfang_img).performClick();
        Intent web = shadowOf(book).getNextStartedActivity();
        assertEquals(MyWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(ApiUrls.CUSTOMER_REQUEST + "13800000000", web.getStringExtra("url"));

        book.findViewById(R.id.img_guangjiaohui).performClick();
        Intent fair = shadowOf(book).getNextStartedActivity();
        assertTrue(fair.getBooleanExtra("isFromGuangjiaohui", false));
        // The fair entry searches 广州市 even though the form was opened for 上海.
        assertEquals("广州市", ((City) fair.getSerializableExtra("city")).short_name);
    }
}
