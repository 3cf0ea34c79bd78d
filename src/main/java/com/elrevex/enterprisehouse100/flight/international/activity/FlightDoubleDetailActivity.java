package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.Intent;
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
 * 双程机票详情页
 */
public class FlightDoubleDetailActivity extends BaseActivity {
    private ImageView backButton;
    private TextView goCabinView;
    private TextView backCabinView;
    private FlightServiceResultBean serviceResult;
    private TextView confirmButton;

    private MyListView goList;
    private MyListView backList;
    private TextView priceView;
    private TextView fromCityView;
    private TextView toCityView;
    private TextView remainSeatView;
    private FlightServiceVerifyBean verify;
    private int approveFlowOrderId;
    private City fromCity;
    private City toCity;
    private FlightSegmentAdapter goAdapter;
    private FlightSegmentAdapter backAdapter;
    private String cabinType;
    private TextView goDateView;
    private TextView goTimeView;
    private TextView backDateView;
    private TextView backTimeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_double_detail);
        readArguments();
        bindViews();
        populateViews();
    }

    private void readArguments() {
        Bundle data = getIntent().getExtras();
        serviceResult = (FlightServiceResultBean) data
                .get("ServiceResult");
        // A missing approval flow id becomes -1; the other values come from the extras bundle,
        // which must not be null.
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        verify = (FlightServiceVerifyBean) data.get("Verify");
        // The origin is read here under "fromCity", yet it is forwarded below under "formCity".
        fromCity = (City) data.get("fromCity");
        toCity = (City) data.get("togoCity");
        cabinType = (String) data.get("cabinType");
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.flight_back);
        fromCityView = (TextView) findViewById(R.id.flight_from_city);
        toCityView = (TextView) findViewById(R.id.flight_togo_city);
        goList = (MyListView) findViewById(R.id.flight_double_go_detail_list);
        backList = (MyListView) findViewById(R.id.flight_double_back_detail_list);
        goCabinView = (TextView) findViewById(R.id.go_cabin);
        backCabinView = (TextView) findViewById(R.id.back_cabin);
        confirmButton = (TextView) findViewById(R.id.order_confirm);
        priceView = (TextView) findViewById(R.id.price);
        remainSeatView = (TextView) findViewById(R.id.remain_seat);
        goDateView = (TextView)findViewById(R.id.go_detail_data);
        goTimeView = (TextView)findViewById(R.id.go_detail_time);
        backDateView = (TextView)findViewById(R.id.back_detail_data);
        backTimeView = (TextView)findViewById(R.id.back_detail_time);
        ImageView unrealLineView = (ImageView) findViewById(R.id.unreal_line_view);
        unrealLineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void populateViews() {
        fromCityView.setText(fromCity.short_name);
		String toCityName = "";
		// Keeps only the text before the first "/" in the destination's short_name; if it is
		// absent or empty the name is blank.
		if (toCity != null && StringUtil.isNotEmpty(toCity.short_name))
			toCityName = toCity.short_name.split("/")[0];
		toCityView.setText(toCityName);
        // Despite their names, goDateView and backDateView hold the route text and the time views
        // hold each leg's formatted duration.
        goDateView.setText(fromCity.short_name +"-"+ toCityName);
        goTimeView.setText(FlightListUtils.formatDuration(serviceResult.flightDetails.get(0).durationHourMinute));
        backDateView.setText(toCityName +"-"+ fromCity.short_name);
        backTimeView.setText(FlightListUtils.formatDuration(serviceResult.flightDetails.get(1).durationHourMinute));
        // Both legs show the same cabin class, taken from the single cabinClass of the service
        // result.
        goCabinView.setText(FlightListUtils.cabinClassName(serviceResult.cabinClass));
        backCabinView.setText(FlightListUtils.cabinClassName(serviceResult.cabinClass));
        goAdapter = new FlightSegmentAdapter(this, serviceResult.flightDetails
                .get(0).segments, false);
        goList.setAdapter(goAdapter);
        backAdapter = new FlightSegmentAdapter(this, serviceResult.flightDetails
                .get(1).segments, true);
        backList.setAdapter(backAdapter);
        // The price comes from serviceResult.displayPrice, whereas the single-trip screen takes it
        // from the verify bean.
        priceView.setText("￥" + serviceResult.displayPrice);
        // The seat badge is shown only for a positive remainSeat, e.g. 2 gives "剩2张"; zero or less
        // hides it.
        if (verify.remainSeat > 0) {
            remainSeatView.setVisibility(View.VISIBLE);
            remainSeatView.setText("剩" + verify.remainSeat + "张");
        } else {
            remainSeatView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flight_back:
                finish();
                break;
            case R.id.order_confirm:
                // Only the beans, the two cities and the approval id are forwarded; no trip flag
                // or cabin type is passed to the order screen.
                Intent intent = new Intent(this, FlightDoubleOrderActivity.class);
                intent.putExtra("ServiceResult", serviceResult);
                intent.putExtra("Verify", verify);
                intent.putExtra("formCity", fromCity);
                intent.putExtra("togoCity", toCity);
                intent.putExtra("approve_flow_order_id", approveFlowOrderId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
