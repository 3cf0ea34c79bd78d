/*
 * Shows a car order while it waits for a driver, polling the order detail endpoint every 8 seconds
 * and ticking a wait clock once a second on the main-thread handler. onCreate reads the order
 * number and pay type from the intent and starts the first poll. While the order is pending, that
 * poll binds it once and starts the clock. Each poll result either schedules the next poll or
 * moves on to the trip, payment or home screen. The clock and poll runnables share one handler, so
 * onDestroy removes both and handleMessage ignores messages once the activity is going away.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.tencent.tencentmap.mapsdk.maps.MapView;

/**
 * 等待应答页面
 */

public class CarWaitActivity extends BaseCarActivity {
    private TitleBar titleDialog;
    private View waitLayout;
    private TextView waitTimeText;
    private TextView passengerText;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView cancelText;
    private View shenzhouTipView;

    /**
     * Tags are built from the class name, so this one reads "CarWaitActivity_get_order_info".
     */
    public final String getOrderInfoTag = this.getClass().getSimpleName() + "_get_order_info";
    public final String cancelOrderTag = this.getClass().getSimpleName() + "_cancel_order";

    private String orderNo; //订单号
    private String payType; //支付方式
    /**
     * Bumped once a second by timerRunnable and wrapped back to 0 on reaching 300 in the handler,
     * so the clock runs from 00:00 to 04:59 and then restarts.
     */
    private int waitSeconds = 0; //已等待时间

