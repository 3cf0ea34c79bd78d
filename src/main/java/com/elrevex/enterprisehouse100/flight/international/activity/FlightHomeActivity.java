/*
 * Lets the user set up an international flight search: departure and arrival cities, a one-way or
 * round-trip date range and a cabin class, and then opens the flight list screen with those
 * choices. onCreate builds the views and then calls initData, which restores the last departure
 * date and both cities from PreferenceStore. If no departure city is stored, it asks the device
 * for a location instead. City and calendar pickers are started for a result, and onActivityResult
 * writes each choice back into the shared fields, the labels and the preferences. Search checks
 * the two cities and passes every field to the next screen as extras.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.Log;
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
import com.elrevex.enterprisehouse100.flight.international.dialog.CabinPickerDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.json.JsonUtils;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.unified.permission.LocationRequester;
import com.elrevex.enterprisehouse100.util.AnalyticsUtil;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;

/**
 * 国际机票主页
 *
 */
public class FlightHomeActivity extends BaseActivity implements View.OnClickListener, LocationRequester.LocationCallback {
    /**
     * Every view field is bound in initViews, so none of them may be used before onCreate has
     * called it.
     */
    private ImageView ivBack;
    private TextView tvFrom;
    private TextView tvTogo;
    private TextView tvDate;
    private View rlFrom;
    private View rlTogo;
    private View travelSingleLayout;//单程
    /**
     * Shown instead of travelSingleLayout while the round-trip tab is selected.
     */
    private LinearLayout travelDoubleLayout;
    private TextView timeStartView;
    private TextView timeEndView;
    private TabLayout tabLayout;
    /**
     * Resolves to "FlightHomeActivity_get_location_city" and is attached to the reverse-geocoding
     * request as its tag.
     */
    public final String locationRequestTag = this.getClass().getSimpleName() + "_get_location_city";
    /**
     * Follows the selected tab (true for tab 0, one-way) and is sent to the search screen as the
     * "isSingle" extra.
     */
    private boolean isSingle = true;
    private TextView tbvSearch;
    private ImageView ivChange;
    /**
     * Restored from preferences in initData and saved again after every calendar pick, so the next
     * visit starts from it.
     */
    private CalendarDate departureDate;
    /**
     * Never read from preferences; it is always derived from departureDate or taken from the range
     * calendar.
     */
    private CalendarDate returnDate;
    /**
     * Set from stored history, the device location, the Suzhou alternative prompt, a swap or the
     * city picker; null until one of these succeeds, and search refuses to run while it is null.
     */
    private City fromCity;
    private City toCity;
    /**
     * Despite its name this holds the location requester. It is created only when no departure
     * city was stored, so it stays null otherwise; onRestart and onDestroy check for that.
     */
    private LocationRequester loadingDialog;
    private ImageView ivOrder;
    private TextView tvTip;
    private ImageView promiseView;
    private ImageView promiseImageView;
    private RelativeLayout cabinLayout;
    private TextView cabinTypeText;
    /**
     * Built lazily on first use and reused afterwards, so the callback registered at creation
     * stays in place.
     */
    private CabinPickerDialog cabinTypeDialog;
    //舱类型
    private ArrayList<String> cabinTypes = new ArrayList<>();
    //舱类型
    private int cabinIndex = 0;

