/*
 * Shows the return-leg flight options for an international round trip and lets the user sort,
 * filter and pick one. onCreate reads the candidate list and trip details from the launching
 * Intent and fills a list whose header summarises the first result's segment. The sort buttons and
 * the filter dialog both end in refreshList, which rebuilds the displayed list from the full one.
 * Picking a flight goes through verifyFlight, a price-check request whose result, together with
 * the stored selection, is forwarded to FlightDoubleDetailActivity.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.international.adapter.FlightResultAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;
import com.elrevex.enterprisehouse100.flight.international.dialog.FiltrationDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The unchecked warning comes from casting the "ServiceResult" extra to a typed ArrayList in
 * onCreate.
 */
@SuppressWarnings("unchecked")
/**国际往返舱位列表页*/
public class FlightDoubleServiceActivity extends BaseActivity {
    private City fromCity,togoCity;//出发、到达城市
    private ImageView backButton;
    private TextView fromCityText,togoCityText;
    private RelativeLayout beforeDateLayout,centerDateLayout,laterDateLayout;
    private TextView beforeText,centerText,laterText;
    private ListView listView;
    private ImageView nowifiImage;
    private LinearLayout emptyLayout;
    private TextView[] filtrateTexts = new TextView[4];
    private ImageView[] filtrateImages = new ImageView[4];
    private View[] filtrateButtons = new View[4];
    private FlightResultAdapter adapter;
    /**
     * Full result list from the Intent, kept unchanged so each sort starts from the complete set.
     */
    private ArrayList<FlightServiceResultBean> serviceResults = new ArrayList<>();
    /**
     * The list handed to the adapter; it is cleared and refilled in place so the adapter keeps
     * seeing the same object.
     */
    private ArrayList<FlightServiceResultBean> serviceResults2 = new ArrayList<>();
    private FlightServiceBean serviceBean;
    /**
     * Sort key currently in use, 0 to 2; it never takes the value 3, since button 3 opens the
     * filter dialog instead of sorting.
     */
    private int selectedIndex = 0;
    /**
     * One direction flag per sort button 0 to 2, passed to the sort as the ascending/descending
     * choice for the selected key.
     */
    private boolean[] filterStates = {false, false, false};
    private FiltrationDialog filterDialog;
    /**
     * Both icon arrays are indexed by button number 0 to 3, so they must stay in the same order as
     * the filtrate_* views.
     */
    private int[] normalIcons = {R.mipmap.non_stop_normal,R.mipmap.price_gy_normal,R.mipmap.depart_time_normal,R.mipmap.filtration_normal};
    private int[] selectedIcons = {R.mipmap.non_stop_select,R.mipmap.train_service_icon_price_blue,R.mipmap.train_service_icon_departure_blue,R.mipmap.train_service_icon_screen_blue};
    private FlightServiceResultBean selectedResult;//验价的
    private String cabinType;//舱位类型
    private int orderId;
    /**
     * Marks the price-check request built in verifyFlight.
     */
    public final String tag = getClass().getSimpleName() + "_intl_flight_double_verify_price";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_double_service);
        serviceResults = (ArrayList<FlightServiceResultBean>) getIntent().getExtras().get("ServiceResult");
        // -1 when the launcher passed no order id; it is forwarded unchanged to the detail screen.
        orderId = getIntent().getIntExtra("approve_flow_order_id",-1);
        fromCity = (City) getIntent().getExtras().get("fromCity");
        togoCity = (City) getIntent().getExtras().get("togoCity");
        cabinType = (String) getIntent().getExtras().get("cabinType");
        backButton =(ImageView)findViewById(R.id.flight_back);
        fromCityText=(TextView)findViewById(R.id.flight_back_from_city);
        togoCityText=(TextView)findViewById(R.id.flight_back_togo_city);
        beforeDateLayout=(RelativeLayout)findViewById(R.id.flight_date_before);
        beforeText=(TextView)findViewById(R.id.before_text);
        centerDateLayout=(RelativeLayout)findViewById(R.id.flight_date_center);
        centerText=(TextView)findViewById(R.id.center_text);
        laterDateLayout=(RelativeLayout)findViewById(R.id.flight_date_later);
        laterText=(TextView)findViewById(R.id.later_text);
        listView = (ListView)findViewById(R.id.flight_back_listview);
        nowifiImage = (ImageView)findViewById(R.id.flight_error_nowifi);
        emptyLayout = (LinearLayout)findViewById(R.id.flight_error_empty);

        /**点击事件*/
        for (int i = 0; i < filtrateButtons.length; i++) {
            // Views are found by the generated names filtrate_button_0 to filtrate_button_3 (and
            // matching image/text ids), so the layout must define all four of each or the
            // setOnClickListener call below fails on null.
            filtrateButtons[i] = findViewById(getResources().getIdentifier("filtrate_button_"+i, "id", getPackageName()));
            filtrateImages[i] = (ImageView)findViewById(getResources().getIdentifier("filtrate_image_"+i, "id", getPackageName()));
            filtrateTexts[i] = (TextView)findViewById(getResources().getIdentifier("filtrate_text_"+i, "id", getPackageName()));
            filtrateButtons[i].setOnClickListener(this);
        }
        backButton.setOnClickListener(this);
        beforeDateLayout.setOnClickListener(this);
        centerDateLayout.setOnClickListener(this);
        laterDateLayout.setOnClickListener(this);
        serviceResults2.clear();
        // serviceBean is only built when there are results, and the filter dialog is only created
        // from it, so an empty or missing list leaves filterDialog null and the filter buttons
        // inert.
        if (serviceResults!=null&&serviceResults.size()>0){
            serviceResults2.addAll(serviceResults);
            serviceBean = FlightListUtils.buildFilterBean(serviceResults);
        }
        adapter = new FlightResultAdapter(FlightDoubleServiceActivity.this,serviceResults2,true);
        listView.setAdapter(adapter);
        /**listview头*/
        View view = LayoutInflater.from(this).inflate(R.layout.layout_intl_flight_back_service_header,null);
        TextView airlineText = (TextView) view.findViewById(R.id.go_city_airline);
        TextView dateText = (TextView) view.findViewById(R.id.go_date);
        String togoCityName="",fromCityName="";
        if (togoCity!=null) {
            // short_name is cut at the first "/", so "A/B" shows as "A".
            togoCityName = togoCity.short_name.split("/")[0];
        }
        if (fromCity!=null) {
            fromCityName = fromCity.short_name.split("/")[0];
        }
        /**设置返程时间和航班等*/
        CalendarDate togodate=null;
        if (serviceResults!=null&&serviceResults.size()>0){
            // The header date comes from the departure time of the first segment of the first
            // flight detail of the first result.
            togodate= FlightListUtils.parseCalendarDate(serviceResults.get(0).flightDetails.get(0).segments.get(0).org.time);
        }
        fromCityText.setText("选返程:"+togoCityName);
        togoCityText.setText(fromCity.short_name);
        if (togodate!=null) {
            // The time string is split on a space and the second part is shown, so it is expected
            // in the form "<date> <time>".
            dateText.setText(togodate.month_day + "  " + DateTimeUtil.getWeekday(togodate) + "  " + serviceResults.get(0).flightDetails.get(0).segments.get(0).org.time.split(" ")[1]);
            airlineText.setText(fromCityName + "-" + togoCityName + "  " + serviceResults.get(0).flightDetails.get(0).segments.get(0).airlineName);
        }else {
            dateText.setText("");
            airlineText.setText(fromCityName + "-" + togoCityName);
        }
        listView.addHeaderView(view);
        if(serviceBean != null) {
            filterDialog = new FiltrationDialog(this,serviceBean,true);
            // Applies the default sort (index 0, flag false) together with the dialog's current
            // criteria before the list is first shown.
            refreshList();
        }

    }

    @Override
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.flight_back:
                finish();
                break;
            case R.id.filtrate_button_0:
                // The null check on filterDialog keeps the sort buttons inactive when no results
                // were passed in.
                if (serviceResults2!=null&&filterDialog != null) {
                    selectFilter(0);
                }
                break;
            case R.id.filtrate_button_1:
                if (serviceResults2!=null&&filterDialog != null) {
                    selectFilter(1);
                }
                break;
            case R.id.filtrate_button_2:
                if (serviceResults2!=null&&filterDialog != null) {
                    selectFilter(2);
                }
                break;
            case R.id.filtrate_button_3:
                if (serviceResults2!=null&&filterDialog != null) {
                    selectFilter(3);
                }
                break;
        }
    }

    private void selectFilter(int index){
        /**最后一个按钮打开筛选弹窗，其余按钮切换排序*/
        if(index == filterStates.length) {
            if(filterDialog == null) {
                if(serviceBean != null) {
                    filterDialog = new FiltrationDialog(this,serviceBean,true);
                }
            }else {
                filterDialog.show();
            }
        }else {
            // Tapping the active key flips its direction; tapping another key resets both flags so
            // it starts at false. Example: on key 1 with flag false, tapping 1 sets true; then
            // tapping 2 sets flags 1 and 2 false and selectedIndex to 2.
            if(index == selectedIndex) {
                filterStates[index] = !filterStates[index];
            }else {
                filterStates[selectedIndex] = false;
                filterStates[index] = false;
            }
            selectedIndex = index;
            refreshList();
        }

        updateFilterColors();
    }

    private void updateFilterColors() {
        // Only buttons 0 to 2 are recoloured here; button 3 gets its colour from
        // updatePriceFilterColor according to the dialog's criteria.
        if(selectedIndex != filterStates.length) {
            for (int i = 0; i < filterStates.length; i++) {
                if(i == selectedIndex) {
                    filtrateTexts[i].setTextColor(ContextCompat.getColor(this, R.color.blue));
                    filtrateImages[i].setImageResource(selectedIcons[i]);
                }else {
                    filtrateTexts[i].setTextColor(ContextCompat.getColor(this, R.color.gray));
                    filtrateImages[i].setImageResource(normalIcons[i]);
                }
            }
        }
    }
    public void verifyFlight(FlightServiceResultBean bean) {
        // Stored before the request so startDetailActivity can forward the chosen result once the
        // price check returns.
        selectedResult = bean;
        GetRequest<ResultResponse<FlightServiceVerifyBean>> request = OkGo.<ResultResponse<FlightServiceVerifyBean>>get(ApiUrls.INTL_VERIFY_PRICE+"flightId="+bean.flightId).tag(tag);
        request.execute(new JsonCallback<ResultResponse<FlightServiceVerifyBean>>(this, "") {
            @Override
            public void onSuccess(Response<ResultResponse<FlightServiceVerifyBean>> response) {
                if (response!=null) {
                    // Navigation only happens when the response carries data; an empty body leaves
                    // the user on this screen with no message.
                    FlightServiceVerifyBean data = response.body().data;
                    if (data != null) {
                        startDetailActivity(data);
                    }
                }
            }
            @Override
            public void onError(Response<ResultResponse<FlightServiceVerifyBean>> response) {
                // Failures show the exception message in a dialog.
                DialogUtil.showMessage(FlightDoubleServiceActivity.this,response.getException().getMessage());
            }

        });

    }

    private void startDetailActivity(FlightServiceVerifyBean bean) {
        // Extras reuse the keys read in onCreate, plus "Verify" for the price-check result.
        Intent intent = new Intent(this, FlightDoubleDetailActivity.class);
        intent.putExtra("ServiceResult", selectedResult);
        intent.putExtra("approve_flow_order_id", orderId);
        intent.putExtra("Verify", bean);
        intent.putExtra("fromCity", fromCity);
        intent.putExtra("togoCity", togoCity);
        intent.putExtra("cabinType",cabinType);
        startActivity(intent);
    }

    public void refreshList(){
        // Sorting always starts from the full serviceResults; an empty or null sort result leaves
        // the displayed list as it was before filtering.
        List<FlightServiceResultBean> list  = FlightListUtils.sortAndSplitFlights(serviceResults, selectedIndex, filterStates[selectedIndex], 1);
        if(list != null && !list.isEmpty()) {
            serviceResults2.clear();
            serviceResults2.addAll(list);
        }
        // The last argument 1 is passed to both sortAndSplitFlights and filterFlights: the index
        // of the leg (here the return leg) they look at.
        List<FlightServiceResultBean> list2 = FlightListUtils.filterFlights(serviceResults2, filterDialog.isOnlyDirect(), filterDialog.getStartTime(), filterDialog.getEndTime(),
                filterDialog.getDepartureCity(), filterDialog.getArrivalCity(), filterDialog.getAirline(), filterDialog.getTransitCity(), 1);
        // The filtered list replaces the displayed one even when empty, so criteria that match
        // nothing leave the list empty.
        serviceResults2.clear();
        if(list2 != null && !list2.isEmpty()) {
            serviceResults2.addAll(list2);
        }
        adapter.notifyDataSetChanged();
        // Refreshes the filter button colour each time, so it reflects whatever criteria the
        // dialog now holds.
        updatePriceFilterColor();
    }

    private void updatePriceFilterColor() {
        if(filterDialog != null) {
            // The filter button is grey only when direct-only is off and every time, city, airline
            // and transit criterion is empty; any single set criterion turns it blue.
            if(!filterDialog.isOnlyDirect() &&
                    TextUtils.isEmpty(filterDialog.getStartTime()) &&
                    TextUtils.isEmpty(filterDialog.getEndTime()) &&
                    TextUtils.isEmpty(filterDialog.getAirline()) &&
                    TextUtils.isEmpty(filterDialog.getDepartureCity()) &&
                    TextUtils.isEmpty(filterDialog.getArrivalCity()) &&
                    TextUtils.isEmpty(filterDialog.getTransitCity())) {
                filtrateTexts[filterStates.length].setTextColor(ContextCompat.getColor(this, R.color.gray));
                filtrateImages[filterStates.length].setImageResource(normalIcons[filterStates.length]);
            }else {
                filtrateTexts[filterStates.length].setTextColor(ContextCompat.getColor(this, R.color.blue));
                filtrateImages[filterStates.length].setImageResource(selectedIcons[filterStates.length]);
            }
        }
    }
}
