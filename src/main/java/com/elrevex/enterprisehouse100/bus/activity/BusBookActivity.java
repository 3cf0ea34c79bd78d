/*
 * Lets the user choose a departure city, a destination city and a travel date, then opens the bus
 * service screen with those choices. On creation it shows today's date and the fare tips, then
 * fetches the bus city list. Once that list arrives non-empty, it asks for the device location. It
 * matches the located city name against the list to preset the departure city, or first looks the
 * name up from coordinates when the location carries none. Picker screens report back through
 * onActivityResult under request codes 100 (date), 200 (departure), 300 (destination) and 500.
 */
package com.elrevex.enterprisehouse100.bus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Location.CityLocationResult;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.bus.bean.BusCity;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.util.AnalyticsUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BusBookActivity extends BaseActivity {
    private TitleBar titleBar;
    private View fromLayout;
    private View togoLayout;
    private View dateLayout;
    private TextView fromTextView;
    private TextView togoTextView;
    private TextView dateTextView;
    private TextBorderView searchView;

    /**
     * Null until the user picks it or a location match sets it; both the destination picker and
     * the search refuse to continue while it is null.
     */
    private BusCity fromCity;
    private BusCity togoCity;
    /**
     * Starts as a default CalendarDate and is replaced by the first entry of the calendar picker's
     * result list.
     */
    private CalendarDate selectedDate;

    /**
     * Tags the city list request so a manual departure choice can cancel it; the value is the
     * class simple name plus a suffix, e.g. BusBookActivity_get_bus_city.
     */
    private final String busCityTag = getClass().getSimpleName() + "_get_bus_city";
    /**
     * Filled by loadBusCities and then only read by selectCityByName; while it is empty no
     * location match can succeed.
     */
    private List<BusCity> busCities = new ArrayList<>();
    /**
     * Tags the reverse lookup request so it is cancelled together with busCityTag.
     */
    public final String cityInfoTag = getClass().getSimpleName() + "_get_city_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_book);
        // initViews must run before initDate, because initDate writes to dateTextView;
        // loadBusCities comes last since its callback starts the location request.
        initViews();
        initDate();
        initTip();
        loadBusCities();
    }

    private void initDate() {
        selectedDate = new CalendarDate();
        // The label joins month_day and the relative day label from DateTimeUtil, separated by a
        // space.
        dateTextView.setText(selectedDate.month_day + " " + DateTimeUtil.getRelativeDayLabel(selectedDate));
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        // This activity is passed as the listener for both title bar icons, so their taps arrive
        // in onClick under the toolbar ids.
        titleBar.setup("预订汽车票", R.mipmap.icon_back, this, R.mipmap.train_book_icon_history, this);
        fromLayout = findViewById(R.id.bus_book_ll_from);
        togoLayout = findViewById(R.id.bus_book_ll_togo);
        dateLayout = findViewById(R.id.bus_book_rl_date);
        fromTextView = (TextView) findViewById(R.id.bus_book_tv_from);
        togoTextView = (TextView) findViewById(R.id.bus_book_tv_togo);
        dateTextView = (TextView) findViewById(R.id.bus_book_tv_date);
        searchView = (TextBorderView) findViewById(R.id.bus_book_tbv_search);

        // All four views share the single onClick switch below.
        fromLayout.setOnClickListener(this);
        togoLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        searchView.setOnClickListener(this);
    }

    private void initTip() {
        TextView tipTextView = (TextView) findViewById(R.id.bus_book_tv_tip);
        StringBuffer sb = new StringBuffer();
        sb.append("<font color='#80878f'>1.汽车票支付方式默认为个人支付方式，如需开通企业支付，请拨打客热线申请开通权限：</font>");
        sb.append("<font color='#3783d7'>400-0000-000</font><br/>");
        sb.append("<font color='#80878f'>2.部分线路会加收平台服务费</font><br/>");
        sb.append("<font color='#80878f'>3.出票成功后申请退票，服务费不予退还，如有疑问请咨询客服</font>");
        // Html.fromHtml turns the font colours and br tags into styled text, giving three numbered
        // lines.
        tipTextView.setText(Html.fromHtml(sb.toString()));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                startActivity(new Intent(this, BusOrderListActivity.class));
                break;
            case R.id.bus_book_ll_from: {
                Intent intent = new Intent(this, BusCityActivity.class);
                // city_type 1 asks for a departure pick, and the chosen city returns under request
                // code 200.
                intent.putExtra("city_type", 1);
                startActivityForResult(intent, 200);
                break;
            }
            case R.id.bus_book_ll_togo: {
                // The destination pick depends on the departure, so fromCity is sent along and a
                // dialog blocks the pick until one exists.
                if (fromCity == null) {
                    DialogUtil.showMessage(this, "请先选择出发站");
                    return;
                }
                Intent intent = new Intent(this, BusCityActivity.class);
                intent.putExtra("city_type", 2);
                intent.putExtra("from", fromCity);
                startActivityForResult(intent, 300);
                break;
            }
            case R.id.bus_book_rl_date: {
                // The current selection is passed so the picker opens on it; the picked dates
                // return under request code 100.
                CalendarSelectLauncher.startCalendarSelect(this, 30, selectedDate, 100);
                break;
            }
            case R.id.bus_book_tbv_search: {
                // Departure is checked before destination, so one tap shows at most one toast.
                if (fromCity == null) {
                    ToastUtil.showToast(this, "请选择出发城市");
                    return;
                } else if (togoCity == null) {
                    ToastUtil.showToast(this, "请选择到达城市");
                    return;
                }

                StringBuffer sb = new StringBuffer();
                sb.append("出发站 = " + fromCity.Name);
                sb.append(", 到达站 = " + togoCity.Name);
                sb.append(", 出发日期 = " + selectedDate.yyyy_MM_dd);
                // The event text has the form "出发站 = A, 到达站 = B, 出发日期 = yyyy-MM-dd", built from
                // both names and the date field.
                AnalyticsUtil.onEvent(context, sb.toString(), "BusBookActivity_book");

                Intent intent = new Intent(this, BusServiceActivity.class);
                // The receiving screen reads the three selections under the keys "from", "togo"
                // and "CalendarDate".
                intent.putExtra("from", fromCity);
                intent.putExtra("togo", togoCity);
                intent.putExtra("CalendarDate", selectedDate);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch requires RESULT_OK, so a cancelled picker leaves the current selections
        // unchanged.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            ArrayList<CalendarDate> localList = (ArrayList<CalendarDate>) data.getExtras().get("CalendarDate");
            // The picker returns a list, and only its first date is used.
            selectedDate = localList.get(0);
            dateTextView.setText(selectedDate.month_day + " " + DateTimeUtil.getRelativeDayLabel(selectedDate));
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            fromCity = (BusCity) data.getExtras().get("BusCity");
            fromTextView.setText(fromCity.Name);
            // A manually chosen departure city replaces the location-based lookup
            permissionHelper.stopUpdates();
            // Cancelling both tags stops a pending list load or reverse lookup from starting a
            // later match that would overwrite fromCity.
            HttpRequests.getInstance().cancelTag(busCityTag);
            HttpRequests.getInstance().cancelTag(cityInfoTag);
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            togoCity = (BusCity) data.getExtras().get("BusCity");
            togoTextView.setText(togoCity.Name);
        } else if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            // Repeats the location request that loadBusCities makes once cities arrive.
            permissionHelper.requestLocationWithCache(500, true);
        }
    }

    private void loadBusCities() {
        String url = ApiUrls.getBusCityUrl(1, "", "");
        GetRequest<ResultResponse<List<BusCity>>> request = HttpRequests.get(url).tag(busCityTag);
        request.execute(new JsonCallback<ResultResponse<List<BusCity>>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<BusCity>>> response) {
                List<BusCity> cities = response.body().data;
                // A null or empty list skips the location request, so no departure is preset;
                // onError does nothing, leaving the choice to the user.
                if (cities != null && cities.size() > 0) {
                    busCities.addAll(cities);
                    permissionHelper.requestLocationWithCache(500, true);
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<BusCity>>> response) {

            }
        });
    }

    /**
     * Message 10 comes from selectCityByName after its search and shows fromCity's name; if
     * fromCity is still null, the text is left as it was.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (fromCity != null) {
                        fromTextView.setText(fromCity.Name);
                        permissionHelper.stopUpdates();
                    }
                    break;
            }
        }
    };

    @Override
    public void onLocationResult(Location location, int errorCode) {
        // Updates stop at once, so each request is handled with a single fix; the null check
        // guards the field inherited from BaseActivity.
        if (permissionHelper != null) {
            permissionHelper.stopUpdates();
        }
        // Only errorCode 0 is handled; any other code leaves the departure unset.
        if (errorCode == 0) {
            final String cityName = location.City;
            if (StringUtil.isNotEmpty(cityName)) {
                // Every "市" is removed so the name can match the list, e.g. "上海市" becomes "上海".
                selectCityByName(cityName.contains("市") ? cityName.replace("市", "") : cityName);
            } else {
                requestCityByLocation(location);
            }
        }
    }

    private void requestCityByLocation(Location location) {
        // Longitude and latitude are turned into strings by concatenating them with an empty
        // string.
        String url = ApiUrls.getCityLocationUrl(location.Longitude + "", location.Latitude + "");
        GetRequest<ResultResponse<CityLocationResult>> request = HttpRequests.get(url).tag(cityInfoTag);
        request.execute(new JsonCallback<ResultResponse<CityLocationResult>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CityLocationResult>> response) {
                CityLocationResult cityLocationResult = response.body().data;
                // Each nested level is checked before the city is read, and a missing level
                // silently drops the result.
                if (cityLocationResult != null && cityLocationResult.result != null
                        && cityLocationResult.result.addressComponent != null
                        && StringUtil.isNotEmpty(cityLocationResult.result.addressComponent.city)) {
                    String cityName = cityLocationResult.result.addressComponent.city;
                    selectCityByName(cityName.contains("市") ? cityName.replace("市", "") : cityName);
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<CityLocationResult>> response) {

            }
        });
    }

    private void selectCityByName(final String cityName) {
        // run() is called directly, so the search executes on the calling thread and message 10 is
        // queued to the handler afterwards.
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < busCities.size(); i++) {
                    // The match is exact and case-sensitive, and the first match wins; with no
                    // match fromCity keeps its old value, yet message 10 is still sent.
                    if (cityName.equals(busCities.get(i).Name)) {
                        fromCity = busCities.get(i);
                        break;
                    }
                }
                handler.sendEmptyMessage(10);
            }
        }.run();

    }
}
