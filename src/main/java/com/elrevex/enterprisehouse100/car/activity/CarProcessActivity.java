/*
 * Follows a taxi order by order_no while it is waiting for, meeting or carrying the rider.
 * requestOrderStatus fetches the order detail, and each reply in one of the three live states is
 * drawn by bindOrder before the next fetch is scheduled. Any other state opens CarDetailActivity
 * with from_process set and closes this page. The one pollRunnable is what lets onDestroy cancel a
 * fetch that is still waiting.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.car.bean.order.ServiceOrder;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.tencent.tencentmap.mapsdk.maps.MapView;

/**
 * 行程中页面：司机已接单（waiting）、已到达（arrived）、行程中（processing）。
 * 每 8 秒查询一次订单，行程结束后进入订单详情（from_process）。
 */
public class CarProcessActivity extends BaseCarActivity {
    /**
     * Tag attached to every detail request from this page, built from the class name.
     */
    public final String getOrderInfoTag = this.getClass().getSimpleName() + "_get_order_info";

    private TitleBar titleBar;
    private String orderNo;
    private Handler handler = new Handler();
    /**
     * Kept as one field so the same object is both posted and removed; a new lambda for each post
     * could not be removed in onDestroy.
     */
    private Runnable pollRunnable = () -> requestOrderStatus();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_process);
        orderNo = getIntent().getStringExtra("order_no");
        titleBar = new TitleBar(this);
        titleBar.setTitle("", this);

        mapView = (MapView) findViewById(R.id.car_process_mv_map);
        tencentMap = mapView.getMap();
        uiSettings = tencentMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.showScaleView(false);

        // The first fetch runs at once; later fetches are posted only by its callbacks.
        requestOrderStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending poll so no further fetch starts once the page is gone.
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }

    private void requestOrderStatus() {
        HttpRequests.get(ApiUrls.getTaxiDetailUrl(false, orderNo))
                .tag(getOrderInfoTag)
                .execute(new JsonCallback<ResultResponse<CarOrder>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<CarOrder>> response) {
                        CarOrder order = response.body().data;
                        // Assumes data and service_order are present in every successful reply.
                        String state = order.service_order.state;
                        if ("waiting".equals(state) || "arrived".equals(state) || "processing".equals(state)) {
                            bindOrder(order);
                            // Scheduled from the reply, not at a fixed rate, so each poll starts 8
                            // seconds after the last answer and polls never overlap.
                            handler.postDelayed(pollRunnable, 8000);
                        } else {
                            // 行程结束（待支付、已完成、已取消）
                            Intent intent = new Intent(CarProcessActivity.this, CarDetailActivity.class);
                            intent.putExtra("order_no", order.no);
                            intent.putExtra("from_process", true);
                            startActivity(intent);
                            // Finishing here keeps Back from returning to a trip that has ended.
                            finish();
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<CarOrder>> response) {
                        // Errors keep polling at the same pace, so a short network loss does not
                        // stop tracking.
                        handler.postDelayed(pollRunnable, 8000);
                    }
                });
    }

    private void bindOrder(CarOrder order) {
        ServiceOrder service = order.service_order;
        // The title follows state_name from each reply, so it changes as the trip moves on.
        titleBar.titleView.setText(service.state_name);
        ((TextView) findViewById(R.id.car_process_tv_driver_name)).setText(service.driver_name);
        ((TextView) findViewById(R.id.car_process_tv_driver_car)).setText(service.driver_car_color + " " + service.driver_car_type);
        ((TextView) findViewById(R.id.car_process_tv_driver_card)).setText(service.driver_card);
        ((TextView) findViewById(R.id.car_process_tv_address)).setText(service.from + " - " + service.to);

        // 下单到司机接单用时
        int minute = DateTimeUtil.millisToMinutes(service.order_and_strive_time_diff * 1000, false);
        // The difference is multiplied by 1000 before going to the millisecond helpers; a minute
        // value of 0 blanks the number and hides its unit, and a second value of 0 blanks that
        // number.
        int second = DateTimeUtil.millisToSeconds(service.order_and_strive_time_diff * 1000, false);
        ((TextView) findViewById(R.id.car_process_tv_wait_time_minute)).setText(minute == 0 ? "" : minute + "");
        findViewById(R.id.car_process_tv_wait_time_minute_unit).setVisibility(minute == 0 ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.car_process_tv_wait_time_second)).setText(second == 0 ? "" : second + "");
        ((TextView) findViewById(R.id.car_process_tv_wait_time_point)).setText(ServiceOrder.getRandom(service.order_and_strive_time_diff));

        // 司机位置，没有时用出发地
        if (service.dlat > 0 && service.dlng > 0) {
            // Only positive driver coordinates count; otherwise the camera moves to the start
            // point if its coordinates are positive, or stays where it is.
            showIconMarker(service.dlat, service.dlng, R.mipmap.car_proccess_icon_driver_head);
            animateToLocation(service.dlat, service.dlng);
        } else if (service.flat > 0 && service.flng > 0) {
            animateToLocation(service.flat, service.flng);
        }
        // Drawn on every poll whichever branch ran above, using the start coordinates as they
        // arrived.
        showStartMarker(service.flat, service.flng, R.mipmap.car_wait_icon_loc_start);
    }
}
