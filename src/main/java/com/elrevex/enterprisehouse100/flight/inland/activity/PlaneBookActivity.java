/*
 * Runs the flight booking form, where the user picks departure and arrival cities, a one-way or
 * round-trip mode and dates, then opens PlaneServiceActivity with those choices. onCreate binds
 * the views and tab listener first, then initData restores the saved departure date and cities
 * from preferences. If no departure city is saved, a location request fills it through
 * onLocationResult, which falls back to an HTTP geocoder lookup when the location carries no city
 * name. Picker screens report back through onActivityResult, keyed by request codes 100, 150, 200,
 * 300 and 500. The fields departDate, returnDate, fromCity, toCity and isSingleTrip are shared by
 * every handler and are read by the search click.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Location.CityLocationResult;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.FlightOrderListActivity;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.flight.city.activity.CityListActivity;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.convert.JsonUtils;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.unified.permission.LocationRequester;
import com.elrevex.enterprisehouse100.util.AnalyticsUtil;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;

public class PlaneBookActivity extends BaseActivity implements View.OnClickListener, LocationRequester.LocationCallback {
    private ImageView backButton;
    private ImageView changeButton;
    private ImageView orderButton;
    private View fromLayout;
    private View toLayout;

    private LinearLayout doubleTripLayout;
    private TextView startDateText;
    private TextView endDateText;

    private View singleTripLayout;
    private TextView fromText;
    private TextView toText;
    private TextView dateText; //出发日期
    private TextView searchButton;
    private TextView tipText;
    private ImageView promiseButton;
    private ImageView promiseImage;

    /**
     * Created only in initData when no departure city was saved, so it stays null otherwise; every
     * later use checks for null or runs only on the location path.
     */
    private LocationRequester permissionRequester;
    /**
     * Filled in initData and never null after it; the range picker (150) and single picker (100)
     * replace it, and only this date is written to preferences.
     */
    private CalendarDate departDate;
    /**
     * Never persisted; initData and the date handlers rebuild it from departDate, so after
     * initData it is always non-null.
     */
    private CalendarDate returnDate;
    /**
     * The chosen or located departure city; the nearby-airport dialog may rename its short_name in
     * place.
     */
    private City fromCity;
    private City toCity;
    private TabLayout tabLayout;

    /**
     * Starts true to match the first tab; the tab listener toggles it and the search click sends
     * it as "isSingle".
     */
    private boolean isSingleTrip=true;

    /**
     * Built from the runtime class's simple name plus a fixed suffix and attached to the geocoder
     * request in requestCityByLocation.
     */
    public final String locationTag = getClass().getSimpleName() + "_get_location_city";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_book);
        // initViews must run first because initData writes into the text views it looks up.
        initViews();
        initData();
    }

    private void initViews() {
        RelativeLayout banner = (RelativeLayout) findViewById(R.id.banner);
        changeButton = (ImageView) findViewById(R.id.plane_book_iv_change);
        backButton = (ImageView) findViewById(R.id.plane_book_iv_back);
        doubleTripLayout = (LinearLayout) findViewById(R.id.plane_book_travel_double);
        startDateText = (TextView) findViewById(R.id.plane_book_time_start);
        endDateText = (TextView) findViewById(R.id.plane_book_time_end);
        orderButton = (ImageView) findViewById(R.id.plane_book_iv_order);
        fromLayout = findViewById(R.id.plane_book_rl_from);
        toLayout = findViewById(R.id.plane_book_rl_togo);
        singleTripLayout = findViewById(R.id.plane_book_travel_single);
        fromText = (TextView) findViewById(R.id.plane_book_tv_from);
        toText = (TextView) findViewById(R.id.plane_book_tv_togo);
        dateText = (TextView) findViewById(R.id.plane_book_tv_date);
        searchButton = (TextView) findViewById(R.id.plane_book_tbv_search);
        tipText = (TextView) findViewById(R.id.plane_book_tv_tip);
        promiseButton=(ImageView)findViewById(R.id.promise);
        promiseImage=(ImageView)findViewById(R.id.promise_image);
        promiseImage.setOnClickListener(this);

        promiseButton.setOnClickListener(this);
        orderButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        endDateText.setOnClickListener(this);
        tipText.setOnClickListener(this);
        fromLayout.setOnClickListener(this);
        toLayout.setOnClickListener(this);
        singleTripLayout.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        tipText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线


        tabLayout = (TabLayout) findViewById(R.id.tab_titel);
        // The listener switches on tab position, not on these tags; position 0 is one-way and
        // position 1 is round trip.
        tabLayout.addTab(tabLayout.newTab().setText("单程").setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText("往返").setTag(1));
        tabLayout.setTabTextColors(ContextCompat.getColor(this,R.color.white) , ContextCompat.getColor(this, R.color.text_main_black));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.transparent));
        // Registered after both tabs are added, so selecting the first tab during addTab cannot
        // fire it before initData has set departDate and returnDate.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        isSingleTrip=true;
                        singleTripLayout.setVisibility(View.VISIBLE);
                        doubleTripLayout.setVisibility(View.GONE);
                        // One-way shows the day plus a relative label, while round trip shows only
                        // month_day for both dates; switching tabs also refreshes texts that a
                        // picker result for the other mode left stale.
                        dateText.setText(departDate.month_day + " " + DateTimeUtil.getRelativeDayLabel(departDate));
                        break;
                    case 1:
                        isSingleTrip=false;
                        singleTripLayout.setVisibility(View.GONE);
                        doubleTripLayout.setVisibility(View.VISIBLE);
                        startDateText.setText(departDate.month_day);
                        endDateText.setText(returnDate.month_day);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        applyStatusBarPadding(banner);
    }

    private void initData() {
        //日期
        departDate = JsonUtils.fromJson(PreferenceStore.getFlightDate(this), CalendarDate.class);
        // A missing stored date, or one for which compare against today returns 2, is replaced by
        // today.
        if (departDate == null || CalendarDate.compare(departDate, new CalendarDate()) == 2) {
            departDate = new CalendarDate();
        }
        // returnDate is still null in onCreate, so this always runs here and sets the return date
        // to the day after departure, for example day 14 gives day 15.
        if (returnDate == null || CalendarDate.compare(departDate, returnDate) == 1) {
            returnDate = new CalendarDate(departDate.getYear(), departDate.getMonth(), departDate.getDay() + 1);
        }

        //表头
        dateText.setText(departDate.month_day + " " + DateTimeUtil.getRelativeDayLabel(departDate));
        startDateText.setText(departDate.month_day);
        endDateText.setText(returnDate.month_day);

        //从
        fromCity = JsonUtils.fromJson(PreferenceStore.getCityHistoryEntry(this, "Plane_City", "City_departure"), City.class);
        if (fromCity != null) {
            // The dialog is asynchronous, so the text set on the next line is overwritten later if
            // the user picks one of its choices.
            showNearbyAirportDialog(fromCity);
            fromText.setText(fromCity.short_name);
        } else {
            permissionRequester = new LocationRequester(this, this);
            permissionRequester.setRequestLevel(4);
            // The result arrives in onLocationResult; the 500 passed here matches the
            // onActivityResult branch that repeats this same call.
            permissionRequester.requestLocationWithCache(500, true);
        }
        //到
        toCity = JsonUtils.fromJson(PreferenceStore.getCityHistoryEntry(this, "Plane_City", "City_Arrive"), City.class);
        if (toCity != null) {
            // Names shorter than three characters get eight leading spaces; swapping cities and
            // the arrival result repeat this rule, so all three places must change together.
            if (toCity.short_name.length() < 3) {
                toText.setText("        " + toCity.short_name);
            } else {
                toText.setText(toCity.short_name);
            }
        }

    }

    /**
     * 附近机场提示
     */
    private void showNearbyAirportDialog(final City city){
        // Fires only for this one city name. Both choices write the new short_name into the passed
        // object, which every caller passes as fromCity, but do not save it to preferences. The
        // saved entry therefore keeps the original name, and the dialog appears again on the next
        // launch.
        if ("苏州".equals(city.short_name)){
            DialogUtil.showChoiceDialog(this, "该地区暂无机场，请选择临近机场",
                    "上海", "无锡",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            city.short_name="上海";
                            fromText.setText(city.short_name);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            city.short_name="无锡";
                            fromText.setText(city.short_name);
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Retries location only while no departure city has been found and a requester was created
        // in initData; stopping first drops any pending updates before the new request.
        if (permissionRequester != null && fromCity == null) {
            permissionRequester.stopUpdates();
            permissionRequester.requestLocation(500);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.plane_book_iv_back:
                finish();
                break;
            case R.id.plane_book_iv_change: //交换城市
                // Swapping needs both cities, so the toasts end the case before the fields are
                // touched.
                if (fromCity == null) {
                    ToastUtil.showToast(this, "请选择出发城市");
                    break;
                }
                if (toCity == null) {
                    ToastUtil.showToast(this, "请选择到达城市");
                    break;
                }
                City temp = fromCity;
                fromCity = toCity;
                toCity = temp;
                fromText.setText(fromCity.short_name);
                if (toCity.short_name.length() < 3) {
                    toText.setText("        " + toCity.short_name);
                } else {
                    toText.setText(toCity.short_name);
                }
                break;
            case R.id.plane_book_iv_order: //机票订单
                Intent intent = new Intent(PlaneBookActivity.this, FlightOrderListActivity.class);
                intent.putExtra("orderType", 0);
                startActivity(intent);
                break;
            case R.id.plane_book_rl_from: //城市列表
                Intent intentFrom = new Intent(PlaneBookActivity.this, CityListActivity.class);
                // Each city list receives the opposite city under "City"; flag 0 marks departure
                // and returns under 200, flag 1 marks arrival and returns under 300.
                intentFrom.putExtra("City", toCity);
                intentFrom.putExtra("flag", 0);
                intentFrom.putExtra("type", 0);
                startActivityForResult(intentFrom, 200);
                break;
            case R.id.plane_book_rl_togo: //到达城市列表
                Intent intentTo = new Intent(PlaneBookActivity.this, CityListActivity.class);
                intentTo.putExtra("City", fromCity);
                intentTo.putExtra("flag", 1);
                intentTo.putExtra("type", 0);
                startActivityForResult(intentTo, 300);
                break;
            case R.id.plane_book_tbv_search: //搜索机票
                if (fromCity == null) {
                    ToastUtil.showToast(this, "请选择出发城市");
                    break;
                }
                if (toCity == null) {
                    ToastUtil.showToast(this, "请选择到达城市");
                    break;
                }
                // Because initData always sets returnDate, the return date goes into the analytics
                // text and the intent even for one-way trips, with isSingle telling the two apart.
                StringBuffer info = new StringBuffer();
                info.append("出发站 = " + fromCity.short_name);
                info.append(", 到达站 = " + toCity.short_name);
                info.append(", 出发日期 = " + departDate.yyyy_MM_dd);
                if(returnDate != null)
                    info.append(", 返程日期 = " + returnDate.yyyy_MM_dd);
                AnalyticsUtil.onEvent(context, info.toString(), "PlaneBookActivity_book");

                Intent mItent = new Intent(PlaneBookActivity.this, PlaneServiceActivity.class);
                mItent.putExtra("isSingle",isSingleTrip);
                mItent.putExtra("endCalendarDate",returnDate);
                mItent.putExtra("CalendarDate", departDate);
                mItent.putExtra("from", fromCity);
                mItent.putExtra("togo", toCity);
                startActivity(mItent);
                break;
            case R.id.plane_book_time_start:
            case R.id.plane_book_time_end:
                openRangeCalendar();
                break;
            case R.id.plane_book_travel_single: //单日选择
                // The last argument, 100, is the request code handled first in onActivityResult.
                CalendarSelectLauncher.startCalendarSelect(this, 540, 0, departDate, 100);
                break;
            case R.id.promise: //承诺按钮
                promiseImage.setVisibility(View.VISIBLE);
                break;
            case R.id.promise_image:
                promiseImage.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Keeps only the first selected date as the departure date, rebuilds the return date when
        // compare returns 1, and updates only the one-way text.
        if (requestCode == 100 && resultCode == RESULT_OK) { // 日期
            ArrayList<CalendarDate> dateList = (ArrayList<CalendarDate>) intent.getExtras().get("CalendarDate");
            departDate = dateList.get(0);

            if (returnDate == null || CalendarDate.compare(departDate, returnDate) == 1) {
                returnDate = new CalendarDate(departDate.getYear(), departDate.getMonth(), departDate.getDay() + 1);
            }

            dateText.setText(departDate.month_day + " " + DateTimeUtil.getRelativeDayLabel(departDate));
            // Only the departure date is saved; the return date is derived again on the next
            // start.
            PreferenceStore.saveFlightDate(this, JsonUtils.toJson(departDate));
        } else if (requestCode == 200 && resultCode == RESULT_OK) { //出发城市
            // A non-empty city_name replaces short_name before the city is saved and shown, so
            // both the display and the stored JSON use city_name.
            fromCity = (City) intent.getExtras().get("City");
            if (StringUtil.isNotEmpty(fromCity.city_name))
                fromCity.short_name = fromCity.city_name;
            PreferenceStore.saveCityHistoryEntry(this, "Plane_City", "City_departure", JsonUtils.toJson(fromCity));
            showNearbyAirportDialog(fromCity);
            fromText.setText(fromCity.short_name);
        } else if (requestCode == 300 && resultCode == RESULT_OK) { //到达城市
            toCity = (City) intent.getExtras().get("City");
            if (StringUtil.isNotEmpty(toCity.city_name))
                toCity.short_name = toCity.city_name;
            PreferenceStore.saveCityHistoryEntry(this, "Plane_City", "City_Arrive", JsonUtils.toJson(toCity));
            if (toCity.short_name.length() < 3) {
                toText.setText("        " + toCity.short_name);
            } else {
                toText.setText(toCity.short_name);
            }
        } else if (requestCode == 500 && RESULT_OK == resultCode) {
            // Repeats the cached location request from initData once the screen for code 500
            // returns OK.
            permissionRequester.requestLocationWithCache(500, true);
        } else if (requestCode == 150 && resultCode == RESULT_OK) { //开始日期—结束日期
            // The first and last entries give the range, so a one-element list makes both dates
            // the same entry. When compare(depart, return) is not 2, the return date is reset to
            // the departure day.
            ArrayList<CalendarDate> list = (ArrayList<CalendarDate>) intent.getExtras().get("CalendarDate");
            departDate = list.get(0);
            returnDate = list.get(list.size() - 1);
            if (CalendarDate.compare(departDate, returnDate) != 2) {
                returnDate = new CalendarDate(departDate.getYear(), departDate.getMonth(), departDate.getDay());
            }
            startDateText.setText(departDate.month_day);
            endDateText.setText(returnDate.month_day);
            // As with the single date, only the departure date is stored.
            PreferenceStore.saveFlightDate(this, JsonUtils.toJson(departDate));
        }
    }

    @Override
    public void onLocationResult(Location location, int error) {
        // A failed fix stops further updates and leaves fromCity null, so onRestart will request
        // the location again.
        if (error != 0) { //定位失败
            ToastUtil.showToast(this, "定位失败，请手动选择出发城市");
            if (permissionRequester != null)
                permissionRequester.stopUpdates();
            return;
        }
        String cityname = location.City;
        if (StringUtil.isNotEmpty(cityname)) {
            // replace removes every occurrence of the character, not just a trailing one; for
            // example "苏州市" becomes "苏州", which is the name the nearby-airport dialog checks.
            if (cityname.contains("市")) {
                cityname = cityname.replace("市", "");
            }
            if (cityname.contains("县")) {
                cityname = cityname.replace("县", "");
            }
            // The city code is looked up from the stripped name, and the city is saved before the
            // dialog can rename it.
            fromCity = new City(cityname, CityCodes.getCode(cityname));
            fromCity.country = location.Nation;
            PreferenceStore.saveCityHistoryEntry(this, "Plane_City", "City_departure", JsonUtils.toJson(fromCity));
            showNearbyAirportDialog(fromCity);
            fromText.setText(fromCity.short_name);
        } else { //转换城市名 发起在线定位解析
            // An empty city name triggers a geocoder request built from the coordinates of the
            // same location.
            requestCityByLocation(location);
        }
    }

    /**
     * 请求城市
     */
    private void requestCityByLocation(Location location) {
        // Longitude is passed before latitude, each turned into a string by concatenating it with
        // "".
        GetRequest<ResultResponse<CityLocationResult>> request = HttpRequests.get(ApiUrls.getGeocoderUrl(""+location.Longitude, ""+location.Latitude));
        request.tag(locationTag);
        request.execute(new JsonCallback<ResultResponse<CityLocationResult>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CityLocationResult>> response) {
                CityLocationResult cityLocation = response.body().data;
                // Every level of the nested result is checked before reading city, so a partial
                // response takes the toast branch rather than throwing.
                if (cityLocation != null && cityLocation.result != null && cityLocation.result.addressComponent != null
                        && StringUtil.isNotEmpty(cityLocation.result.addressComponent.city)) {
                    String cityname = cityLocation.result.addressComponent.city;
                    // Same stripping and save order as onLocationResult, except that the country
                    // comes from the geocoder's addressComponent.
                    if (cityname.contains("市")) {
                        cityname = cityname.replace("市", "");
                    }
                    if (cityname.contains("县")) {
                        cityname = cityname.replace("县", "");
                    }
                    fromCity = new City(cityname, CityCodes.getCode(cityname));
                    fromCity.country = cityLocation.result.addressComponent.country;
                    PreferenceStore.saveCityHistoryEntry(PlaneBookActivity.this, "Plane_City", "City_departure", JsonUtils.toJson(fromCity));
                    showNearbyAirportDialog(fromCity);
                    fromText.setText(fromCity.short_name);
                } else {
                    ToastUtil.showToast(PlaneBookActivity.this, "定位失败，请手动选择出发城市");
                }
            }

            // On error nothing changes; fromCity stays null, so the onRestart retry stays active.
            @Override
            public void onError(HttpResponse<ResultResponse<CityLocationResult>> response) {

            }
        });

    }

    /**
     * 打开范围选择日期
     */
    private void openRangeCalendar() {
        // The current departure and return dates are passed in as the preselected range; the
        // picker reports back under request code 150.
        ArrayList<CalendarDate> selectedDate = new ArrayList<CalendarDate>();
        selectedDate.add(departDate);
        selectedDate.add(returnDate);
        CalendarSelectLauncher.startCalendarSelect(this, 1, 540, 1, selectedDate, 150);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The requester exists only on the location path, hence the null check before stopping
        // updates.
        if (permissionRequester != null)
            permissionRequester.stopUpdates();
    }

}
