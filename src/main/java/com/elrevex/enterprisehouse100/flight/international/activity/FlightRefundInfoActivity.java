/*
 * Shows one passenger's refund figures on an international flight order and asks the user to
 * cancel or confirm the refund. Passenger, contact details and order data come from the launching
 * intent. The screen shows the refund amount, a ticket price derived from the order amount minus
 * insurance, and the refund fee as a deduction. Cancel and confirm each open a confirm dialog. Its
 * "确定" button returns RESULT_OK with refundTag 1 and refundType "cancel" or "comfirm", then
 * finishes. The code here sends no request, so acting on the choice is left to the caller.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderPsBean;
import com.elrevex.enterprisehouse100.util.StringUtil;

/**
 * 类描述：国际机票退票申请确认
 */
public class FlightRefundInfoActivity extends BaseActivity {
    //乘机人信息
    private TextView passengerNameView, passengerNumView, contactNameView, contactNumView;

    //退票相关信息
    private TextView applyCauseView, explainView, amountView, ticketPriceView, serviceFeeView;
    //操作按钮
    private TextView cancelView, confirmView;
    //参数声明
    private FlightOrderPsBean passenger;
    /**
     * Supplies amount and insurance_amount for the ticket price line.
     */
    private FlightOrderBean orderData;
    private String contactName, contactNumber;
    private Bundle extras;
    //返回按钮
    private ImageView backButton;
    /**
     * Created fresh in whichever dialog's "确定" handler runs and passed to setResult.
     */
    private Intent resultIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_refund_info);

        loadIntentData();

        bindViews();

        showDetails();
    }

    private void loadIntentData() {
        this.extras = this.getIntent().getExtras();
        this.passenger = (FlightOrderPsBean) this.extras.get("passenger");
        this.contactName = (String) this.extras.get("contactName");
        this.contactNumber = (String) this.extras.get("contactNum");
        // The extras must carry "passenger" and "orderData", since showDetails reads their fields
        // without checks.
        this.orderData = (FlightOrderBean) this.extras.get("orderData");
    }

    private void bindViews() {
        //返回按钮
        this.backButton = (ImageView) findViewById(R.id.iv_intl_flight_refund_info_back);
        //乘机人信息
        this.passengerNameView = (TextView) findViewById(R.id.tv_intl_flight_refund_info_passenger_name);
        this.passengerNumView = (TextView) findViewById(R.id.tv_intl_flight_refund_info_passenger_num);
        this.contactNameView = (TextView) findViewById(R.id.tv_intl_flight_refund_info_contact_name);
        this.contactNumView = (TextView) findViewById(R.id.tv_intl_flight_refund_info_contact_num);
        //退票相关
        this.applyCauseView = (TextView) findViewById(R.id.tv_intl_flight_refund_info_apply_cause);
        this.explainView = (TextView) findViewById(R.id.tv_intl_flight_refund_info_explain);
        this.amountView = (TextView) findViewById(R.id.tv_intl_flight_refund_info_amount);
        this.ticketPriceView = (TextView) findViewById(R.id.tv_intl_flight_refund_info_ticket_price);
        this.serviceFeeView = (TextView) findViewById(R.id.tv_intl_flight_refund_info_service_price);
        //操作按钮
        this.cancelView = (TextView) findViewById(R.id.tv_intl_flight_refund_info_cancel);
        this.confirmView = (TextView) findViewById(R.id.tv_intl_flight_refund_info_comfirm);
        //事件
        this.backButton.setOnClickListener(this);
        this.cancelView.setOnClickListener(this);
        this.confirmView.setOnClickListener(this);
    }

    private void showDetails() {
        //展示乘机人信息
        this.passengerNameView.setText(passenger.lasts_name.toUpperCase() + " " + passenger.first_name.toUpperCase());
        this.passengerNumView.setText(passenger.card_num);
        this.contactNameView.setText(this.contactName);
        this.contactNumView.setText(this.contactNumber);
        //退票相关
        this.applyCauseView.setText(getReasonText(this.passenger.reason_type));
        // The explanation line always shows "无", whatever the passenger data holds.
        this.explainView.setText("无");
        // An empty trans_amount is shown as "￥0" rather than a bare currency sign.
        this.amountView.setText(StringUtil.isEmpty(this.passenger.trans_amount) ? "￥0" : "￥" + this.passenger.trans_amount);
        // Both fields must be numeric strings. The int cast truncates the difference, e.g. amount
        // "1580.5" and insurance_amount "30" give 1550.5, shown as "￥1550".
        this.ticketPriceView.setText("￥" + (int) (Double.valueOf(this.orderData.amount) - Double.valueOf(this.orderData.insurance_amount)));
        // The refund fee string is shown as-is behind "-￥" to mark it as a deduction.
        this.serviceFeeView.setText("-￥" + this.passenger.refund_fee);
    }

    /**
     * 退票原因分类
     */
    private String getReasonText(String reasonCode) {
        // Covers the same five codes as the reason list in FlightRefundActivity. An empty code, or
        // a code matching no case, leaves the result as "".
        String reasonStr = "";
        if (StringUtil.isEmpty(reasonCode)) {
            reasonStr = "";
        } else {
            switch (reasonCode) {
                case "VOLUNTARY_REFUND":
                    reasonStr = "自愿退票";
                    break;
                case "DELAYED_FLIGHT":
                    reasonStr = "航班延误";
                    break;
                case "CANCELLED_FLIGHT":
                    reasonStr = "航班取消";
                    break;
                case "CHANGED_FLIGHT":
                    reasonStr = "航班调整";
                    break;
                case "OTHER":
                    reasonStr = "其他原因";
                    break;
            }
        }

        return reasonStr;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_intl_flight_refund_info_back:
                this.finish();
                break;
            case R.id.tv_intl_flight_refund_info_cancel:
                // The left button "取消" only closes the dialog. The right button "确定" finishes with
                // refundType "cancel".
                DialogUtil.showConfirmDialog(FlightRefundInfoActivity.this, -1, "取消退票", "是否取消退票", "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultIntent = new Intent();
                        resultIntent.putExtra("refundTag", 1);
                        resultIntent.putExtra("refundType", "cancel");
                        setResult(RESULT_OK, resultIntent);
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
            case R.id.tv_intl_flight_refund_info_comfirm:
                // Same dialog pattern as cancel. Callers must compare refundType against the exact
                // string "comfirm" as written here.
                DialogUtil.showConfirmDialog(FlightRefundInfoActivity.this, -1, "确认退票", "是否确认要退票,一旦确认,将无法取消退票操作。", "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resultIntent = new Intent();
                        resultIntent.putExtra("refundTag", 1);
                        resultIntent.putExtra("refundType", "comfirm");
                        setResult(RESULT_OK, resultIntent);
                        dialog.dismiss();
                        finish();
                    }
                });
                break;
        }
    }
}
