/*
 * Hotel booking entry screen that collects a destination city, a check-in and checkout date pair
 * and price/star filters, then hands them to the hotel list, keyword search or group-buy web
 * screens. Dates come from the launching intent when it carries extras (the approval path) or from
 * dates saved in preferences. The city comes either from those extras or from a device location
 * lookup, turned into a city name by a geocoder request; a second reverse-geocode request may then
 * replace the city label with a nearby landmark title. Sub-screens report back through
 * onActivityResult, which updates the shared date, city and filter fields that every later launch
 * reads.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Location.CityLocationResult;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.car.bean.tencentdata.TencentAddressDateResult;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.flight.city.activity.CityListActivity;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.hotel.wight.GuideDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.JsonUtil.JsonUtils;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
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
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.calendar.CalendarConfig;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class HotelBookActivity
        extends BaseActivity
        implements View.OnClickListener, LocationRequester.LocationCallback
{
    public final static String TAG = HotelBookActivity.class.getSimpleName();
    private View cityView, localView, startTimeView, endTimeView, screenView;
    private TextView cityText, startTimeText, endTimeText, stayNightsText, keyText;
    private TextView screenText;
    private TextBorderView searchView;
    private CalendarDate startDate, endDate;
    private RelativeLayout keyLayout;
    private City city;
    private Toolbar toolbar;
    /**
     * Filter selection token, "-1" until a filter or list screen returns one; it is passed back
     * unchanged to every screen launched from here.
     */
    private String curScreen = "-1";
    /**
     * updateScreenText treats the pair 0 and 1000 as no price limit, and a maximum of 1000 as an
     * open upper bound.
     */
    private float minPrice = 0, maxPrice = 1000;     //用于酒店筛选界面
    /**
     * -1 means the screen was not opened from an approval flow; only other values are forwarded to
     * the search and list screens.
     */
    private int approveFlowOrderId = -1;

    /**
     * Created only when no city is known at start or on a tap of the locate row, so onRestart and
     * onDestroy must null-check it.
     */
    private LocationRequester permissionHelper2;
    private CityLocationResult locationResult;
    /**
     * Zero until a location result arrives, and set back to zero whenever a city is picked from
     * the list.
     */
    private double latitude, longitude;
    /**
     * Located city name with a trailing 市 or 县 removed; the search button forwards coordinates
     * only when the chosen city's short_name equals it.
     */
    private String cityName;
    public final String cityInfoTag = getClass().getSimpleName() + "_get_city_info";
    public final String addressInfoTag = getClass().getSimpleName() + "_get_address_info";
    /**
     * Star-level flags from the filter screens, null until one returns; buildStarText reads
     * indices 0 to 4.
     */
    private boolean[] checkedLists;
    private ImageView tuanfangImage;
    private ImageView rightIcon;
    private ImageView guangjiaohuiImage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Status and navigation bar colouring uses Window methods added in Lollipop, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.button_normal_black));
            window.setNavigationBarColor(getResources().getColor(R.color.button_normal_black));
        }
        setContentView(R.layout.activity_hotel_book);
        // initDates must run before initDefaults, which reads the dates and city, and initViews
        // must run before it too, since initDefaults writes into the text views.
        initDates();
        initViews();
        initDefaults();
        showGuideDialog();
    }

    private void showGuideDialog()
    {
        // The guide dialog appears only when DateTimeUtil reports the current time inside the
        // range passed as 0:00 to 6:00.
        if (DateTimeUtil.isInTimeRange(0, 0, 6, 0))
        {
            new GuideDialog(this).show();
        }
    }

    /**
     * desc   : 初始化日期
     */
    private void initDates()
    {
        // Any extras at all select the approval path, which expects start_calendar, end_calendar
        // and city to be present.
        if (getIntent().getExtras() != null)
        {
            startDate = (CalendarDate) getIntent().getExtras().get("start_calendar");
            endDate = (CalendarDate) getIntent().getExtras().get("end_calendar");
            city = (City) getIntent().getExtras().get("city");
            // A short_name such as "A,B" is split so short_name becomes "A" and region "B";
            // initDefaults then shows the region rather than the short name.
            if (city.short_name.contains(","))
            {
                String[] split = city.short_name.split(",");
                city.region = split[1];
                city.short_name = split[0];
            }
            // Without the key the id stays -1, so nothing is forwarded as an approval order.
            approveFlowOrderId = getIntent().getExtras().getInt("approve_flow_order_id", -1);
            ToastUtil.showLongToast(context, "请注意，从审批入口进入不能选择目的地和入住离店时间！");
        }
        else
        {
            // Restores the dates saved as JSON after the last calendar pick in onActivityResult.
            startDate = JsonUtils.fromJson(PreferenceStore.getHotelStartDate(this), CalendarDate.class);
            endDate = JsonUtils.fromJson(PreferenceStore.getHotelEndDate(this), CalendarDate.class);
            // A compare result of 2 is taken here as the saved start lying before today, so a
            // stale stored stay restarts today.
            if (startDate == null || CalendarDate.compare(startDate, new CalendarDate()) == 2)
            {
                startDate = new CalendarDate();
            }
            // A result of 1 is taken as start after end; in that case, or with no stored end,
            // checkout becomes the day after check-in.
            if (endDate == null || CalendarDate.compare(startDate, endDate) == 1)
            {
                endDate = new CalendarDate(startDate.getYear(), startDate.getMonth(), startDate.getDay() + 1);
            }
        }
    }

    /**
     * desc   : 初始化控件
     */
    private void initViews()
    {
        cityText = (TextView) findViewById(R.id.hotel_book_tv_city);
        ImageView leftIcon = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        rightIcon = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_right);
        tuanfangImage = (ImageView) findViewById(R.id.tuanfang_img);
        guangjiaohuiImage = (ImageView) findViewById(R.id.img_guangjiaohui);
        cityView = findViewById(R.id.hotel_book_rl_city);
        localView = findViewById(R.id.hotel_book_rl_local);
        startTimeView = findViewById(R.id.hotel_book_rl_start_time);
        endTimeView = findViewById(R.id.hotel_book_rl_end_time);
        startTimeText = (TextView) findViewById(R.id.hotel_book_tv_start_time);
        stayNightsText = (TextView) findViewById(R.id.hotel_book_tv_stay_time);
        endTimeText = (TextView) findViewById(R.id.hotel_book_tv_end_time);
        keyText = (TextView) findViewById(R.id.hotel_book_et_key);
        keyLayout =  (RelativeLayout) findViewById(R.id.hotel_book_rl_key);
        screenView = findViewById(R.id.hotel_book_rl_screen);
        screenText = (TextView) findViewById(R.id.hotel_book_tv_screen);
        searchView = (TextBorderView) findViewById(R.id.hotel_book_tbv_search);
        setSupportActionBar(toolbar);
        // Every clickable view routes to onClick, which dispatches on the view id.
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        tuanfangImage.setOnClickListener(this);
        guangjiaohuiImage.setOnClickListener(this);
        cityView.setOnClickListener(this);
        localView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        screenView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        keyLayout.setOnClickListener(this);
    }

    /**
     * desc   : 初始化默认日期与城市
     */
    private void initDefaults()
    {
        // Both can be null only on the approval path when the extras lacked dates; the defaults
        // are then today and tomorrow.
        if (startDate == null && endDate == null)
        {
            startDate = new CalendarDate();
            endDate = new CalendarDate();
            endDate.setDay(endDate.getDay() + 1);
            startTimeText.setText(startDate.month_day);
            endTimeText.setText(endDate.month_day);
        }
        else
        {
            startTimeText.setText(startDate.month_day);
            endTimeText.setText(endDate.month_day);
        }
        // With no city from the intent a location request starts; its result arrives in
        // onLocationResult, which fills city and the label.
        if (city == null)
        {
            permissionHelper2 = new LocationRequester(this, this);
            permissionHelper2.setRequestLevel(4);
            permissionHelper2.requestLocationWithCache(500, true);
        }
        else
        {
            // Region wins over short_name for display, matching the split done in initDates.
            if (StringUtil.isNotEmpty(city.region))
            {
                cityText.setText(city.region);
            }
            else
            {
                cityText.setText(city.short_name);
            }
        }
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Restarts location only while a lookup was begun and no city has been set, stopping
        // earlier updates first so two runs do not overlap.
        if (permissionHelper2 != null && city == null)
        {
            permissionHelper2.stopUpdates();
            permissionHelper2.requestLocation(500);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (permissionHelper2 != null)
        {
            permissionHelper2.stopUpdates();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:   // 返回
                finish();
                break;
            case R.id.tuanfang_img:
                // The group-buy page URL is CUSTOMER_REQUEST with the signed-in user's cell value
                // appended.
                String value = UserInfo.getUserInfo(context).cell;
                Intent intent = new Intent(this, MyWebActivity.class);
                intent.putExtra("url", ApiUrls.CUSTOMER_REQUEST + value);
                intent.putExtra("hasTitle", true);
                intent.putExtra("title", "酒店团购");
                startActivity(intent);
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right: // 订单列表
                startActivity(new Intent(this, HotelOrderListActivity.class));
                break;
            case R.id.hotel_book_rl_city:// 选择城市
                intent = new Intent(this, CityListActivity.class);
                intent.putExtra("City", city);
                intent.putExtra("type", 2);
                // The chosen City comes back to onActivityResult under the "City" key with request
                // code 100.
                startActivityForResult(intent, 100);
                break;
            case R.id.hotel_book_rl_local: // 定位
                // The helper may not exist yet if the screen started with a city, so it is created
                // here with the same level as in initDefaults.
                if (permissionHelper2 == null)
                {
                    permissionHelper2 = new LocationRequester(this, this);
                    permissionHelper2.setRequestLevel(4);
                }
                permissionHelper2.requestLocationWithCache(500, true);
                break;
            case R.id.hotel_book_rl_start_time:// 入住时间
                // Both date rows open the same range calendar, which returns check-in and checkout
                // together.
                showCalendar();
                break;
            case R.id.hotel_book_rl_end_time:// 离店时间
                showCalendar();
                break;
            case R.id.hotel_book_rl_screen: // 价格/星级
                intent = new Intent(this, HotelScreenNewActivity.class);
                intent.putExtra("min", minPrice);
                intent.putExtra("max", maxPrice);
                // Star flags are sent only once a filter or list result has set them.
                if (checkedLists != null)
                {
                    intent.putExtra("isCheckedLists", checkedLists);
                }
                intent.putExtra("cur_screen", curScreen);
                startActivityForResult(intent, 400);
                break;
            case R.id.hotel_book_rl_key:
                // The keyword row checks city and dates like the search button but not their
                // order, logs an analytics event describing the query, and always forwards the
                // current coordinates, zero when none are known.
                if (city == null)
                {
                    ToastUtil.showToast(context, "请选择目的地");
                    return;
                }
                if (startDate == null)
                {
                    ToastUtil.showToast(context, "请选择入住时间");
                    return;
                }
                if (endDate == null)
                {
                    ToastUtil.showToast(context, "请选择离店时间");
                    return;
                }
                StringBuffer sb = new StringBuffer();
                sb.append("城市 = " + city.short_name);
                sb.append("，入住日期 = " + startDate.yyyy_MM_dd);
                sb.append("，离店日期 = " + endDate.yyyy_MM_dd);
                // The filter label is added to the analytics text only when one is shown.
                if (StringUtil.isNotEmpty(screenText.getText().toString()))
                {
                    sb.append(", 价格/星级 = " + screenText.getText().toString());
                }
                AnalyticsUtil.onEvent(context, sb.toString(), "HotelBookActivity_book");
                intent = new Intent(this, HotelSearchActivity.class);
                intent.putExtra("start_calendar", startDate);
                intent.putExtra("end_calendar", endDate);
                intent.putExtra("city", city);
                intent.putExtra("latitude", latitude);
                intent.putExtra("longitude", longitude);
                intent.putExtra("min", minPrice);
                intent.putExtra("max", maxPrice);
                if (checkedLists != null)
                {
                    intent.putExtra("isCheckedLists", checkedLists);
                }
                intent.putExtra("cur_screen", curScreen);
                if (approveFlowOrderId != -1)
                {
                    intent.putExtra("approve_flow_order_id", approveFlowOrderId);
                }
                startActivity(intent);
                break;
            case R.id.hotel_book_tbv_search: // 搜索
                if (city == null)
                {
                    ToastUtil.showToast(context, "请选择目的地");
                    return;
                }
                if (startDate == null)
                {
                    ToastUtil.showToast(context, "请选择入住时间");
                    return;
                }
                if (endDate == null)
                {
                    ToastUtil.showToast(context, "请选择离店时间");
                    return;
                }
                // Rejects a stay whose checkout the compare result marks as earlier than check-in.
                if (CalendarDate.compare(endDate, startDate) == 2)
                {
                    ToastUtil.showToast(context, "入住时间必须小于等于离店时间");
                    return;
                }

                // Opened for result 300 so the list screen can send back changed dates and
                // filters.
                intent = new Intent(this, HotelServiceActivity.class);
                intent.putExtra("start_calendar", startDate);
                intent.putExtra("end_calendar", endDate);
                intent.putExtra("city", city);
                intent.putExtra("min", minPrice);
                intent.putExtra("max", maxPrice);
                if (approveFlowOrderId != -1)
                {
                    intent.putExtra("approve_flow_order_id", approveFlowOrderId);
                }
                if (checkedLists != null)
                {
                    intent.putExtra("isCheckedLists", checkedLists);
                }
                // Coordinates are sent only while the chosen city's short_name still equals the
                // located name; picking another city from the list also zeroes them.
                if (city != null && city.short_name.equals(cityName))
                {
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                }
                intent.putExtra("cur_screen", curScreen);
                startActivityForResult(intent, 300);
                break;
            case R.id.img_guangjiaohui:
                // Fixed-destination shortcut: skips all validation, sends a new City with only
                // short_name set here, flags the launch with isFromGuangjiaohui and does not wait
                // for a result.
                intent = new Intent(this, HotelServiceActivity.class);
                intent.putExtra("start_calendar", startDate);
                intent.putExtra("end_calendar", endDate);
                City guangzhou = new City();
                guangzhou.short_name = "广州市";
                intent.putExtra("city", guangzhou);
                intent.putExtra("min", minPrice);
                intent.putExtra("max", maxPrice);
                intent.putExtra("isFromGuangjiaohui", true);
                if (approveFlowOrderId != -1)
                {
                    intent.putExtra("approve_flow_order_id", approveFlowOrderId);
                }
                if (checkedLists != null)
                {
                    intent.putExtra("isCheckedLists", checkedLists);
                }
                intent.putExtra("cur_screen", curScreen);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * desc : 日历选择
     */
    private void showCalendar()
    {
        // The calendar opens with the current start and end as its initial selection and reports
        // back with request code 200.
        ArrayList<CalendarDate> dates = new ArrayList<CalendarDate>();
        dates.add(startDate);    // 初始（起始选择）时间
        dates.add(endDate);      // 初始（结束选择）时间
        CalendarSelectLauncher.startCalendarSelect(this, 360, 1, dates, CalendarConfig.defaultConfig(), 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes: 100 city list, 200 calendar, 300 hotel list, 400 filter, 500 location
        // retry.
        if (requestCode == 100 && resultCode == RESULT_OK)
        {
            // city_name, when present, overwrites short_name; the label then prefers region, then
            // district_name, then short_name.
            city = (City) data.getExtras().get("City");
            if (StringUtil.isNotEmpty(city.city_name))
            {
                city.short_name = city.city_name;
            }
            String cityText = city.short_name;
            if (StringUtil.isNotEmpty(city.district_name))
            {
                cityText = city.district_name;
            }
            if (StringUtil.isNotEmpty(city.region))
            {
                cityText = city.region;
            }
            this.cityText.setText(cityText);
            // Clears located coordinates so they are not sent with a city chosen by hand.
            latitude = longitude = 0;
        }
        else if (requestCode == 200 && resultCode == RESULT_OK)
        {
            // The first and last entries of the returned list are taken as check-in and checkout;
            // any entries between them are ignored.
            ArrayList<CalendarDate> calendarDates = (ArrayList<CalendarDate>) data.getExtras().get("CalendarDate");
            startDate = calendarDates.get(0);
            endDate = calendarDates.get(calendarDates.size() - 1);
            refreshDates();
            // Persisted so initDates can restore the same stay the next time the screen opens
            // without extras.
            PreferenceStore.saveHotelStartDate(this, JsonUtils.toJson(startDate));
            PreferenceStore.saveHotelEndDate(this, JsonUtils.toJson(endDate));
        }
        else if (requestCode == 300 && resultCode == RESULT_OK)
        {
            // The list screen returns its possibly changed dates and filters; the star label is
            // rebuilt from the flags because no star name comes back here.
            startDate = (CalendarDate) data.getSerializableExtra("start_calendar");
            endDate = (CalendarDate) data.getSerializableExtra("end_calendar");
            refreshDates();
            curScreen = data.getStringExtra("cur_screen");
            checkedLists = data.getBooleanArrayExtra("isCheckedLists");
            minPrice = data.getFloatExtra("min", 0);
            maxPrice = data.getFloatExtra("max", 1000);
            // Without flags the filter label keeps its previous text.
            if (checkedLists != null)
            {
                updateScreenText(buildStarText().toString());
            }
        }
        else if (requestCode == 400 && resultCode == RESULT_OK) //筛选价格
        {
            String starName = data.getStringExtra("starName");
            minPrice = data.getFloatExtra("min", 0);
            maxPrice = data.getFloatExtra("max", 1000);
            curScreen = data.getStringExtra("cur_screen");
            // The filter screen returns its flags under the key isCheckedList, whereas the list
            // screen result uses isCheckedLists.
            checkedLists = data.getBooleanArrayExtra("isCheckedList");
            updateScreenText(starName);
        }
        else if (requestCode == 500 && resultCode == RESULT_OK)
        {
            // Repeats the cached location request when result code 500 comes back OK.
            permissionHelper2.requestLocationWithCache(500, true);
        }
    }

    /**
     * Appends the label of each set flag with a trailing slash, e.g. flags
     * false,true,false,true,false give "经济型/高档型/"; the array needs at least five entries.
     */
    private StringBuilder buildStarText()
    {
        StringBuilder sb = new StringBuilder();
        if (checkedLists[0])
            sb.append("不限/");
        if (checkedLists[1])
            sb.append("经济型/");
        if (checkedLists[2])
            sb.append("舒适型/");
        if (checkedLists[3])
            sb.append("高档型/");
        if (checkedLists[4])
            sb.append("豪华型/");
        return sb;
    }

    private void updateScreenText(String starName)
    {
        // Bounds are compared after truncation to int, so min 0 and max 1000 show "不限/" followed
        // by the star text.
        if ((int) maxPrice == 1000 && (int) minPrice == 0)
        {
            screenText.setText("不限/" + starName);
        }
        else
        {
            // Otherwise min 200 and max 500 show "￥200~500/..." while min 200 and max 1000 show
            // "￥200~不限/...".
            screenText.setText("￥" + ((int) minPrice) + "~" + (maxPrice == 1000.0f ? "不限" : ((int) maxPrice)) + "/" + starName);
        }
    }

    /**
     * desc   : 刷新日期并更新间隔天数之和
     */
    private void refreshDates()
    {
        if (startDate != null && endDate != null)
        {
            int compare = CalendarDate.compare(startDate, endDate);
            // Result 1 or 0 means checkout is not after check-in, e.g. both on the 5th; checkout
            // is then moved to the day after check-in, the 6th.
            if (compare == 1 || compare == 0)
            {
                endDate = new CalendarDate(startDate.getYear(), startDate.getMonth(), startDate.getDay());
                endDate.setDay(startDate.getDay() + 1);
            }

            startTimeText.setText(startDate.month_day);
            endTimeText.setText(endDate.month_day);
        }
        // Runs even when a date is null, in which case it leaves the night count untouched.
        updateStayNights();
    }

    /**
     * desc   : 更新间隔天数
     */
    private void updateStayNights()
    {
        if (startDate != null && endDate != null)
        {
            try
            {

                // Parses both year_month_day strings with the Chinese pattern and divides the
                // millisecond difference by one day, e.g. 172800000 ms gives "2晚".
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                long time1 = simpleDateFormat.parse(startDate.year_month_day).getTime();
                long time2 = simpleDateFormat.parse(endDate.year_month_day).getTime();
                long days = (time2 - time1) / 1000 / 60 / 60 / 24;
                stayNightsText.setText(days + "晚");
            }
            catch (ParseException e)
            {
                // A string that does not match the pattern leaves the previous night count on
                // screen.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationResult(Location location, int locationType)
    {
        // Any non-zero type is handled as a failure and only shows a toast.
        if (locationType == 0)
        { //定位成功
            cityName = location.City;
            if (StringUtil.isNotEmpty(cityName))
            {
                // A trailing 市 or 县 is dropped, e.g. "广州市" becomes "广州", before the city code
                // lookup.
                if (cityName.trim().endsWith("市") || cityName.trim().endsWith("县"))
                {
                    cityName = cityName.substring(0, cityName.trim().length() - 1);
                }
                city = new City(cityName, CityCodes.getCode(cityName));
                // Stored as JSON through PreferenceStore under the Hotol_City and City_Arrive
                // keys.
                PreferenceStore.putPreferenceValue(this, "Hotol_City", "City_Arrive", JsonUtils.toJson(city));
            }
            else
            {
                // With no city name in the location result, an HTTP geocoder lookup supplies it
                // asynchronously.
                locateCity(location);
            }
            // locateCity's callback reverse-geocodes from these fields rather than from its
            // argument.
            latitude = location.Latitude;
            longitude = location.Longitude;
            // Reverse geocoding runs whether or not the city is known yet; its null check covers
            // the unknown case.
            reverseGeocode(new LatLng(latitude, longitude));
        }
        else
        {
            ToastUtil.showToast(this, "定位失败，请手动选择出发城市");
        }
    }

    /**
     * 通过经纬度获取当前城市信息
     */
    private void locateCity(Location location)
    {
        // Builds the geocoder URL with longitude before latitude, the reverse of the order
        // reverseGeocode sends.
        GetRequest request = HttpRequests.get(ApiUrls.getGeocoderUrl(location.Longitude + "", location.Latitude + ""));
        request.tag(cityInfoTag).execute(new JsonCallback<ResultResponse<CityLocationResult>>(this)
        {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CityLocationResult>> response)
            {
                locationResult = response.body().data;
                // Any missing level or an empty city name shows "定位失败" as the label and leaves
                // city unchanged.
                if (locationResult == null || locationResult.result == null || locationResult.result.addressComponent == null || !StringUtil.isNotEmpty(locationResult.result.addressComponent.city))
                {
                    cityText.setText("定位失败");
                    return;
                }
                cityName = locationResult.result.addressComponent.city;
                if (cityName.trim().endsWith("市") || cityName.trim().endsWith("县"))
                {
                    cityName = cityName.substring(0, cityName.trim().length() - 1);
                }
                city = new City(cityName, CityCodes.getCode(cityName));
                PreferenceStore.putPreferenceValue(HotelBookActivity.this, "Hotol_City", "City_Arrive", JsonUtils.toJson(city));
                // With city now set, this second reverse geocode can fall back to the city name
                // when no landmark title returns.
                reverseGeocode(new LatLng(latitude, longitude));
            }

            @Override
            public void onError(HttpResponse<ResultResponse<CityLocationResult>> response)
            {
                cityText.setText("定位失败");
            }
        });
    }

    /**
     * 通过经纬度获取当前区县信息
     */
    private void reverseGeocode(LatLng location)
    {
        // Coordinates go as one "latitude,longitude" value in the query.
        GetRequest request = HttpRequests.get(ApiUrls.getQqGeocoderUrl(location.latitude + "," + location.longitude));
        request.tag(addressInfoTag).execute(new JsonCallback<TencentAddressDateResult>(this)
        {
            @Override
            public void onSuccess(HttpResponse<TencentAddressDateResult> response)
            {
                TencentAddressDateResult geocoderResult = response.body();
                // An incomplete response leaves the current label unchanged, as does an untitled landmark
                // that comes before the city is known: locateCity's own call sets the label once it is.
                if (geocoderResult == null || geocoderResult.result == null || geocoderResult.result.address_reference == null || geocoderResult.result.address_reference.landmark_l2 == null
                        || city == null && StringUtil.isEmpty(geocoderResult.result.address_reference.landmark_l2.title))
                {
                    return;
                }
                // Shows the nearby landmark title when there is one, otherwise the city name.
                cityText.setText(StringUtil.isEmpty(geocoderResult.result.address_reference.landmark_l2.title) ? city.short_name : geocoderResult.result.address_reference.landmark_l2.title);
            }

            @Override
            public void onError(HttpResponse<TencentAddressDateResult> response)
            {
                // A network error shows the failure label even if a city was found earlier.
                cityText.setText("定位失败");
            }
        });
    }
}
