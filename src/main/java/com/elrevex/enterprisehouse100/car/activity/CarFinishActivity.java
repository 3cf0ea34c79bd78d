/*
 * Shows the summary screen for a finished car order. onCreate reads the order number from the
 * Intent and starts loadOrder. That request's success callback stores the order and calls
 * showOrder, which fills the views and wires the two buttons. Reward coupons from the order are
 * listed. When the coupon tip screen, opened with request code 100, returns RESULT_OK,
 * handleWelfare opens the booking screen for that coupon type. It then closes this screen along
 * with the car order list and detail screens.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bus.activity.BusBookActivity;
import com.elrevex.enterprisehouse100.car.adapter.WelfareAdapter;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.car.bean.order.ServiceOrder;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneBookActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightHomeActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.jd.activity.JDActivity;
import com.elrevex.enterprisehouse100.reception.activity.ReceptionActivity;
import com.elrevex.enterprisehouse100.train.activity.TrainBookActivity;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareBean;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareTipActivity;
import com.elrevex.enterprisehouse100.util.AnalyticsUtil;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.MyListView;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * 行程结束页面
 */
public class CarFinishActivity extends BaseActivity {
    private String orderNo;
    private boolean welfare;
    private TitleBar titleBar;

    /**
     * Tag attached to the detail request in loadOrder, so that request can be found by this name,
     * which is built from the runtime class name.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_order_info";
    /**
     * Set only by the loadOrder success callback; showOrder and the button listeners it wires
     * depend on it being non-null.
     */
    private CarOrder order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_finish);
        // The "order_no" and "welfare" extras are the same keys that start() puts into the Intent.
        orderNo = getIntent().getStringExtra("order_no");
        welfare = getIntent().getBooleanExtra("welfare", false);

        titleBar = new TitleBar(this);
        titleBar.setTitle("订单已完成",this);

        // No view content is filled here; the screen stays at its layout defaults until the
        // request in loadOrder succeeds.
        loadOrder();
    }

    /**
     * 加载订单详情
     */
    private void loadOrder() {
        //获取订单详情
        GetRequest<ResultResponse<CarOrder>> request = HttpRequests.get(ApiUrls.getTaxiDetailUrl(false, orderNo));
        // On success, a missing data body shows a toast and closes the screen, so showOrder never
        // sees a null order.
        request.tag(requestTag).execute(new JsonCallback<ResultResponse<CarOrder>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CarOrder>> response) {
                order = response.body().data;
                if (order == null) {
                    ToastUtil.showToast(CarFinishActivity.this, "订单数据错误");
                    finish();
                } else {
                    showOrder();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<CarOrder>> response) {
                // On error the screen stays open with unfilled views, and the buttons wired in
                // showOrder get no listener from this class.
                ToastUtil.showToast(CarFinishActivity.this, response.getException().getMessage());
            }
        });
    }


    /**
     * 显示订单数据
     */
    private void showOrder() {
        //结算
        ImageView car_finish_iv_order_icon = (ImageView) findViewById(R.id.car_finish_iv_order_icon);
        TextView car_finish_tv_order_server = (TextView) findViewById(R.id.car_finish_tv_order_server);
        TextView car_finish_tv_point_tip = (TextView) findViewById(R.id.car_finish_tv_point_tip);
        TextView car_finish_tv_order_amount = (TextView) findViewById(R.id.car_finish_tv_order_amount);
        TextView car_finish_tv_order_amount_unit = (TextView) findViewById(R.id.car_finish_tv_order_amount_unit);
        TextView car_finish_tv_welfare = (TextView) findViewById(R.id.car_finish_tv_welfare);

        // The provider source string picks the icon and provider line. Any other value leaves both
        // at whatever the layout defines.
        if ("didi".equals(order.service_order.source)) {
            car_finish_iv_order_icon.setImageResource(R.mipmap.estimate_icon_car_didi);
            car_finish_tv_order_server.setText("本次服务由滴滴出行提供");
        } else if ("shenzhou".equals(order.service_order.source)) {
            car_finish_iv_order_icon.setImageResource(R.mipmap.estimate_icon_car_shenzhou);
            car_finish_tv_order_server.setText("本次服务由神舟专车提供");
        } else if ("caocao".equals(order.service_order.source)) {
            car_finish_iv_order_icon.setImageResource(R.mipmap.estimate_icon_car_caocao);
            car_finish_tv_order_server.setText("本次服务由曹操专车提供");
        } else if ("yidao".equals(order.service_order.source)) {
            car_finish_iv_order_icon.setImageResource(R.mipmap.estimate_icon_car_yidao);
            car_finish_tv_order_server.setText("本次服务由易道专车提供");
        }

        // order_and_strive_time_diff drives the point tip, the wait-time digits and the random
        // line below.
        car_finish_tv_point_tip.setText(ServiceOrder.getPointTip(order.service_order.order_and_strive_time_diff));
        car_finish_tv_order_amount.setText(StringUtil.formatTwoDecimals(order.amount));
        car_finish_tv_order_amount_unit.setText("元");

        // The coupon line is only written when a coupon name exists; otherwise the welfare text
        // keeps its layout value.
        if (StringUtil.isNotEmpty(order.coupon_name)) {
            car_finish_tv_welfare.setText("优惠券-" + StringUtil.formatTwoDecimals(order.coupon_amount) + "元");
        }
        TextBorderView tbv_report = (TextBorderView) findViewById(R.id.car_finish_tbv_look);
        // Both buttons use this activity as listener, so their clicks go to onClick. They are only
        // wired after the order has loaded.
        tbv_report.setOnClickListener(this);
        TextBorderView tv_back = (TextBorderView) findViewById(R.id.car_finish_tv_back);
        tv_back.setOnClickListener(this);

        findViewById(R.id.car_finish_ll_wait_time).setVisibility(View.VISIBLE);
        //等待时长（分）
        TextView car_process_tv_wait_time_minute = (TextView) findViewById(R.id.car_process_tv_wait_time_minute);
        TextView car_process_tv_wait_time_minute_unit = (TextView) findViewById(R.id.car_process_tv_wait_time_minute_unit);
        // The diff is multiplied by 1000 before both conversions, so it is passed as seconds and
        // converted from milliseconds. A zero minute count hides the unit and blanks the number,
        // so only the seconds part shows.
        int minute = DateTimeUtil.millisToMinutes(order.service_order.order_and_strive_time_diff * 1000, false);
        if (minute == 0) {
            car_process_tv_wait_time_minute_unit.setVisibility(View.GONE);
            car_process_tv_wait_time_minute.setText("");
        } else {
            car_process_tv_wait_time_minute_unit.setVisibility(View.VISIBLE);
            car_process_tv_wait_time_minute.setText(minute + "");
        }
        //等待时长（秒）
        TextView car_process_tv_wait_time_second = (TextView) findViewById(R.id.car_process_tv_wait_time_second);
        int second = DateTimeUtil.millisToSeconds(order.service_order.order_and_strive_time_diff * 1000, false);
        // A zero second count is shown as an empty string rather than "0".
        car_process_tv_wait_time_second.setText(second == 0 ? "" : second + "");
        TextView car_process_tv_wait_time_point = (TextView) findViewById(R.id.car_process_tv_wait_time_point);
        car_process_tv_wait_time_point.setText(ServiceOrder.getRandom(order.service_order.order_and_strive_time_diff));

        //福利加载
        if (order.reward_coupons != null && order.reward_coupons.size() > 0) {
            AnalyticsUtil.onEvent(context, "CarDetailActivity_welfare_active");
            View rl_get_welfare = findViewById(R.id.car_finish_rl_get_welfare);
            MyListView lv_welfare = (MyListView) findViewById(R.id.car_finish_lv_welfare);
            rl_get_welfare.setVisibility(View.VISIBLE);
            lv_welfare.setAdapter(new WelfareAdapter(this, order.reward_coupons));
        }
    }


    /**
     * Holds the coupon passed to openWelfareTip, because onActivityResult acts on this saved bean
     * rather than on the returned Intent.
     */
    private WelfareBean welfareBean;

    /**
     * Public so code outside this class can open the tip screen for one coupon. Request code 100
     * must match the check in onActivityResult.
     */
    public void openWelfareTip(WelfareBean welfareBean) {
        this.welfareBean = welfareBean;
        Intent intent = new Intent(this, WelfareTipActivity.class);
        intent.putExtra("WelfareBean", welfareBean);
        startActivityForResult(intent, 100);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:

                finish();
                break;
            // Opens the detail screen for the same order number without closing this one.
            case R.id.car_finish_tbv_look:
                Intent detail = new Intent(context, CarDetailActivity.class);
                detail.putExtra("order_no", orderNo);
                startActivity(detail);
                break;
            case R.id.car_finish_tv_back:
                // Closes any open car order list and detail screens from the shared ActivityStack
                // before finishing, so leaving skips past them.
                ActivityStack.getInstance().finishActivitiesOf(CarOrderListActivity.class);
                ActivityStack.getInstance().finishActivitiesOf(CarDetailActivity.class);
                finish();
                break;
        }
    }

    /**
     * Builds the Intent with both extras that onCreate reads; a caller outside an Activity context
     * must supply one that can start activities.
     */
    public static void start(Context context, String orderNo, boolean welfare) {
        Intent detail = new Intent(context, CarFinishActivity.class);
        detail.putExtra("order_no", orderNo);
        detail.putExtra("welfare", welfare);
        context.startActivity(detail);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the tip screen opened with code 100 leads anywhere; a cancel
        // leaves this screen as it is.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            //优惠券跳转
            handleWelfare(welfareBean);
        }
    }

    /**
     * 根据优惠券类型跳转到相应的服务
     */
    public void handleWelfare(WelfareBean welfare) {
        // A null rule_type only shows a toast. Unlike every other path, nothing is opened and no
        // screen is closed.
        if (welfare.rule_type == null) {
            ToastUtil.showToast(this, "此优惠券数据暂不可用，请联系客服");
        } else {
            //首先判断跳转用车
            if (welfare.isCar()) {
                startActivity(new Intent(this, CarHomeActivity.class));
            } else if (welfare.isHotel()) {
                startActivity(new Intent(this, HotelBookActivity.class));
            } else {
                //判断只跳一个服务
                if (welfare.rule_type.size() == 0) {
                    //判断为主页
                    startActivity(new Intent(this, MainActivityKT.class));
                } else if (welfare.rule_type.size() > 1) {
                    //判断为主页
                    startActivity(new Intent(this, MainActivityKT.class));
                } else {
                    //判断跳转火车
                    if ("huochepiao".equals(welfare.rule_type.get(0)) || "TrainOrder".equals(welfare.rule_type.get(0)) || "TrainGrab".equals(welfare.rule_type.get(0)) || "TrainInsurance".equals(welfare.rule_type.get(0))) {
                        startActivity(new Intent(this, TrainBookActivity.class));
                    }
                    //判断跳转机票
                    else if ("jipiao".equals(welfare.rule_type.get(0)) || "FlightOrder".equals(welfare.rule_type.get(0)) || "FlightInsurance".equals(welfare.rule_type.get(0))) {
                        startActivity(new Intent(this, PlaneBookActivity.class));
                    }
                    //判断跳转国际机票
                    else if ("InternationalFlightInsurance".equals(welfare.rule_type.get(0))) {
                        startActivity(new Intent(this, FlightHomeActivity.class));
                    }
                    //判断跳转用车
                    else if ("taxi".equals(welfare.rule_type.get(0)) || "multi_taxi".equals(welfare.rule_type.get(0)) || "TaxiOrder".equals(welfare.rule_type.get(0))) {
                        startActivity(new Intent(this, CarHomeActivity.class));
                    }
                    //判断跳转接待
                    else if ("CarOrder".equals(welfare.rule_type.get(0))) {
                        startActivity(new Intent(this, ReceptionActivity.class));
                    }
                    //判断为京东
                    else if ("jd".equals(welfare.rule_type.get(0)) || "JdOrder".equals(welfare.rule_type.get(0))) {
                        startActivity(new Intent(this, JDActivity.class));
                    }
                    //判断跳转酒店
                    else if ("hotel".equals(welfare.rule_type.get(0)) || "HotelOrder".equals(welfare.rule_type.get(0))) {
                        startActivity(new Intent(this, HotelBookActivity.class));
                    }
                    //判断跳转汽车票
                    else if ("BusOrder".equals(welfare.rule_type.get(0))) {
                        startActivity(new Intent(this, BusBookActivity.class));
                    }
                }
            }
            // Runs after any branch with a non-null rule_type, so the car list, detail and this
            // screen close once the target screen is started.
            ActivityStack.getInstance().finishActivitiesOf(CarOrderListActivity.class);
            ActivityStack.getInstance().finishActivitiesOf(CarDetailActivity.class);
            finish();

        }

    }


}
