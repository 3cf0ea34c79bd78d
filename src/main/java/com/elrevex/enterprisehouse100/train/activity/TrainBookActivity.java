/*
 * Collects a departure station, an arrival station, a travel date and a high-speed-only flag, then
 * passes them to the train search screen. On start, both stations are restored from
 * PreferenceStore as JSON. If no departure is saved, the device location is requested, and the
 * located city name (or one reverse-geocoded from coordinates) becomes the departure and is saved
 * back. The date and station pickers are launched for result with request codes 100, 200 and 300,
 * and onActivityResult writes each pick into the fields, the labels and, for stations, the stored
 * preferences. Swap and search both refuse to act until both stations are set.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Location.CityLocationResult;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.JsonUtil.JsonUtils;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.util.AnalyticsUtil;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;

/**
 * State here is shared between the click handler, the picker results and the location callbacks,
 * so any of them may replace fromStation, toStation or calendarDate.
 */
public class TrainBookActivity extends BaseActivity implements View.OnClickListener {
    // 本类控件
    private TitleBar toolbar; // 本类控件--标题- - - - - - - - - -
    private ImageView swapButton; // 本类控件--城市交换按钮
    private TextView fromText; // 本类控件--出发城市
    private TextView toText; // 本类控件--到达城市
    private View fromLayout; // 本类控件--出发城市切换弹窗的按钮
    private View toLayout; // 本类控件--到达城市切换弹窗的按钮
    private View dateLayout; // 本类控件--日期选择弹窗按钮
    private TextView dateText; // 本类控件--日期控件
    private ImageView selectView; // 本类控件--是否只显示高铁动车按钮
    private TextBorderView searchView; // 本类控件--搜索车票按钮
    private ImageView robBookView; // 本类控件--抢火车票按钮
    private ImageView robListView; // 本类控件--抢票列表按钮
    private View tipLayout; // 本类控件--贴士弹窗按钮
    private ImageView enableTipView; // 本类控件--夜间提示
    // 本类变量
    private CalendarDate calendarDate; // 本类变量--日期时间类
    private TrainStation fromStation; // 本类变量--出发城市
    private TrainStation toStation; // 本类变量--目标城市
    /**
     * Mapped at search time to the "isHigh" extra: 0 when only high-speed trains are wanted, -1
     * otherwise.
     */
    private boolean isHighSpeed = false; // 本类变量--是否只显示高铁动车，false显示所有车次，true只显示高铁动车
    // 网络请求
    public final String locationCityTag = getClass().getSimpleName() + "_get_location_city";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_book);
        // initViews must run before loadData, because loadData writes into the text and image
        // views that initViews looks up.
        initViews();
        loadData();
    }

    private void loadData() {
        // A fresh CalendarDate on every create, so unlike the stations the chosen date is not
        // restored from preferences.
        calendarDate = new CalendarDate();
        dateText.setText(calendarDate.month_day + " " + DateTimeUtil.getRelativeDayLabel(calendarDate));
        // 获取保存的出发城市，如果空表示需要进行定位，开始定位
        String cityFrom = PreferenceStore.getString(this, "Train_City", "City_departure");
        // A null result here means no usable saved departure, which is what triggers the location
        // request below.
        fromStation = JsonUtils.fromJson(cityFrom, TrainStation.class);
        if (fromStation !=null) {
            fromText.setText(fromStation.name);
        }else{
            // Location is requested only when no departure was restored; the result arrives in
            // onLocationResult. The same 500 appears as the request code handled at the end of
            // onActivityResult.
            permissionHelper.requestLocationWithCache(500, true);
        }
        // 获取默认到达城市
        String cityTo = PreferenceStore.getString(this, "Train_City", "City_Arrive");
        // The arrival has no fallback: it stays null until the user picks one, and that blocks
        // swap and search.
        toStation = JsonUtils.fromJson(cityTo, TrainStation.class);
        if (toStation !=null){
            toText.setText(toStation.name);
        }
        // The night tip is made visible only when TrainBase.checkNightTime is true; clicking it
        // hides it again for this screen.
        if (TrainBase.checkNightTime()) {
            enableTipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // While the departure is still unset, coming back to this screen stops any running updates
        // and asks for location again.
        if (fromStation==null) {
            permissionHelper.stopUpdates();
            permissionHelper.requestLocation(500);
        }
    }

    private void initViews() {
        // 界面控件
        toolbar = new TitleBar(this);
        // The same listener serves both toolbar icons: the left one finishes and the right one
        // opens the order list, dispatched in onClick by the toolbar view ids.
        toolbar.setup("预订火车票", R.mipmap.icon_back, this, R.mipmap.train_book_icon_history, this);
        swapButton = (ImageView) findViewById(R.id.train_book_iv_swap);
        fromLayout = findViewById(R.id.train_book_ll_from);
        toLayout = findViewById(R.id.train_book_ll_togo);
        dateLayout = findViewById(R.id.train_book_rl_date);
        fromText = (TextView) findViewById(R.id.train_book_tv_from);
        toText = (TextView) findViewById(R.id.train_book_tv_togo);
        dateText = (TextView) findViewById(R.id.train_book_tv_date);
        selectView = (ImageView) findViewById(R.id.train_book_iv_select);
        searchView = (TextBorderView) findViewById(R.id.train_book_tbv_search);
        robBookView = (ImageView) findViewById(R.id.train_book_iv_rob_book);
        robListView = (ImageView) findViewById(R.id.train_book_iv_rob_list);
        tipLayout = findViewById(R.id.train_book_ll_tip);
        enableTipView = (ImageView) findViewById(R.id.train_book_iv_enable_tip);
        // Every clickable view shares this activity's onClick, which tells them apart by view id.
        tipLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        swapButton.setOnClickListener(this);
        selectView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        fromLayout.setOnClickListener(this);
        toLayout.setOnClickListener(this);
        enableTipView.setOnClickListener(this);
        robBookView.setOnClickListener(this);
        robListView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.train_book_iv_select: // 是否只显示高铁动车
                // Each click flips the flag and swaps the icon to match, so the icon always
                // reflects the current value.
                isHighSpeed = !isHighSpeed;
                if (isHighSpeed) {
                    selectView.setImageResource(R.mipmap.train_book_icon_open);
                } else {
                    selectView.setImageResource(R.mipmap.train_book_icon_close);
                }
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right: // 点击进入历史订单
                startActivity(new Intent(this, TrainOrderListActivity.class));
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.train_book_ll_tip: // 提示条
                startActivity(new Intent(this, TrainTipActivity.class));
                break;
            case R.id.train_book_iv_enable_tip: // 点击关闭提示
                enableTipView.setVisibility(View.GONE);
                break;
            case R.id.train_book_rl_date: // 点击选择日期
                // The current date is passed in so the calendar can start from it; the pick
                // returns under request code 100.
                CalendarSelectLauncher.startCalendarSelect(this, 30, calendarDate, 100);
                break;
            case R.id.train_book_iv_swap: // 点击交换城市
                if (fromStation == null) {
                    ToastUtil.showToast(this, "请选择出发城市");
                } else if (toStation == null) {
                    ToastUtil.showToast(this, "请选择到达城市");
                } else {
                    // Swaps through a temporary reference and relabels both sides. Preferences are
                    // not rewritten here, so a later create restores the stations in their
                    // pre-swap order.
                    TrainStation KEntity = fromStation;
                    fromStation = toStation;
                    toStation = KEntity;
                    fromText.setText(fromStation.name);
                    toText.setText(toStation.name);
                }
                break;
            case R.id.train_book_tbv_search: // 点击搜索车次
                if (fromStation == null) {
                    ToastUtil.showToast(this, "请选择出发城市");
                } else if (toStation == null) {
                    ToastUtil.showToast(this, "请选择到达城市");
                } else {
                    // Builds the analytics description as "出发站 = A, 到达站 = B, 出发日期 = <yyyy_MM_dd>"
                    // from the current stations and date.
                    StringBuffer keyValues = new StringBuffer();
                    keyValues.append("出发站 = " + fromStation.name);
                    keyValues.append(", 到达站 = " + toStation.name);
                    keyValues.append(", 出发日期 = " + calendarDate.yyyy_MM_dd);
                    AnalyticsUtil.onEvent(context, keyValues.toString(), "TrainBookActivity_book");
                    Intent intent = new Intent(this, TrainServiceActivity.class);
                    intent.putExtra("CalendarDate", calendarDate);
                    // Starts at 0 for high-speed only and becomes -1 when all trains are wanted.
                    int isHigh = 0;
                    if (!isHighSpeed) {
                        isHigh = -1;
                    }
                    intent.putExtra("isHigh", isHigh);
                    intent.putExtra("from", fromStation);
                    intent.putExtra("togo", toStation);
                    startActivity(intent);
                }
                break;
            case R.id.train_book_ll_from: // 点击选择出发站
                // The departure picker receives the current arrival as "togo", so it knows the
                // other end of the trip; the result comes back under request code 200.
                Intent fromIntent = new Intent(this, TrainStationSearchActivity.class);
                fromIntent.putExtra("isTrain", true);
                fromIntent.putExtra("togo", toStation);
                startActivityForResult(fromIntent, 200);
                break;
            case R.id.train_book_ll_togo: // 点击选择到达站
                // The mirror case: the arrival picker gets the current departure as "from" and
                // returns under request code 300.
                Intent toIntent = new Intent(this, TrainStationSearchActivity.class);
                toIntent.putExtra("isTrain", true);
                toIntent.putExtra("from", fromStation);
                startActivityForResult(toIntent, 300);
                break;

            case R.id.train_book_iv_rob_book: // 抢火车票
                AnalyticsUtil.trackEvent(context, "TrainBookActivity_rob_book");
                Intent toBookIntent = new Intent(this, TrainRobBookActivity.class);
                toBookIntent.putExtra("title", "抢火车票");
                startActivity(toBookIntent);
                break;
            case R.id.train_book_iv_rob_list: // 抢票列表
                AnalyticsUtil.trackEvent(context, "TrainBookActivity_rob_list");
                startActivity(new Intent(this, TrainRobListActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The calendar returns a list under "CalendarDate"; only its first element is used as the
        // travel date.
        if (requestCode == 100 && resultCode == RESULT_OK) {// 选择日期
            ArrayList<CalendarDate> dates = (ArrayList<CalendarDate>) data.getExtras().get("CalendarDate");
            calendarDate = dates.get(0);
            dateText.setText(calendarDate.month_day + " " + DateTimeUtil.getRelativeDayLabel(calendarDate));
        } else if (requestCode == 200 && resultCode == RESULT_OK) {// 选择出发站
            // A manual departure is saved as JSON and location updates are stopped, so a late
            // location fix does not overwrite the user's choice.
            fromStation = (TrainStation) data.getExtras().get("TrainStation");
            PreferenceStore.putString(this, "Train_City", "City_departure", JsonUtils.toJson(fromStation));
            fromText.setText(fromStation.name);
            permissionHelper.stopUpdates();
        } else if (requestCode == 300 && resultCode == RESULT_OK) { // 选择到达站
            toStation = (TrainStation) data.getExtras().get("TrainStation");
            PreferenceStore.putString(this, "Train_City", "City_Arrive", JsonUtils.toJson(toStation));
            toText.setText(toStation.name);
        } else if (requestCode == 500 && resultCode == RESULT_OK){
            permissionHelper.requestLocationWithCache(500, true);
        }
    }

    @Override
    public void onLocationResult(Location location, int status) {
        // Status 0 is the success path; any other status shows a failure toast and stops updates.
        if (status == 0) {
            String city = location.City;
            if (StringUtil.isNotEmpty(city)) {
                // String.replace removes every "市" and every "县", so "苏州市" becomes "苏州" before the
                // code lookup by that stripped name.
                if (city.contains("市")) {
                    city = city.replace("市", "");
                }
                if (city.contains("县")) {
                    city = city.replace("县", "");
                }
                // The station code comes from CityCodes using the normalised name, and the new
                // departure is saved the same way as a manual pick.
                fromStation = new TrainStation(city, CityCodes.getCode(city));
                PreferenceStore.putString(this, "Train_City", "City_departure", JsonUtils.toJson(fromStation));
                fromText.setText(fromStation.name);
            } else {
                // When the location has no city name, the city is looked up from its coordinates
                // instead.
                requestCityByLocation(location);
            }
        } else {
            ToastUtil.showToast(this, "定位失败，请手动选择出发站");
            if (permissionHelper!=null) {
                permissionHelper.stopUpdates();
            }
        }
    }

    private void requestCityByLocation(Location location) {
        // Longitude then latitude, each turned into a string by concatenation with "".
        String url = ApiUrls.getGeocoderUrl(location.Longitude + "", location.Latitude + "");
        HttpRequests
                .get(url)
                .tag(locationCityTag)
                .execute(new JsonCallback<ResultResponse<CityLocationResult>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<CityLocationResult>> httpResponse) {
                        CityLocationResult result = httpResponse.body().data;
                        // Each nested level is null-checked before the city is read; a gap at any
                        // level ends in the failure toast.
                        if (result != null && result.result != null && result.result.addressComponent != null && StringUtil.isNotEmpty(result.result.addressComponent.city)) {
                            String city = result.result.addressComponent.city;
                            if (city.contains("市")) {
                                city = city.replace("市", "");
                            }
                            if (city.contains("县")) {
                                city = city.replace("县", "");
                            }
                            // Same normalisation and saving as onLocationResult;
                            // TrainBookActivity.this is used because this code runs inside the
                            // anonymous callback.
                            fromStation = new TrainStation(city, CityCodes.getCode(city));
                            PreferenceStore.putString(TrainBookActivity.this, "Train_City", "City_departure", JsonUtils.toJson(fromStation));
                            fromText.setText(fromStation.name);
                        } else {
                            ToastUtil.showToast(TrainBookActivity.this, "定位失败，请手动选择出发站");
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<CityLocationResult>> httpResponse) {
                    }
                });
    }
}
