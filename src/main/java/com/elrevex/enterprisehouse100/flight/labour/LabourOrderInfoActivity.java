/*
 * Shows the details of one manual flight order that LabourOrderActivity passes in as a
 * LabourPlaneList extra, with no network request. onCreate reads the extra, binds the views in
 * initViews and then runs fillData. fillData must come after initViews because it writes into
 * those views. Departure and arrival strings are split into date and time, and the insurance row
 * is shown or hidden based on its name and price.
 */
package com.elrevex.enterprisehouse100.flight.labour;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.flight.labour.labour.LabourPlaneList;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class LabourOrderInfoActivity extends BaseActivity{

    private TextView orderNumberText;
    private TextView orderStatusText;
    private TextView planeTypeText;
    private TextView startDateText;
    private TextView startTimeText;
    private TextView startAirportText;
    private TextView endDateText;
    private TextView endTimeText;
    private TextView endAirportText;
    private TextView planePriceText;
    private LinearLayout insuranceLayout;
    private TextView insuranceNameText;
    private TextView insurancePriceText;
    private TextView passengerNameText,passengerIdText,contactNameText,contactNumText;

    /**
     * Order read from the intent. Its service_order holds the flight, passenger and contact fields
     * that fillData reads.
     */
    private LabourPlaneList labourPlane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labour_order_info);
        // This key must match the one LabourOrderActivity.openDetail uses with putExtra.
        labourPlane = (LabourPlaneList) (getIntent().getExtras().get("LabourPlaneList"));
        initViews();
        fillData();
    }

    private void initViews() {
        TitleBar titleBar = new TitleBar(this);
        // The title bar has only a back icon, whose clicks go to onClick.
        titleBar.initTitle("机票人工订单详情",this);

        orderNumberText = (TextView) findViewById(R.id.order_number);
        orderStatusText = (TextView) findViewById(R.id.order_status);
        planeTypeText = (TextView) findViewById(R.id.plane_type);
        startDateText = (TextView) findViewById(R.id.start_date);
        startTimeText = (TextView) findViewById(R.id.start_time);
        startAirportText = (TextView) findViewById(R.id.start_airport);
        endDateText = (TextView) findViewById(R.id.end_date);
        endTimeText = (TextView) findViewById(R.id.end_time);
        endAirportText = (TextView) findViewById(R.id.end_airport);
        planePriceText = (TextView) findViewById(R.id.plane_price);
        insuranceLayout = (LinearLayout) findViewById(R.id.insurance);
        insuranceNameText = (TextView) findViewById(R.id.insurance_name);
        insurancePriceText = (TextView) findViewById(R.id.insurance_price);

        passengerNameText = (TextView) findViewById(R.id.ps_name);
        passengerIdText = (TextView) findViewById(R.id.ps_num);
        contactNameText = (TextView) findViewById(R.id.contact_name);
        contactNumText = (TextView) findViewById(R.id.contact_num);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }

    private void fillData() {

        orderNumberText.setText(labourPlane.no);
        // The status field shows out_source_no.
        orderStatusText.setText(labourPlane.out_source_no);
        planeTypeText.setText("航班号" + labourPlane.service_order.flight_num);
        planePriceText.setText("￥" + labourPlane.service_order.ticket_price);

        passengerNameText.setText(labourPlane.service_order.passenger_name);
        passengerIdText.setText(labourPlane.service_order.passenger_id_no);
        contactNameText.setText(labourPlane.service_order.user_name);
        contactNumText.setText(labourPlane.service_order.user_cell);

        // Reused by both the departure split and the arrival split below.
        String[] time = null;
        if (StringUtil.isNotEmpty(labourPlane.service_order.departure_at)) {
            // The value is split on spaces, so "A B" gives date A and time B. A value with no
            // space fills only the date and leaves the time view untouched.
            time = labourPlane.service_order.departure_at.split(" ");
            if(time.length >=2) {
                startDateText.setText(time[0]);
                startTimeText.setText(time[1]);
            }else{
                startDateText.setText(time[0]);
            }
        }
        startAirportText.setText(labourPlane.service_order.dpt_station);
        // Same split as for departure: any tokens after the second are ignored.
        if (StringUtil.isNotEmpty(labourPlane.service_order.arrive_at)) {
            time = labourPlane.service_order.arrive_at.split(" ");
            if(time.length >=2) {
                endDateText.setText(time[0]);
                endTimeText.setText(time[1]);
            }else{
                endDateText.setText(time[0]);
            }
        }
        endAirportText.setText(labourPlane.service_order.arr_station);

        // The insurance row is shown only when both name and price are non-empty and the name is
        // not the literal "无". In every other case it is hidden.
        if (StringUtil.isNotEmpty(labourPlane.service_order.insurance_order_name) && StringUtil.isNotEmpty(labourPlane.service_order.insurance_order_price)) {
            if ("无".equals(labourPlane.service_order.insurance_order_name)) {
                insuranceLayout.setVisibility(View.GONE);
            } else {
                insuranceLayout.setVisibility(View.VISIBLE);
                insuranceNameText.setText(labourPlane.service_order.insurance_order_name);
                insurancePriceText.setText("￥" + labourPlane.service_order.insurance_order_price);
            }

        } else {
            insuranceLayout.setVisibility(View.GONE);
        }
    }

}
