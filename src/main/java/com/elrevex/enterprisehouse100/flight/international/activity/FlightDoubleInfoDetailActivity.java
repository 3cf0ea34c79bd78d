package com.elrevex.enterprisehouse100.flight.international.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.flight.international.adapter.FlightOrderSegmentAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderSegmentBean;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;

/**
 * 机票双程详情页
 */
public class FlightDoubleInfoDetailActivity extends BaseActivity {

    private Bundle extras;
    private TextView goCityView;
    private TextView goTimeView;
    private MyListView goList;
    private TextView backCityView;
    private TextView backTimeView;
    private MyListView backList;
    private ImageView backButton;
    private FlightOrderSegmentAdapter goAdapter;
    private FlightOrderSegmentAdapter backAdapter;
    private ArrayList<FlightOrderSegmentBean> goSegments;
    private ArrayList<FlightOrderSegmentBean> backSegments;
    private FlightOrderBean order;
    private ImageView unrealLineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_double_info_detail);
        // The lists must exist before readArguments runs, because it adds to them.
        goSegments = new ArrayList<FlightOrderSegmentBean>();
        backSegments = new ArrayList<FlightOrderSegmentBean>();
        readArguments();
        bindViews();
        populateViews();
    }

    private void readArguments() {
        extras = getIntent().getExtras();
        // The order arrives under "OrderData", and its service_order and segment list must be
        // non-null for the loop below.
        order = (FlightOrderBean) extras.get("OrderData");
        for(int i=0;i< order.service_order.international_flight_segments.size();i++){
            // A segment with voyage_no "1" goes to the outbound list, and any other value, null
            // included, goes to the return list. Order within each list follows the order's
            // segment order.
            if("1".equals(order.service_order.international_flight_segments.get(i).voyage_no)){
                //去程
                goSegments.add(order.service_order.international_flight_segments.get(i));
            }else{
                //回程
                backSegments.add(order.service_order.international_flight_segments.get(i));
            }
        }
    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.back);
        goCityView = (TextView) findViewById(R.id.go_city_detail);
        goTimeView = (TextView) findViewById(R.id.go_fly_time);
        goList = (MyListView) findViewById(R.id.flight_double_go_detail_list);
        backCityView = (TextView) findViewById(R.id.back_city_detail);
        backTimeView = (TextView) findViewById(R.id.back_fly_time);
        backList = (MyListView) findViewById(R.id.flight_double_back_detail_list);
        unrealLineView = (ImageView)findViewById(R.id.unreal_line_view);
        unrealLineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        backButton.setOnClickListener(this);
    }

    private void populateViews() {
        // Needs at least one outbound segment, or get(0) throws. With segments A→B and B→C the
        // header reads "A-C", using each segment's city names.
        goCityView.setText(goSegments.get(0).org_city_name + "-" + goSegments.get(goSegments.size() - 1).dst_city_name);
        // The return header is set only when return segments exist; otherwise it keeps its layout
        // text. backSegments is never null here.
        if(backSegments!=null&&backSegments.size()>0){
            backCityView.setText(backSegments.get(0).org_city_name + "-" + backSegments.get(backSegments.size() - 1).dst_city_name);
        }
        // Durations come from the order's org_all_time and dst_all_time, and are set even when
        // there are no return segments.
        goTimeView.setText(FlightListUtils.formatDuration(order.service_order.org_all_time));
        backTimeView.setText(FlightListUtils.formatDuration(order.service_order.dst_all_time));
        // The flag is false for the outbound adapter and true for the return one, matching the
        // booking-side screens.
        goAdapter = new FlightOrderSegmentAdapter(this, goSegments, false);
        goList.setAdapter(goAdapter);
        backAdapter = new FlightOrderSegmentAdapter(this, backSegments, true);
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
