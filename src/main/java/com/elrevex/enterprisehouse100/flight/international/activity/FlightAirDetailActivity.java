/*
 * Shows the outbound and return legs of a round-trip international flight, with no booking action.
 * onCreate reads the passed beans and cities, binds the views, then fills them. That order matters
 * because populateViews needs both the fields set by readExtras and the views found by bindViews.
 * Entry 0 of serviceResult.flightDetails feeds the outbound route, duration and segment list, and
 * entry 1 feeds the return ones, so the result must hold at least two details. The back button is
 * the only control and closes the screen.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.international.adapter.FlightSegmentAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.MyListView;

/**
 * 航班详情页
 */
public class FlightAirDetailActivity extends BaseActivity {
    private ImageView backButton;
    private TextView goCityView;
    private TextView goTimeView;
    private MyListView goList;
    private TextView backCityView;
    private TextView backTimeView;
    private MyListView backList;
    private FlightSegmentAdapter goAdapter;
    private FlightSegmentAdapter backAdapter;

    private FlightServiceResultBean serviceResult;
    private City fromCity;
    private City toCity;
    private FlightServiceVerifyBean verify;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_air_detail);
        readExtras();
        bindViews();
        populateViews();
    }

    private void readExtras() {
        // getIntent().getExtras() returns null when the launching intent carried no extras, and
        // then each get below throws.
        extras = getIntent().getExtras();
        // The keys "ServiceResult", "Verify", "formCity" and "togoCity" must match those the
        // caller used; a missing key leaves the field null.
        serviceResult = (FlightServiceResultBean) extras.get("ServiceResult");
        verify = (FlightServiceVerifyBean) extras.get("Verify");
        fromCity = (City) extras.get("formCity");
        toCity = (City) extras.get("togoCity");
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back);
        goCityView = (TextView) findViewById(R.id.go_city_detail);
        goTimeView = (TextView) findViewById(R.id.go_fly_time);
        goList = (MyListView) findViewById(R.id.flight_double_go_detail_list);
        backCityView = (TextView) findViewById(R.id.back_city_detail);
        backTimeView = (TextView) findViewById(R.id.back_fly_time);
        backList = (MyListView) findViewById(R.id.flight_double_back_detail_list);

        // The activity itself is the listener, so taps land in onClick below.
        backButton.setOnClickListener(this);
    }

    private void populateViews() {
        // toCityName stays empty when the destination or its short_name is missing, and the
        // headers then end or start with a bare dash.
        String toCityName = "";
        // Only the part before the first slash is kept; a short_name "A/B" shows as "A", and one
        // with no slash is used whole.
        if (toCity != null && StringUtil.isNotEmpty(toCity.short_name))
            toCityName = toCity.short_name.split("/")[0];
        // fromCity is dereferenced with no null check, so the origin city must be present.
        goCityView.setText(fromCity.short_name + "-" + toCityName);
        backCityView.setText(toCityName + "-" + fromCity.short_name);
        goTimeView.setText(FlightListUtils.formatDuration(serviceResult
                .flightDetails.get(0).durationHourMinute));
        backTimeView.setText(FlightListUtils.formatDuration(serviceResult
                .flightDetails.get(1).durationHourMinute));
        // The third argument is false for the outbound list here and true for the return list
        // below, and is the only difference between the two adapters.
        goAdapter = new FlightSegmentAdapter(this, serviceResult.flightDetails
                .get(0).segments, false);
        goList.setAdapter(goAdapter);
        backAdapter = new FlightSegmentAdapter(this, serviceResult.flightDetails
                .get(1).segments, true);
        backList.setAdapter(backAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }
}
