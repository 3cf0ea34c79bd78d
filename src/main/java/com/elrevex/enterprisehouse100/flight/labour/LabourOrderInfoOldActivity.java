/*
 * Shows the details of one manual flight order opened from LabourOrderOldActivity, fetching them
 * from the server by order number. onCreate reads the number from the "labourOrderNum" extra,
 * binds the views and starts loadDetail. loadDetail's callback stores the response in orderInfo
 * and calls fillData only when data came back, so until then the views keep what the layout gives
 * them. Times are split into date and time and trimmed for display. The insurance row follows the
 * same visibility rule as in LabourOrderInfoActivity.
 */
package com.elrevex.enterprisehouse100.flight.labour;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.flight.labour.labour.LabourOrderInfoBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class LabourOrderInfoOldActivity extends BaseActivity{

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
    private TextView passengerNameText,passengerIdText;

    /**
     * Null until loadDetail succeeds with data. fillData reads it without a null check, so it must
     * only be called from that success path.
     */
    private LabourOrderInfoBean orderInfo;
    /**
     * Appended directly to the detail URL in loadDetail.
     */
    private String orderNum;

    /**
     * Tag put on the detail request, built from the class name plus "_get_detail".
     */
    public final String detailTag = this.getClass().getSimpleName() + "_get_detail";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as LabourOrderInfoActivity, but the contact views are not bound
        // here.
        setContentView(R.layout.activity_labour_order_info);
        orderNum = getIntent().getStringExtra("labourOrderNum");
        initViews();
        loadDetail();
    }

    private void initViews() {
        TitleBar titleBar = new TitleBar(this);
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
        orderNumberText.setText(orderInfo.order_no);
        // The status field shows out_order_state.
        orderStatusText.setText(orderInfo.out_order_state);
        planeTypeText.setText("航班号" + orderInfo.flight_num);
        planePriceText.setText("￥" + orderInfo.price);

        passengerNameText.setText(orderInfo.passenger_name);
        passengerIdText.setText(orderInfo.passenger_id_no);

        // Expects "date time" strings; an empty value leaves both fields unset, and one without a
        // space shows only the date.
        String[] time = null;
        if (StringUtil.isNotEmpty(orderInfo.departure_time_text)) {
            time = orderInfo.departure_time_text.split(" ");
        }
        if (time != null) {
            startDateText.setText(time[0]);
            if (time.length > 1) {
                // Drops the last three characters of the time, so "08:30:00" shows as "08:30".
                startTimeText.setText(time[1].substring(0,time[1].length()-3));
            }
        }
        startAirportText.setText(orderInfo.departure);
        String[] arriveTime = null;
        if (StringUtil.isNotEmpty(orderInfo.arrive_time_text)) {
            arriveTime = orderInfo.arrive_time_text.split(" ");
        }
        if (arriveTime != null) {
            endDateText.setText(arriveTime[0]);
            if (arriveTime.length > 1) {
                // Same trim for arrival, so "14:05:00" becomes "14:05".
                endTimeText.setText(arriveTime[1].substring(0,arriveTime[1].length()-3));
            }
        }
        endAirportText.setText(orderInfo.destination);

        // Shown only when name and price are both non-empty and the name is not the literal "无".
        if (StringUtil.isNotEmpty(orderInfo.insurance_order_name) && StringUtil.isNotEmpty(orderInfo.insurance_order_price)) {
            if ("无".equals(orderInfo.insurance_order_name)) {
                insuranceLayout.setVisibility(View.GONE);
            } else {
                insuranceLayout.setVisibility(View.VISIBLE);
                insuranceNameText.setText(orderInfo.insurance_order_name);
                insurancePriceText.setText("￥" + orderInfo.insurance_order_price);
            }

        } else {
            insuranceLayout.setVisibility(View.GONE);
        }
    }

    public void loadDetail() {
        // The order number is concatenated onto the base detail URL as it stands.
        GetRequest<ResultResponse<LabourOrderInfoBean>> request = (GetRequest) HttpRequests.get(ApiUrls.ARTIFICAL_ORDER_DETAIL + orderNum).tag(detailTag);
        request.execute(new JsonCallback<ResultResponse<LabourOrderInfoBean>>(this,"") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<LabourOrderInfoBean>> response) {
                ResultResponse<LabourOrderInfoBean> result = response.body();
                orderInfo = result.data;
                // If data comes back null, the screen stays unfilled and no message is shown.
                if(orderInfo!=null){
                    fillData();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<LabourOrderInfoBean>> response) {
                // A failure shows the exception's message as a toast and leaves the views
                // unfilled.
                ToastUtil.showToast(LabourOrderInfoOldActivity.this, response.getException().getMessage());
            }

        });
    }
}
