/*
 * Refund screen for a flight ticket: onCreate sets up a title bar, binds the trip, passenger and
 * fee views, and wires the tip close icon and the refund button to the same click handler. The
 * refund amount line is shown at once with an empty amount. Clicking the close icon hides the tip,
 * and the toolbar back icon closes the screen.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class PlaneRefundActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private ImageView closeTipButton, poundageIcon;
    private View tipLayout;
    private TextView startTime, startStation, endTime, endStation, costTime, planeType, passengerName,
            passengerId, seatType, takeDate, price, poundage, insurance, building, returnFee;

    private TextBorderView refundButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_refund);

        titleBar = new TitleBar(this);
        // Both title-bar buttons get this activity as their click listener.
        titleBar.setTitleAndButtons("", R.mipmap.ic_launcher, this, "", this);

        initViews();
    }

    private void initViews(){
        tipLayout = findViewById(R.id.plane_refund_rl_tip);
        closeTipButton = (ImageView) findViewById(R.id.plane_refund_iv_close_tip);
        startTime = (TextView) findViewById(R.id.plane_refund_tv_start_time);
        startStation = (TextView) findViewById(R.id.plane_refund_tv_start_station);
        endTime = (TextView) findViewById(R.id.plane_refund_tv_end_time);
        endStation = (TextView) findViewById(R.id.plane_refund_tv_end_station);
        costTime = (TextView) findViewById(R.id.plane_refund_tv_cost_time);
        planeType = (TextView) findViewById(R.id.plane_refund_tv_plane_type);
        passengerName = (TextView) findViewById(R.id.plane_refund_tv_passenger_name);
        passengerId = (TextView) findViewById(R.id.plane_refund_tv_passenger_id);
        seatType = (TextView) findViewById(R.id.plane_refund_tv_seat_type);
        takeDate = (TextView) findViewById(R.id.plane_refund_tv_take_date);
        poundageIcon = (ImageView) findViewById(R.id.plane_refund_iv_poundage);
        price = (TextView) findViewById(R.id.plane_refund_tv_price);
        poundage = (TextView) findViewById(R.id.plane_refund_tv_poundage);
        insurance = (TextView) findViewById(R.id.plane_refund_tv_insurance);
        building = (TextView) findViewById(R.id.plane_refund_tv_building);
        returnFee = (TextView) findViewById(R.id.plane_refund_tv_return);
        refundButton = (TextBorderView) findViewById(R.id.plane_refund_tbv_refund);

        closeTipButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);

        // Shows the label with an empty amount until a total is supplied.
        showRefundFee("");
    }

    /**
     * @param total 预计可退回总金额
     */
    private void showRefundFee(String total) {
        // Builds HTML such as 预计退还金额：<font color='#3783d7'>520.00</font>. Html.fromHtml turns it
        // into styled text, so only the amount is colored. The total is inserted as it is, so any
        // markup in it is parsed too.
        StringBuffer refundTotal = new StringBuffer("预计退还金额：");
        refundTotal.append("<font color='#3783d7'>").append(total).append("</font>");
        returnFee.setText(Html.fromHtml(refundTotal.toString()));
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.plane_refund_iv_close_tip:
                // GONE removes the tip from the layout entirely. Nothing in this screen shows it
                // again.
                tipLayout.setVisibility(View.GONE);
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                // Back icon from the title bar: closes the screen.
                finish();
                break;
        }
    }
}