    private CarOrder carOrder; //订单信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_wait);
        // Either extra may be absent; payType is only checked for emptiness in backToHome and
        // passed on to the home screen after a cancel.
        orderNo = getIntent().getStringExtra("order_no");
        payType = getIntent().getStringExtra("pay_type");
        initViews();
        // The loading dialog opened here is closed in the first poll's onFinish, whether that poll
        // succeeds or fails.
        showLoadingDialog();
        requestOrderStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both runnables keep re-posting themselves, so without removing them the handler would
        // keep polling the server and updating views after the screen is gone.
        handler.removeCallbacks(timerRunnable);
        handler.removeCallbacks(pollRunnable);
    }

    private void initViews() {
        titleDialog = new TitleBar(this);
        titleDialog.setTitle("等待应答", this);
        waitLayout = findViewById(R.id.car_wait_rl_wait);
        waitTimeText = (TextView) findViewById(R.id.car_wait_tv_wait_time);
        passengerText = (TextView) findViewById(R.id.car_wait_tv_wait_passenger);
        progressBar = (ProgressBar) findViewById(R.id.car_wait_pb);
        progressText = (TextView) findViewById(R.id.car_wait_tv_progress);
        cancelText = (TextView) findViewById(R.id.car_wait_tv_cancle);
        cancelText.setOnClickListener(this);
        shenzhouTipView = findViewById(R.id.car_wait_ll_shenzhou_tip);

        // mapView, tencentMap and uiSettings are fields of the base activity; the map is made
        // non-rotatable and non-tiltable, and its controls are hidden.
        mapView = ((MapView) findViewById(R.id.car_wait_mv_map));
        tencentMap = mapView.getMap();
        uiSettings = tencentMap.getUiSettings();
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false); //隐藏缩放控件
        uiSettings.setCompassEnabled(false);
        uiSettings.setLogoSize(1);
        uiSettings.showScaleView(false); //不显示比例尺
    }

    /**
     * Re-runs the poll; every place that schedules it uses the same 8000 ms delay.
     */
    private Runnable pollRunnable = () -> requestOrderStatus();

    /**
     * Runs one second after refreshWaitUi posts it and passes the new count to handleMessage as
     * message 100, which calls refreshWaitUi again and so re-posts this runnable, giving one tick
     * per second.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            waitSeconds++;
            handler.sendEmptyMessage(100);
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops ticks that arrive after the activity or its fragment manager has been torn
            // down, so no view is touched on a dead screen.
            if (isDestroyed() || isFinishing() || getFragmentManager().isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case 100:
                    // The wrap runs before formatting, so a count of 300 is shown as 00:00, never
                    // as 05:00.
                    if (waitSeconds == 300) {//5分钟循环一次
                        waitSeconds = 0;
                    }
                    // Builds a zero-padded mm:ss string; for example, 125 seconds gives minute 2
                    // and second 5, which are shown as "02:05".
                    int minute = waitSeconds / 60;
                    String time = minute < 10 ? "0" + minute : minute + "";
                    time += ":";
                    int second = waitSeconds % 60;
                    time = second < 10 ? time + "0" + second : time + second;
                    refreshWaitUi(time);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.car_wait_tv_cancle:
                showCancelDialog();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * The first button confirms and sends the cancel request; the second only closes the dialog
     * and keeps waiting.
     */
    private void showCancelDialog() {
        DialogUtil.showConfirmDialog(this, R.mipmap.car_wait_icon_cancle_tip_1, "再等一会儿，很快就为您找到司机啦！", "确认取消", "继续等待", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                HttpRequests.get(ApiUrls.getTaxiCancelUrl(orderNo))
                        .tag(cancelOrderTag)
                        .execute(new JsonCallback<ResultResponse>(CarWaitActivity.this, "取消订单中...") {
                            @Override
                            public void onSuccess(HttpResponse<ResultResponse> response) {
                                ToastUtil.showToast(CarWaitActivity.this, "取消订单成功");
                                // After a successful cancel, the car-call screens below are closed
                                // and a new home screen is opened with the same pay type, so Back
                                // does not lead to the cancelled order.
                                ActivityStack.getInstance().finishActivitiesOf(CarCallActivity.class);
                                Intent intent = new Intent(CarWaitActivity.this, CarHomeActivity.class);
                                intent.putExtra("pay_type", payType);
                                startActivity(intent);
                                finish();
                            }

                            @Override
                            public void onError(HttpResponse<ResultResponse> response) {
                                ToastUtil.showToast(CarWaitActivity.this, response.getException().getMessage());
                            }
                        });
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Fetches the order detail and routes on service_order.state. A pending order, any state not
     * listed and any failed request all schedule another poll in 8 seconds.
     */
    private void requestOrderStatus() {
        HttpRequests.get(ApiUrls.getTaxiDetailUrl(true, orderNo))
                .tag(getOrderInfoTag)
                .execute(new JsonCallback<ResultResponse<CarOrder>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<CarOrder>> response) {
                        CarOrder carOrderBean = response.body().data;
                        if ("pending".equals(carOrderBean.service_order.state)) {
                            //待调度
                            orderNo = carOrderBean.no;
                            // Only the first pending result is bound; later polls leave carOrder
                            // and the running clock alone, so the passenger and time text keep
                            // that first response.
                            if (CarWaitActivity.this.carOrder == null) {
                                bindOrderInfo(carOrderBean);
                            }
                            // Re-centres the map on the start point on every pending poll,
                            // skipping coordinates that are zero or negative.
                            if (carOrder != null && carOrder.service_order.flat > 0 && carOrder.service_order.flng > 0) {
                                animateToLocation(carOrder.service_order.flat, carOrder.service_order.flng);
                            }
                            handler.postDelayed(pollRunnable, 8000);
                        } else if ("waiting".equals(carOrderBean.service_order.state) || "arrived".equals(carOrderBean.service_order.state) || "processing".equals(carOrderBean.service_order.state)) {
                            //进入行程页
                            Intent intent = new Intent(CarWaitActivity.this, CarProcessActivity.class);
                            // Waiting, arrived and processing all open the trip screen with the
                            // order number, and the call screens are closed so Back skips them.
                            intent.putExtra("order_no", carOrderBean.no);
                            startActivity(intent);
                            ActivityStack.getInstance().finishActivitiesOf(CarCallActivity.class);
                            finish();
                        } else if ("pending_pay".equals(carOrderBean.service_order.state)) {
                            //待支付
                            Intent intent = new Intent(CarWaitActivity.this, CarDetailActivity.class);
                            intent.putExtra("order_no", carOrderBean.no);
                            startActivity(intent);
                            ActivityStack.getInstance().finishActivitiesOf(CarCallActivity.class);
                            finish();
                        } else if ("timeout".equals(carOrderBean.service_order.state) || "cancel".equals(carOrderBean.service_order.state)) {
                            //超时 已取消
                            handler.removeCallbacks(timerRunnable);
                            // Both loops are stopped before the dialog opens, so no poll or tick
                            // fires while it is shown; its button leads to backToHome.
                            handler.removeCallbacks(pollRunnable);
                            DialogUtil.showSingleButtonDialog(CarWaitActivity.this, -1, "附近运力不足，建议更换其他服务商", "我知道了", false, false, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    backToHome();
                                }
                            });
                        } else if ("binvalid".equals(carOrderBean.service_order.state)) {
                            //无效订单
                            backToHome();
                        } else {
                            handler.postDelayed(pollRunnable, 8000);
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<CarOrder>> response) {
                        // A failed request is retried after the same 8 seconds as a normal pending
                        // poll.
                        handler.postDelayed(pollRunnable, 8000);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Closes the loading dialog opened in onCreate; later polls call this
                        // again as well.
                        dismissWaitDialog();
                    }
                });
    }

    /**
     * Opens the home screen only when no pay type came in; with a pay type, the screen just
     * finishes and returns to whatever lies under it.
     */
    private void backToHome() {
        if (StringUtil.isEmpty(payType)) {
            startActivity(new Intent(this, CarHomeActivity.class));
        }
        finish();
    }

    /**
     * 初始化订单信息
     */
    private void bindOrderInfo(CarOrder carOrder) {
        this.carOrder = carOrder;
        // Names of four or more characters use 12sp text instead of 14sp so they fit the row.
        if (StringUtil.isNotEmpty(carOrder.service_order.passenger_name) && carOrder.service_order.passenger_name.length() >= 4) {
            passengerText.setTextSize(12);
        } else {
            passengerText.setTextSize(14);
        }
        // An empty name shows "本人" in front of the phone number instead.
        if (StringUtil.isEmpty(carOrder.service_order.passenger_name)) {
            passengerText.setText("本人 " + carOrder.service_order.passenger_phone);
        } else {
            passengerText.setText(carOrder.service_order.passenger_name + " " + carOrder.service_order.passenger_phone);
        }
        // Order type 0 shows "现在用车"; any other type shows the departure time string as received.
        if (carOrder.service_order.order_type == 0) {
            waitTimeText.setText("现在用车");
        } else {
            waitTimeText.setText(carOrder.service_order.departure_time);
        }
        // Shows 00:00 at once and starts the one-second clock through refreshWaitUi.
        refreshWaitUi("00:00");
    }

    /**
     * 等待时间刷新，区分神州单和其他订单
     */
    private void refreshWaitUi(String time) {
        // Reads the order saved by bindOrderInfo, so it must not run before the first bind. The
        // dispatched tip replaces the wait panel when the stored order is pending, its source
        // matches the literal checked here and the time helper returns 2 for the departure time
        // with a 60*60*1000 ms window.
        if ("pending".equals(carOrder.service_order.state) //待调度
                && "shenzhou".equals(carOrder.service_order.source) //神州
                && DateTimeUtil.getTimeStatus(carOrder.service_order.departure_time, "yyyy-MM-dd HH:mm", 60 * 60 * 1000) == 2) {
            shenzhouTipView.setVisibility(View.VISIBLE);
            titleDialog.titleView.setText("已派单");
            waitLayout.setVisibility(View.GONE);

            showIconMarker(carOrder.service_order.flat, carOrder.service_order.flng, R.mipmap.use_car_icon_my_position);
        } else {
            titleDialog.titleView.setText("等待应答");
            shenzhouTipView.setVisibility(View.GONE);
            waitLayout.setVisibility(View.VISIBLE);
            // The bar is given the raw second count.
            progressBar.setProgress(waitSeconds);
            progressText.setText(time + "    正在通知附近司机");

            showIconMarker(carOrder.service_order.flat, carOrder.service_order.flng, R.mipmap.car_wait_icon_loc_start);
            showStartMarker(carOrder.service_order.tlat, carOrder.service_order.tlng, R.mipmap.car_wait_icon_loc_end);
        }
        // Posted on every refresh, including the first one from bindOrderInfo; each tick leads
        // back here, which keeps the clock running.
        handler.postDelayed(timerRunnable, 1000);
    }

    @Override
    public void onBackPressed() {
        // Also closes the car-call screens, so Back from waiting lands below them.
        super.onBackPressed();
        ActivityStack.getInstance().finishActivitiesOf(CarCallActivity.class);
        finish();
    }
}
