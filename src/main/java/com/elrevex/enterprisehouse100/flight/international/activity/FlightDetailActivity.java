package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.international.adapter.FlightDetailAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;
import com.elrevex.enterprisehouse100.view.MyListView;

public class FlightDetailActivity extends BaseActivity {
    private FlightServiceResultBean serviceResult;
    private City fromCity;
    private City toCity;
    private FlightServiceVerifyBean verify;
    /**
     * Holds the "isSingle" flag only so it can be passed on to the order screen.
     */
    private boolean singleTrip;
    private int approveFlowOrderId;

    private TextView confirmButton;
    private ImageView backButton;
    private TextView fromCityView;
    private TextView toCityView;
    private MyListView detailList;
    private FlightDetailAdapter detailAdapter;
    private TabLayout tabLayout;
    private ViewPager pager;
    private TextView priceView;
    private TextView remainSeatView;
    private TextView cabinTypeView;
    private String cabinType;
    /**
     * Set when the activity object is created; onRestart measures the elapsed time from this
     * value.
     */
    private long loadTime = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_detail);
        readArguments();
        bindViews();
    }

    private void readArguments() {
        fromCity = (City) getIntent().getExtras().get("fromCity");
        toCity = (City) getIntent().getExtras().get("togoCity");
        // A missing "isSingle" extra counts as a single trip, and a missing approval flow id
        // becomes -1.
        singleTrip = getIntent().getBooleanExtra("isSingle", true);
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        verify = (FlightServiceVerifyBean) getIntent().getExtras().get("Verify");
        serviceResult = (FlightServiceResultBean) getIntent().getExtras()
                .get("ServiceResult");
        // Holds the raw cabin code; it is turned into a display name with cabinClassName both for
        // the label and when it is forwarded.
        cabinType = (String)getIntent().getExtras().get("cabinType");
        //行李规则 退票规则 其他规则 改签规则
        for (int i = 0;i<verify.rules.size();i++){
            Log.w("行李规则",String.valueOf(verify.rules.get(i).baggage));
            Log.w("退票规则",String.valueOf(verify.rules.get(i).refund));
            Log.w("其他规则",String.valueOf(verify.rules.get(i).other));
            Log.w("规则",String.valueOf(verify.rules.get(i).rebook));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        long startTime = System.currentTimeMillis();
        // 15 * 60 * 1000 = 900000 ms. Returning after 16 minutes shows the dialog, and returning
        // after 10 minutes does nothing.
        if (startTime >= loadTime + (15 * 60 * 1000)) {
            DialogUtil.showMessageDialog(this, -1, "代理商信息可能有变,请重新查询", "确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // loadTime moves forward only when the button is pressed. If the
                            // dialog closes some other way, the next restart shows it again. The
                            // new window is counted from the restart time, not from the click.
                            loadTime = startTime;
                            dialog.dismiss();
                        }
                    });

        }

    }

    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.flight_detail_back);
        fromCityView = (TextView) findViewById(R.id.flight_detail_from_city);
        toCityView = (TextView) findViewById(R.id.flight_detail_togo_city);
        detailList = (MyListView) findViewById(R.id.detail_list_view);
        tabLayout = (TabLayout) findViewById(R.id.detail_tab_layout);
        pager = (ViewPager) findViewById(R.id.detail_pager);
        cabinTypeView = (TextView) findViewById(R.id.cabin_type);
        confirmButton = (TextView) findViewById(R.id.comfirm);
        remainSeatView = (TextView) findViewById(R.id.remain_seat);
        priceView = (TextView) findViewById(R.id.price);
        confirmButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Unlike the round-trip screens, the full short_name of both cities is shown, with no
        // splitting on "/".
        fromCityView.setText(fromCity.short_name);
        toCityView.setText(toCity.short_name);
        cabinTypeView.setText(FlightListUtils.cabinClassName(cabinType));
        // The detail list is built from the whole service result, while the price and seat count
        // below come from the verify bean.
        detailAdapter = new FlightDetailAdapter(this, serviceResult);
        detailList.setAdapter(detailAdapter);

        // Ties the tabs to the pager, so the tab titles come from whatever adapter the pager
        // holds.
        tabLayout.setupWithViewPager(pager);

        priceView.setText("￥" + verify.displayPrice);
        // The seat badge appears only for a positive count; zero or a negative value hides it, and
        // e.g. 3 shows as "剩3张".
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
            case R.id.flight_detail_back:
                finish();
                break;
            case R.id.comfirm:
                // The origin is forwarded under "formCity", not the "fromCity" key read above, so
                // the order screen must read it by that name.
                Intent filighDetailIntent = new Intent(this, FlightOrderActivity.class);
                filighDetailIntent.putExtra("ServiceResult", serviceResult);
                filighDetailIntent.putExtra("Verify", verify);
                filighDetailIntent.putExtra("formCity", fromCity);
                filighDetailIntent.putExtra("togoCity", toCity);
                filighDetailIntent.putExtra("isSingle", singleTrip);
                filighDetailIntent.putExtra("approve_flow_order_id", approveFlowOrderId);
                // The forwarded "cabinType" is the display name, not the raw code this screen
                // received.
                filighDetailIntent.putExtra("cabinType",FlightListUtils.cabinClassName(cabinType));
                startActivity(filighDetailIntent);
                break;
            default:
                break;
        }
    }
}