    /**
     * initViews must run before initData, because initData writes straight into the text views
     * that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_home);
        initViews();
        initData();
    }

    private void initViews() {
        ivChange = (ImageView) findViewById(R.id.plane_book_iv_change);
        ivBack = (ImageView) findViewById(R.id.plane_book_iv_back);
        travelDoubleLayout = (LinearLayout) findViewById(R.id.plane_book_travel_double);
        timeStartView = (TextView) findViewById(R.id.plane_book_time_start);
        timeEndView = (TextView) findViewById(R.id.plane_book_time_end);
        ivOrder = (ImageView) findViewById(R.id.plane_book_iv_order);
        rlFrom = findViewById(R.id.plane_book_rl_from);
        rlTogo = findViewById(R.id.plane_book_rl_togo);
        travelSingleLayout = findViewById(R.id.plane_book_travel_single);
        tvFrom = (TextView) findViewById(R.id.plane_book_tv_from);
        tvTogo = (TextView) findViewById(R.id.plane_book_tv_togo);
        tvDate = (TextView) findViewById(R.id.plane_book_tv_date);
        tbvSearch = (TextView) findViewById(R.id.plane_book_tbv_search);
        tvTip = (TextView) findViewById(R.id.plane_book_tv_tip);
        promiseView = (ImageView) findViewById(R.id.promise);
        cabinLayout = (RelativeLayout) findViewById(R.id.cabin_layout);
        cabinTypeText = (TextView) findViewById(R.id.cabin_type_text);
        promiseImageView = (ImageView) findViewById(R.id.promise_image);
        //点击事件
        cabinLayout.setOnClickListener(this);
        promiseImageView.setOnClickListener(this);
        promiseView.setOnClickListener(this);
        ivOrder.setOnClickListener(this);
        ivChange.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        timeStartView.setOnClickListener(this);
        timeEndView.setOnClickListener(this);
        tvTip.setOnClickListener(this);
        rlFrom.setOnClickListener(this);
        rlTogo.setOnClickListener(this);
        travelSingleLayout.setOnClickListener(this);
        tbvSearch.setOnClickListener(this);
        tvTip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tabLayout = (TabLayout) findViewById(R.id.tab_titel);
        // Each tab is also tagged with its index, but the selection listener switches on
        // tab.getPosition() rather than the tag.
        tabLayout.addTab(tabLayout.newTab().setText("单程").setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText("往返").setTag(1));
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.gray), ContextCompat.getColor(this, R.color.blue));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.plane_blue));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        isSingle = true;
                        travelSingleLayout.setVisibility(View.VISIBLE);
                        travelDoubleLayout.setVisibility(View.GONE);
                        // The one-way label joins month_day with a relative label from
                        // DateTimeUtil, while the round-trip views below show month_day alone.
                        tvDate.setText(departureDate.month_day + " " + DateTimeUtil.getRelativeDayLabel(departureDate));
                        break;
                    case 1:
                        isSingle = false;
                        travelSingleLayout.setVisibility(View.GONE);
                        travelDoubleLayout.setVisibility(View.VISIBLE);
                        timeStartView.setText(departureDate.month_day);
                        timeEndView.setText(returnDate.month_day);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.d("onTabUnselected", "onTabUnselected" + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.d("onTabReselected", "onTabReselected" + tab.getPosition());
            }
        });

    }

    private void initData() {
        // A missing or unparsable stored value yields null, which the next check replaces with a
        // new CalendarDate.
        departureDate = JsonUtils.fromJson(PreferenceStore.getInternationalFlightDate(this), CalendarDate.class);
        // A stored date for which compare against a new CalendarDate returns 2 is dropped and
        // replaced with a new CalendarDate.
        if (departureDate == null || CalendarDate.compare(departureDate, new CalendarDate()) == 2) {
            departureDate = new CalendarDate();
        }
        // returnDate has no initializer and initData only runs from onCreate, so this branch
        // always builds the return date one day after departure.
        if (returnDate == null || CalendarDate.compare(departureDate, returnDate) == 1) {
            returnDate = new CalendarDate(departureDate.getYear(), departureDate.getMonth(), departureDate.getDay() + 1);
        }
        tvDate.setText(departureDate.month_day + " " + DateTimeUtil.getRelativeDayLabel(departureDate));
        timeStartView.setText(departureDate.month_day);
        timeEndView.setText(returnDate.month_day);

        // The departure city is stored as JSON under the "International_City" group with the key
        // "City_departure"; the arrival city uses "City_Arrive".
        fromCity = JsonUtils.fromJson(PreferenceStore.getCityHistoryEntry(this, "International_City", "City_departure"), City.class);
        if (fromCity != null) {
            // Re-checks a restored city too, so a saved Suzhou departure brings the nearby-airport
            // prompt back on every launch.
            checkAirportAvailable(fromCity);
            // Only the part before the first slash is shown, so a short_name of "A/B" displays as
            // "A".
            if (fromCity.short_name.contains("/")) {
                tvFrom.setText(fromCity.short_name.split("/")[0]);
            } else {
                tvFrom.setText(fromCity.short_name);
            }
        } else {
            // Location is requested only when there is no stored departure city; the answer
            // arrives later in onLocationResult.
            loadingDialog = new LocationRequester(this, this);
            loadingDialog.setRequestLevel(4);
            loadingDialog.requestLocationWithCache(500, true);
        }
        toCity = JsonUtils.fromJson(PreferenceStore.getCityHistoryEntry(this, "International_City", "City_Arrive"), City.class);
        if (toCity != null) {
            String toCityName = toCity.short_name.contains("/") ? toCity.short_name.split("/")[0] : toCity.short_name;
            // Short names are padded with leading spaces: a two-character name such as "北京" gets
            // eight spaces, a three-character name gets six, and names of four or more characters
            // are shown as they are.
            if (toCityName.length() < 3) {
                tvTogo.setText("        " + toCityName);
            } else if (toCityName.length() == 3) {
                tvTogo.setText("      " + toCityName);
            } else {
                tvTogo.setText(toCityName);
            }
        }
        //初始化舱类型
        cabinTypes.add("经济舱");
        cabinTypes.add("豪华经济舱");
        cabinTypes.add("商务舱");
        cabinTypes.add("头等舱");
        cabinTypeText.setText(cabinTypes.get(cabinIndex));

    }

    /**
     * 无机场城市提示选择临近城市
     */
    private void checkAirportAvailable(final City city) {

        // Only a short_name that equals "苏州" exactly triggers the prompt. Closing the dialog
        // without choosing leaves fromCity unchanged.
        if ("苏州".equals(city.short_name)) {

            DialogUtil.showTwoChoiceDialog(this
                    , "该地区暂无机场，请选择临近机场"
                    , "上海", "无锡"
                    , new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The chosen city keeps the country of the original city, and its code
                            // is then overwritten with its pinyin before it is saved as the new
                            // departure history.
                            fromCity = new City("上海", CityCodes.getCityCode("上海"), city.country);
                            fromCity.code = fromCity.pinyin;
                            PreferenceStore.saveCityHistoryEntry(FlightHomeActivity.this, "International_City", "City_departure", JsonUtils.toJson(fromCity));
                            tvFrom.setText(fromCity.short_name);
                            dialog.dismiss();
                        }

                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            fromCity = new City("无锡", CityCodes.getCityCode("无锡"), city.country);
                            fromCity.code = fromCity.pinyin;
                            PreferenceStore.saveCityHistoryEntry(FlightHomeActivity.this, "International_City", "City_departure", JsonUtils.toJson(fromCity));
                            tvFrom.setText(fromCity.short_name);
                            dialog.dismiss();
                        }

                    });

        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only while a location lookup is still pending: a requester exists and no departure
        // city has been set. The old updates are stopped before a new request, so two lookups
        // never run at once.
        if (loadingDialog != null && fromCity == null) {
            loadingDialog.stopUpdates();
            loadingDialog.requestLocation(500);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Some cases return early after showing a message, which skips the rest of the switch.
        switch (v.getId()) {
            /**
             * 舱类型
             */
            case  R.id.cabin_layout:
                showCabinTypeDialog();
                break;
            /**
             * 返回
             */
            case R.id.plane_book_iv_back:
                this.finish();
                break;
            /**
             * 出发地与目的地交换
             */
            case R.id.plane_book_iv_change:
                // Swapping needs both cities; the message names whichever one is missing first.
                if (fromCity == null) {
                    ToastUtil.showToast(this, "请选择出发城市");
                    return;
                } else if (toCity == null) {
                    ToastUtil.showToast(this, "请选择到达城市");
                    return;
                }
                // After the swap both labels are rebuilt with the same slash-splitting and padding
                // rules that initData uses.
                City tempCity = fromCity;
                fromCity = toCity;
                toCity = tempCity;

                if (fromCity.short_name.contains("/")) {
                    tvFrom.setText(fromCity.short_name.split("/")[0]);
                } else {
                    tvFrom.setText(fromCity.short_name);
                }
                if (toCity != null) {
                    String toCityName = toCity.short_name.contains("/") ? toCity.short_name.split("/")[0] : toCity.short_name;
                    if (toCityName.length() < 3) {
                        tvTogo.setText("        " + toCityName);
                    } else if (toCityName.length() == 3) {
                        tvTogo.setText("      " + toCityName);
                    } else {
                        tvTogo.setText(toCityName);
                    }
                }
                break;
            /**
             * 订单列表
             */
            case R.id.plane_book_iv_order:
                intent = new Intent(this, FlightOrderListActivity.class);
                // orderType 1 is passed to the order list; its meaning is defined by that
                // activity.
                intent.putExtra("orderType", 1);
                startActivity(intent);
                break;
            /**
             * 出发城市
             */
            case R.id.plane_book_rl_from:
                intent = new Intent(this, CityListActivity.class);
                // The picker receives the opposite city as its "City" extra: the arrival city when
                // picking a departure, and the departure city when picking an arrival. Request
                // code 200 sends the answer to the departure branch of onActivityResult.
                intent.putExtra("City", toCity);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 200);
                break;
            /**
             * 目的城市
             */
            case R.id.plane_book_rl_togo:
                intent = new Intent(this, CityListActivity.class);
                intent.putExtra("City", fromCity);
                intent.putExtra("type", 1);
                // Request code 300 sends the result to the arrival branch of onActivityResult.
                startActivityForResult(intent, 300);
                break;
            /**
             * 开始搜索
             */
            case R.id.plane_book_tbv_search:
                // The checks run in a fixed order: departure chosen, arrival chosen, names differ,
                // and not both cities in China. The first one that fails shows its message and
                // stops the search.
                if (fromCity == null) {
                    ToastUtil.showToast(this, "请选择出发城市");
                    return;
                } else if (toCity == null) {
                    ToastUtil.showToast(this, "请选择到达城市");
                    return;
                } else if (fromCity.short_name.equals(toCity.short_name)) {
                    DialogUtil.showTipDialog(this, "出发地和目的地不能为同一个城市");
                    return;
                } else if ("中国".equals(fromCity.country) && "中国".equals(toCity.country)) {
                    DialogUtil.showTipDialog(this, "国际机票入口暂时不支持购买国内机票!");
                    return;
                }
                // Builds a readable summary of the route and dates for the analytics event, for
                // example "出发站 = 上海, 到达站 = 东京, 出发日期 = …".
                StringBuffer b = new StringBuffer();
                b.append("出发站 = " + fromCity.short_name);
                b.append(", 到达站 = " + toCity.short_name);
                b.append(", 出发日期 = " + departureDate.yyyy_MM_dd);
                if (returnDate != null) {
                    b.append(", 返程日期 = " + returnDate.yyyy_MM_dd);
                }
                AnalyticsUtil.onEvent(context, b.toString(), "FlightHomeActivity_book");

                intent = new Intent(this, FlightServiceActivity.class);
                intent.putExtra("isSingle", isSingle);
                // The return date is sent even for one-way searches; the receiver can tell the two
                // cases apart with "isSingle".
                intent.putExtra("endCalendarDate", returnDate);
                intent.putExtra("CalendarDate", departureDate);
                intent.putExtra("from", fromCity);
                intent.putExtra("togo", toCity);
                //舱类型
                intent.putExtra("cabinIndex",cabinIndex);
                startActivity(intent);
                break;
            /**
             * 选择时间
             */
            case R.id.plane_book_time_start:

            case R.id.plane_book_time_end:
                showCalendarPicker();
                break;
            case R.id.plane_book_travel_single:
                // The one-way calendar takes a single date with mode 0 and request code 100, while
                // the range calendar in showCalendarPicker passes a list with mode 1 and request
                // code 150.
                CalendarSelectLauncher.startCalendarSelect(this, 540, 0, departureDate, 100);
                break;
            // Tapping the promise view shows its image, and tapping the image hides it again.
            case R.id.promise:
                promiseImageView.setVisibility(View.VISIBLE);
                break;
            case R.id.promise_image:
                promiseImageView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 机舱选择弹窗
     */
    private void showCabinTypeDialog() {
        // The listener keeps the picked position in cabinIndex and shows the matching name from
        // cabinTypes; the orgCode argument is not used.
        if (cabinTypeDialog == null) {
            cabinTypeDialog = new CabinPickerDialog(this, new CabinPickerDialog.OnCabinSelectedListener() {
                @Override
                public void onCabinSelected(Dialog dialog, final int position, String orgCode) {
                    cabinIndex = position;
                    cabinTypeText.setText(cabinTypes.get(position));
                }
            },cabinTypes);
        }
        cabinTypeDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the first date in the returned list is used. If compare(departure, return) is
        // anything other than 2, the existing return date is moved in place to the day after the
        // new departure.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ArrayList<CalendarDate> list = (ArrayList<CalendarDate>) data.getExtras().get("CalendarDate");
            departureDate = list.get(0);
            if (departureDate != null && returnDate != null && CalendarDate.compare(departureDate, returnDate) != 2) {
                returnDate.setYear(departureDate.getYear());
                returnDate.setMonth(departureDate.getMonth());
                returnDate.setDay(departureDate.getDay() + 1);
            }
            tvDate.setText(departureDate.month_day + " " + DateTimeUtil.getRelativeDayLabel(departureDate));
            // Only the departure date is saved; the return date is rebuilt from it each time the
            // screen is created.
            PreferenceStore.saveInternationalFlightDate(this, JsonUtils.toJson(departureDate));
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // A non-empty city_name takes the place of short_name before saving, so the label, the
            // swap and the same-city check all use that name.
            fromCity = (City) data.getExtras().get("City");
            if (StringUtil.isNotEmpty(fromCity.city_name))
                fromCity.short_name = fromCity.city_name;
            PreferenceStore.saveCityHistoryEntry(this, "International_City", "City_departure", JsonUtils.toJson(fromCity));
            // The city is saved before the Suzhou check, so a later choice of Shanghai or Wuxi
            // overwrites the saved entry.
            checkAirportAvailable(fromCity);
            if (fromCity.short_name.contains("/")) {
                tvFrom.setText(fromCity.short_name.split("/")[0]);
            } else {
                tvFrom.setText(fromCity.short_name);
            }

        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            toCity = (City) data.getExtras().get("City");
            if (StringUtil.isNotEmpty(toCity.city_name))
                toCity.short_name = toCity.city_name;
            PreferenceStore.saveCityHistoryEntry(this, "International_City", "City_Arrive", JsonUtils.toJson(toCity));
            if (toCity != null) {
                String toCityName = toCity.short_name.contains("/") ? toCity.short_name.split("/")[0] : toCity.short_name;
                if (toCityName.length() < 3) {
                    tvTogo.setText("        " + toCityName);
                } else if (toCityName.length() == 3) {
                    tvTogo.setText("      " + toCityName);
                } else {
                    tvTogo.setText(toCityName);
                }
            }

        } else if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            loadingDialog.requestLocationWithCache(500, true);
        } else if (requestCode == 150 && resultCode == Activity.RESULT_OK) {
            // The range calendar returns its dates in a list; the first entry is the departure and
            // the last is the return, so a list with one date gives the same day for both.
            ArrayList<CalendarDate> list = (ArrayList<CalendarDate>) data.getExtras().get("CalendarDate");
            departureDate = list.get(0);
            returnDate = list.get(list.size() - 1);
            // If compare(departure, return) is not 2, the return date is rebuilt as a copy of the
            // departure date with its day moved forward by one.
            if (CalendarDate.compare(departureDate, returnDate) != 2) {
                returnDate = new CalendarDate(departureDate.getYear(), departureDate.getMonth(), departureDate.getDay());
                returnDate.setDay(departureDate.getDay() + 1);
            }
            timeStartView.setText(departureDate.month_day);
            timeEndView.setText(returnDate.month_day);
            PreferenceStore.saveInternationalFlightDate(this, JsonUtils.toJson(departureDate));
        }
    }

    /**
     * 定位回调
     */
    @Override
    public void onLocationResult(Location location, int requestCode) {
        // A request code of 0 is handled as success; any other code shows the failure message and
        // stops further updates.
        if (requestCode == 0) {
            String city = location.City;
            // When the location has no city name, the city is looked up from its coordinates
            // instead.
            if (StringUtil.isNotEmpty(city)) {
                // replace removes every "市" and "县" in the name, so "苏州市" becomes "苏州", which then
                // brings up the nearby-airport prompt.
                if (city.contains("市")) {
                    city = city.replace("市", "");
                }
                if (city.contains("县")) {
                    city = city.replace("县", "");
                }
                // The city code is looked up from the cleaned name, and the country comes from the
                // location's Nation field.
                fromCity = new City(city, CityCodes.getCityCode(city), location.Nation);
                PreferenceStore.saveCityHistoryEntry(this, "International_City", "City_departure", JsonUtils.toJson(fromCity));
                checkAirportAvailable(fromCity);
                if (fromCity.short_name.contains("/")) {
                    tvFrom.setText(fromCity.short_name.split("/")[0]);
                } else {
                    tvFrom.setText(fromCity.short_name);
                }
            } else {
                requestCityByLocation(location);
            }
        } else {
            ToastUtil.showToast(this, "定位失败，请手动选择出发城市");
            if (loadingDialog != null)
                loadingDialog.stopUpdates();
        }
    }

    private void requestCityByLocation(final Location location) {
        // Sends longitude and latitude as strings to the geocoder URL and uses the
        // addressComponent city and country from the reply.
        HttpRequests.get(ApiUrls.getGeocoderUrl(location.Longitude + "", location.Latitude + "")).tag(locationRequestTag)
                .execute(new JsonCallback<ResultResponse<CityLocationResult>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<CityLocationResult>> response) {
                        CityLocationResult cityLocationResult = response.body().data;
                        // Every level of the reply is null-checked before the city is read; any
                        // gap is handled as a failed location.
                        if (cityLocationResult != null && cityLocationResult.result != null &&
                                cityLocationResult.result.addressComponent != null &&
                                StringUtil.isNotEmpty(cityLocationResult.result.addressComponent.city)) {
                            String city = cityLocationResult.result.addressComponent.city;
                            if (city.contains("市")) {
                                city = city.replace("市", "");
                            }
                            if (city.contains("县")) {
                                city = city.replace("县", "");
                            }
                            // Builds the departure city the same way as onLocationResult, using
                            // the cleaned name, the looked-up code and the reply's country, then
                            // saves it and runs the Suzhou check.
                            fromCity = new City(city, CityCodes.getCityCode(city), cityLocationResult.result.addressComponent.country);
                            PreferenceStore.saveCityHistoryEntry(FlightHomeActivity.this, "International_City", "City_departure", JsonUtils.toJson(fromCity));
                            checkAirportAvailable(fromCity);
                            tvFrom.setText(fromCity.short_name);
                        } else {
                            ToastUtil.showToast(FlightHomeActivity.this, "定位失败，请手动选择出发城市");
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<CityLocationResult>> response) {

                    }
                });
    }

    /**
     * Passes the current departure and return dates in that order so the range calendar can show
     * them preselected; the result comes back with request code 150.
     */
    private void showCalendarPicker() {
        ArrayList<CalendarDate> dates = new ArrayList<>();
        dates.add(departureDate);
        dates.add(returnDate);
        CalendarSelectLauncher.startCalendarSelect(this, 540, 1, dates, 150);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null)
            loadingDialog.stopUpdates();
    }

}
