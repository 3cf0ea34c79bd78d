/*
 * Shows one pickup/drop-off order, fetched by the number in the launching intent, and keeps it
 * current by polling. Each detail response schedules message 15 on the handler, 10 s after a
 * success or 3 s after a failure; that message reloads the detail until onDestroy sets destroyFlag
 * to -1. Each successful load stores the order in reception, and refreshViews then rebinds every
 * section and starts a driving-route query whose result comes back as message 40. While the order
 * waits for payment, a coupon can be loaded and selected, which lowers payAmount. Payment goes
 * through a pay-type dialog, an optional remark or company-rule check, and then
 * ConfirmPassActivity; cancelling sends a delete request that may first ask the user to accept a
 * fee.
 */
package com.elrevex.enterprisehouse100.reception.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.reception.bean.Reception;
import com.elrevex.enterprisehouse100.train.bean.TrainCompanyRule;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.elrevex.enterprisehouse100.unified.pay.PayTypeListDialog;
import com.elrevex.enterprisehouse100.unified.pay.PaySelectListener;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareBean;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareNewActivity;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.DrivingParam;
import com.tencent.lbssearch.object.result.DrivingResultObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PaySelectListener so that the pay-type dialog reports the user's chosen method back
 * through onPayTypeSelected.
 */
public class EstimateOrderDetailActivity extends BaseActivity implements PaySelectListener {

    /**
     * Order number, read once from the "order_no" extra; every request URL and payment extra on
     * this screen is built from it.
     */
    private String orderNo;
    /**
     * Latest order detail from the server, replaced on every poll; every bind method reads it, so
     * they run only after a successful load.
     */
    private Reception reception;

    /**
     * Reason passed to cancelOrder and kept here so that requestCancel, including a retry from the
     * fee confirm dialog, can put it in the cancel URL.
     */
    public String cancelReason;
    private TitleBar titleBar;
    /**
     * Created on the first tap of the title bar's right button and reused on later taps.
     */
    private CancelReasonDialog moreMenu;

    /**
     * Stays null until the coupon request succeeds; after that an empty list means the server
     * returned none, and bindCouponView shows this differently from null.
     */
    private List<WelfareBean> welfareList;
    /**
     * Coupon applied to the price, or null for none; set either to the first list item during
     * auto-selection or from the picker result.
     */
    private WelfareBean selectedWelfare;
    /**
     * Amount handed to the pay-type dialog: the order total minus the selected coupon's price,
     * floored at 0.
     */
    private double payAmount;

    private PayTypeListDialog payDialog;
    /**
     * Time in ms of the last confirm tap that opened the pay dialog; it is 0 before any tap.
     */
    private long lastConfirmClickTime;

    /**
     * Tag strings label each kind of request and are built from the class simple name, for example
     * "EstimateOrderDetailActivity_get_detail" for the detail poll.
     */
    public final String detailTag = getClass().getSimpleName() + "_get_detail";
    public final String welfareTag = getClass().getSimpleName() + "_get_welfare";
    public final String cancelTag = getClass().getSimpleName() + "_cancel_order";

    /**
     * Holds 0 while the screen is alive and -1 once onDestroy runs; the response callbacks and the
     * handler check it so that nothing is reloaded or rebound after destruction.
     */
    private int destroyFlag = 0;
    // 15：轮询订单详情，40：路线查询结果
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, whether a poll or a route result, first closes the wait dialog.
            dismissWaitDialog();
            switch (msg.what) {
                case 15:
                    // A delayed poll can still arrive after onDestroy; this check stops it from
                    // starting another request, which ends the polling loop.
                    if (destroyFlag != -1) {
                        loadOrderDetail(false);
                    }
                    break;
                case 40:
                    // Only the first route is used. Example: a distance of 12345 divided by 1000
                    // gives 12.345, formatted to one decimal as about 12.3 km; a duration of 35.0
                    // is cut to 35 for the minutes text.
                    DrivingResultObject obj = (DrivingResultObject) msg.obj;
                    if (obj != null && obj.result != null) {
                        List<DrivingResultObject.Route> routes = obj.result.routes;
                        if (routes != null && routes.size() > 0) {
                            DrivingResultObject.Route route = routes.get(0);
                            int duration = (int) route.duration;
                            String distance = StringUtil.formatDecimal(route.distance / 1000f, 1);
                            showRouteInfo(duration, distance);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private String payCode;
    private boolean autoSelectWelfare = true;
    public final String companyRuleTag = getClass().getSimpleName() + "_company_use_rule";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate_order_detail);
        orderNo = getIntent().getStringExtra("order_no");
        Log.e(className, "order_no:" + orderNo);

        titleBar = new TitleBar(this);
        // The right title button opens the cancel-reason dialog; loadOrderDetail makes it visible
        // only in the states where cancelling is offered.
        titleBar.setup("订单详情", R.mipmap.icon_back, this, "取消订单", this);
        // The first load shows the loading dialog; later polls started by the handler pass false,
        // so they run without one.
        loadOrderDetail(true);
    }

    @Override
    protected void onDestroy() {
        // Marks the screen as gone, so pending delayed messages and late responses stop the
        // polling chain instead of extending it.
        destroyFlag = -1;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.toolbar_tv_right:
                if (moreMenu == null) {
                    moreMenu = new CancelReasonDialog(this);
                }
                moreMenu.show();
                break;
            case R.id.order_detail_tv_rule:
                Intent intent = new Intent(EstimateOrderDetailActivity.this, EstimateTipActivity.class);
                startActivity(intent);
                break;
            case R.id.order_detail_tbv_recall:
                // Closes every order-list screen in the activity stack as well as this one;
                // bindStatus shows this button only for the three failed states.
                ActivityStack.getInstance().finishActivitiesOf(EstimateOrderListActivity.class);
                finish();
                break;
            case R.id.order_detail_tbv_comfirm:  //确认支付
                // Throttles the confirm button. Only a result of -1 opens the dialog and records
                // the tap time; any other value is shown in a toast as the seconds left before the
                // 5000 ms window ends.
                long leftSeconds = DateTimeUtil.getRemainingSeconds(lastConfirmClickTime, 5000);
                if (leftSeconds == -1) {
                    lastConfirmClickTime = System.currentTimeMillis();
                    // The dialog is built once and afterwards only given the current payAmount, so
                    // a coupon change made after the first open still reaches it.
                    if (payDialog == null) {
                        payDialog = new PayTypeListDialog(EstimateOrderDetailActivity.this, this, payAmount);
                    } else {
                        payDialog.setAmount(payAmount);
                    }
                    payDialog.show();
                } else {
                    ToastUtil.showToast(EstimateOrderDetailActivity.this, "请等待" + leftSeconds + "秒后再操作");
                }
                break;
            case R.id.order_detail_rl_coupon_: {
                // While the order awaits payment, the first tap only fetches the coupon list, with
                // a loading dialog. Once welfareList exists, or in any other state, the tap opens
                // the picker screen with the current coupon id and gets the choice back under
                // request code 300.
                if (reception != null && "wait_pay".equals(reception.state) && welfareList == null) {
                    loadWelfareList(true);
                } else {
                    Intent couponIntent = new Intent(this, WelfareNewActivity.class);
                    couponIntent.putExtra("isChoice", true);
                    couponIntent.putExtra("order_id", orderNo);
                    if (selectedWelfare != null) {
                        couponIntent.putExtra("welfare_id", selectedWelfare.id);
                    }
                    startActivityForResult(couponIntent, 300);
                }
                break;
            }
            case R.id.order_detial_iv_drive_phone:
                // This click can only happen after bindCarInfo has attached the listener, which it
                // does only when a driver name is present.
                dialPhone(reception.service_order.driver_tel);
                break;
            default:
                break;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call; an empty
     * or null number shows a toast instead.
     */
    public void dialPhone(String phone) {
        if (StringUtil.isNotEmpty(phone)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        } else {
            ToastUtil.showToast(EstimateOrderDetailActivity.this, "号码不存在");
        }
    }

    /**
     * 加载订单详情
     */
    private void loadOrderDetail(boolean isShowDialog) {
        if (isShowDialog) {
            showLoadingDialog();
        }
        // The order number is appended directly to the detail URL path.
        GetRequest<ResultResponse<Reception>> request = HttpRequests.get(ApiUrls.CAR_ORDER_DETAIL + orderNo);
        request.tag(detailTag).execute(
                new JsonCallback<ResultResponse<Reception>>(EstimateOrderDetailActivity.this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<Reception>> response) {
                        // reception is replaced even after destruction, but views are bound only
                        // while the screen is alive and the order is not null.
                        reception = response.body().data;
                        if (destroyFlag != -1 && reception != null) {
                            // These states keep the cancel button visible; every other state hides
                            // it.
                            if ("wait_pay".equals(reception.state) || "confirm_order".equals(reception.state)
                                    || "checkout_succeed".equals(reception.state) || "accept_confirm".equals(reception.state)
                                    || "accept_succeed".equals(reception.state)) {
                                titleBar.rightView.setVisibility(View.VISIBLE);
                            } else {
                                titleBar.rightView.setVisibility(View.GONE);
                            }
                            // Coupons are fetched automatically only while the order awaits
                            // payment, no payment has started, auto-selection is on and nothing is
                            // chosen yet. After a non-empty list picks its first item, or an empty
                            // list turns auto-selection off, later polls skip this step.
                            if ("wait_pay".equals(reception.state) && autoSelectWelfare && selectedWelfare == null
                                    && (StringUtil.isEmpty(reception.pay_state) || "pending".equals(reception.pay_state))) {
                                loadWelfareList(false);
                            }
                            // This resets payAmount to the full total; bindCouponView, which runs
                            // inside refreshViews, subtracts the selected coupon again while the
                            // order awaits payment, so the discount survives each poll.
                            payAmount = reception.total_amount;
                            refreshViews();
                        }
                        // Each response schedules the next poll, so polling continues as a single
                        // chain: 10 s after a success and 3 s after an error.
                        if (destroyFlag != -1) {
                            handler.sendEmptyMessageDelayed(15, 10000);
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<Reception>> response) {
                        ToastUtil.showToast(EstimateOrderDetailActivity.this, response.getException().getMessage());
                        if (destroyFlag != -1) {
                            handler.sendEmptyMessageDelayed(15, 3000);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Closes the loading dialog from the first load whether the request
                        // succeeded or failed.
                        dismissWaitDialog();
                    }
                }
        );
    }


    /**
     * 加载优惠券
     */
    private void loadWelfareList(boolean isShowDialog) {
        if (isShowDialog) {
            showLoadingDialog();
        }
        GetRequest<ResultResponse<List<WelfareBean>>> request = HttpRequests.<ResultResponse<List<WelfareBean>>>get(ApiUrls.COUPONS_V2)
                .params("no", orderNo);
        request.tag(welfareTag).execute(new JsonCallback<ResultResponse<List<WelfareBean>>>(EstimateOrderDetailActivity.this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<WelfareBean>>> response) {
                // A fresh list replaces any earlier one, so repeated loads never stack duplicates.
                // An empty result still leaves a non-null list, which tells bindCouponView that
                // the fetch took place.
                welfareList = new ArrayList<>();
                List<WelfareBean> list = response.body().data;
                if (list != null && list.size() > 0) {
                    welfareList.addAll(list);
                    // With auto-selection on, the first coupon returned becomes the applied one.
                    if (autoSelectWelfare) {
                        selectedWelfare = welfareList.get(0);
                    }
                } else {
                    // When no coupons come back, the choice is cleared and auto-selection is
                    // turned off so that later polls do not fetch again.
                    selectedWelfare = null;
                    autoSelectWelfare = false;
                }
                // Rebinds only the coupon row and the bottom price, the two parts that depend on
                // the coupon.
                bindCouponView();
                bindBottomBar();
            }

            // A failed coupon fetch changes nothing: welfareList stays null, so the row still
            // invites a tap to load.
            @Override
            public void onError(HttpResponse<ResultResponse<List<WelfareBean>>> response) {

            }

            @Override
            public void onFinish() {
                dismissWaitDialog();
            }
        });
    }

    /**
     * 显示取消的操作
     */
    protected void showCancelConfirm(String message, String cancelBtn, String confirmBtn) {
        // The negative button only closes the dialog. The positive button closes it and resends
        // the cancel with expensed set to true, meaning the user has accepted the charge.
        DialogUtil.showConfirmDialog(this, message, cancelBtn, confirmBtn,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestCancel(true);
                    }
                });
    }

    /**
     * 取消接送机
     */
    public void cancelOrder(String cancelReason) {
        // A paid order (pay_state set and not "pending") is first checked against its car-use
        // time; an unpaid order is cancelled at once with expensed set to false.
        this.cancelReason = cancelReason;
        if (StringUtil.isNotEmpty(reception.pay_state) && !"pending".equals(reception.pay_state)) {
            // car_use_time is parsed as "yyyy-MM-dd HH:mm" and compared using a one-hour window
            // (60 * 60 * 1000 = 3600000 ms). A status of 1 leads to the warning that cancelling
            // now charges the full fee; any other value cancels without asking.
            int serviceGap = DateTimeUtil.getTimeStatus(reception.service_order.car_use_time, "yyyy-MM-dd HH:mm", 60 * 60 * 1000);
            if (serviceGap == 1) {
                showCancelConfirm("距离您用车的时间不足1小时，若取消订单将收取全额费用", "取消", "确认");
            } else {
                requestCancel(false);
            }
        } else {
            requestCancel(false);
        }
    }

    /**
     * 发起取消请求
     */
    private void requestCancel(boolean expensed) {
        // Both the reason and the expensed flag go into the URL built by ApiUrls; true is sent
        // only after the user has confirmed a charge.
        String url = ApiUrls.getCarCancelUrl(orderNo, cancelReason, expensed);
        DeleteRequest<ResultResponse<Reception>> request = HttpRequests.delete(url);
        request.tag(cancelTag).execute(new JsonCallback<ResultResponse<Reception>>(EstimateOrderDetailActivity.this, "取消中...") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<Reception>> response) {
                // On success the screen closes, and the polling loop then stops through
                // destroyFlag in onDestroy.
                ToastUtil.showToast(EstimateOrderDetailActivity.this, "取消订单成功");
                finish();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<Reception>> response) {
                String message = response.getException().getMessage();
                if (StringUtil.isNotEmpty(message)) {
                    // A server error that carries a fee is read from the text after the first
                    // colon. Example: "penalty:12.5" splits into "penalty" and "12.5", giving
                    // 12.5, which is shown with two decimals in a confirm dialog whose accept
                    // button retries with expensed set to true. An empty message shows nothing.
                    if (message.contains("penalty")) {
                        double amount = Double.valueOf(message.split(":")[1]);
                        showCancelConfirm("取消此单，将会收取手续费 ¥ " + StringUtil.formatTwoDecimals(amount), "暂不取消", "取消订单");
                    } else {
                        ToastUtil.showToast(EstimateOrderDetailActivity.this, message);
                    }
                }
            }
        });
    }


    /**
     * 展示线路
     *
     * @param duration 耗时
     * @param distance 距离
     */
    private void showRouteInfo(int duration, String distance) {
        // The text gives the distance in kilometres and the driving time in minutes.
        TextView travelText = (TextView) findViewById(R.id.order_detail_tv_travel);
        travelText.setText("预计路程" + distance + "公里 行驶" + duration + "分钟");
    }

    private void queryDrivingRoute() {
        DrivingParam drivingParam = new DrivingParam();
        // The order's coordinates are narrowed to float to build the search Location objects.
        Location from = new Location((float) reception.service_order.start_latitude, (float) reception.service_order.start_longitude);
        Location to = new Location((float) reception.service_order.end_latitude, (float) reception.service_order.end_longitude);
        drivingParam.from(from);
        drivingParam.to(to);
        // The Runnable is called with run() directly, so the search starts on the calling thread;
        // its result reaches the views through handler message 40.
        new Runnable() {
            @Override
            public void run() {
                TencentSearch tencentSearch = new TencentSearch(EstimateOrderDetailActivity.this);
                tencentSearch.getDirection(drivingParam, new HttpResponseListener() {
                    @Override
                    public void onSuccess(int i, BaseObject baseObject) {
                        // Only a non-null result is posted; a failure is ignored, and the travel
                        // text keeps whatever it showed before.
                        if (baseObject != null) {
                            Message message = handler.obtainMessage();
                            message.what = 40;
                            message.obj = baseObject;
                            handler.sendMessage(message);
                        }
                    }

                    @Override
                    public void onFailure(int i, String s, Throwable throwable) {

                    }
                });
            }
        }.run();
    }

    /**
     * Runs after each successful poll. Every bind method reads reception, and the route query is
     * sent again each time.
     */
    private void refreshViews() {
        bindStatus();
        bindCarInfo();
        bindServiceType();
        bindPassengerInfo();
        bindPriceInfo();
        bindCouponView();
        bindBottomBar();
        queryDrivingRoute();
    }

    /**
     * 绑定状态信息
     */
    private void bindStatus() {
        View statusLayout = findViewById(R.id.order_detail_rl_top);
        TextView statusText = (TextView) findViewById(R.id.order_detail_tv_status);
        TextView statusTipText = (TextView) findViewById(R.id.order_detail_tv_status_tip);
        TextBorderView confirmBtn = (TextBorderView) findViewById(R.id.order_detail_tbv_expense);
        TextBorderView recallBtn = (TextBorderView) findViewById(R.id.order_detail_tbv_recall);
        // Sets the header background: red for awaiting payment or abnormal, grey for cancelled and
        // the three failed states, blue for everything else.
        if ("wait_pay".equals(reception.state) || "abnormal".equals(reception.state)) {
            statusLayout.setBackground(getResources().getDrawable(R.mipmap.img_status_red));
        } else if ("canceled".equals(reception.state) || "accept_failed".equals(reception.state)
                || "submit_failed".equals(reception.state) || "checkout_failed".equals(reception.state)) {
            statusLayout.setBackground(getResources().getDrawable(R.mipmap.img_status_grey));
        } else {
            statusLayout.setBackground(getResources().getDrawable(R.mipmap.img_status_blue));
        }
        // The recall button appears only for the three failed states.
        if ("accept_failed".equals(reception.state) || "submit_failed".equals(reception.state)
                || "checkout_failed".equals(reception.state)) {
            recallBtn.setOnClickListener(this);
            recallBtn.setVisibility(View.VISIBLE);
        } else {
            recallBtn.setVisibility(View.GONE);
        }
        // The tip text comes from the first matching state; any state not listed gets an empty
        // tip.
        if ("wait_pay".equals(reception.state)) {
            statusTipText.setText(reception.created_at + "下单\n请在5分钟内完成支付");
        } else if ("abnormal".equals(reception.state)) {
            statusTipText.setText("请联系客服");
        } else if ("canceled".equals(reception.state) && StringUtil.isNotEmpty(reception.pay_state)
                && "pay_succeed".equals(reception.pay_state)) {
            statusTipText.setText("收取手续费后的退款\n将在7-10天内返还");

        } else if ("submit_failed".equals(reception.state) || "checkout_failed".equals(reception.state)
                || "accept_failed".equals(reception.state)) {
            statusTipText.setText("退款将在7-10天内返还");
        } else if ("paid".equals(reception.state) || "confirm_order".equals(reception.state)
                || "checkout_succeed".equals(reception.state)) {
            statusTipText.setText("确认接单后\n车辆信息将通过短信发送给您");
        } else if ("accept_succeed".equals(reception.state) || "accept_confirm".equals(reception.state)) {
            statusTipText.setText("可联系司机沟通您的行程");
        } else {
            statusTipText.setText("");
        }
        statusText.setText(reception.state_name);
    }

    /**
     * 绑定车辆信息
     */
    private void bindCarInfo() {
        View carLy = findViewById(R.id.order_detial_rl_car_info);
        // The driver section, and with it the dial listener, appears only once the order carries a
        // driver name.
        if (StringUtil.isNotEmpty(reception.service_order.driver_name)) {
            carLy.setVisibility(View.VISIBLE);
            TextView nameTv = (TextView) findViewById(R.id.order_detial_tv_drive_name);
            TextView typeTv = (TextView) findViewById(R.id.order_detial_tv_drive_type);
            TextView carTv = (TextView) findViewById(R.id.order_detial_tv_driver_card);
            ImageView phoneTv = (ImageView) findViewById(R.id.order_detial_iv_drive_phone);
            phoneTv.setOnClickListener(this);
            nameTv.setText(reception.service_order.driver_name);
            typeTv.setText(reception.service_order.vehicle_brand + " " + reception.service_order.vehicle_color);
            carTv.setText(reception.service_order.vehicle_no);
        } else {
            carLy.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定接送机类型
     */
    private void bindServiceType() {
        ImageView iconImg = (ImageView) findViewById(R.id.order_detail_iv_type);
        TextView typeText = (TextView) findViewById(R.id.order_detail_tv_type);
        TextView departText = (TextView) findViewById(R.id.order_detail_tv_depart);
        TextView arriveText = (TextView) findViewById(R.id.order_detail_tv_arrive);
        TextView timeText = (TextView) findViewById(R.id.order_detail_tv_time);
        TextView ruleText = (TextView) findViewById(R.id.order_detail_tv_rule);
        ruleText.setOnClickListener(this);
        // Product ids 12 and 13 get the plane icon and every other id gets the train icon; in
        // bindPassengerInfo the flight-number row appears only for 12.
        if (reception.service_order.product_id == 12 || reception.service_order.product_id == 13) {
            iconImg.setImageResource(R.mipmap.reception_icon_plane);
        } else {
            iconImg.setImageResource(R.mipmap.reception_icon_train);
        }
        typeText.setText(reception.service_order.product_name + "-" + reception.service_order.car_type_name);
        departText.setText(reception.service_order.start_address);
        arriveText.setText(reception.service_order.end_address);
        timeText.setText(reception.service_order.car_use_time);
    }


    /**
     * 绑定乘机人信息
     */
    private void bindPassengerInfo() {
        TextView nameText = (TextView) findViewById(R.id.order_detial_tv_person_name);
        TextView phoneText = (TextView) findViewById(R.id.order_detial_tv_person_phone);
        View flightLy = findViewById(R.id.order_detial_rl_flight);
        TextView flightText = (TextView) findViewById(R.id.order_detial_tv_flight);
        TextView remarkText = (TextView) findViewById(R.id.order_detial_tv_remark);
        nameText.setText(reception.service_order.contact_name);
        phoneText.setText(reception.service_order.contact_phone);
        if (reception.service_order.product_id == 12) {
            flightLy.setVisibility(View.VISIBLE);
            flightText.setText(reception.service_order.flight_no);
        } else {
            flightLy.setVisibility(View.GONE);
        }
        // Reception.getRemark builds the remark text from the memo category, the project name and
        // the memo.
        remarkText.setText(Reception.getRemark(reception.memo_category, reception.project_name, reception.memo));
    }

    /**
     * 绑定金额信息
     */
    private void bindPriceInfo() {
        TextView orderTimeText = (TextView) findViewById(R.id.order_detail_tv_create_time);
        TextView orderNoText = (TextView) findViewById(R.id.order_detail_tv_order_no);
        TextView orderStatusText = (TextView) findViewById(R.id.order_detail_tv_order_status);
        View originPriceLy = findViewById(R.id.order_detail_rl_order_price);
        View couponLy = findViewById(R.id.order_detail_rl_coupon);
        View payTypeLy = findViewById(R.id.order_detail_rl_pay_type);
        View payLy = findViewById(R.id.order_detail_rl_pay_price);
        View chargeLy = findViewById(R.id.order_detail_rl_poundage);

        orderTimeText.setText(reception.created_at);
        orderNoText.setText(reception.no);
        orderStatusText.setText(reception.state_name);
        // The price breakdown rows appear only when pay_state is "pay_succeed"; otherwise all five
        // are hidden.
        if (StringUtil.isNotEmpty(reception.pay_state) && "pay_succeed".equals(reception.pay_state)) { //已支付
            originPriceLy.setVisibility(View.VISIBLE);
            couponLy.setVisibility(View.VISIBLE);
            payTypeLy.setVisibility(View.VISIBLE);
            payLy.setVisibility(View.VISIBLE);
            chargeLy.setVisibility(View.VISIBLE);

            TextView orderPriceText = (TextView) findViewById(R.id.order_detail_tv_order_price);
            TextView couponNameText = (TextView) findViewById(R.id.order_detail_tv_coupon_name);
            TextView couponPriceText = (TextView) findViewById(R.id.order_detail_tv_coupon_price);
            TextView payTypeText = (TextView) findViewById(R.id.order_detail_tv_pay_type);
            TextView payService = (TextView) findViewById(R.id.order_detail_tv_pay_price);
            TextView chargeText = (TextView) findViewById(R.id.order_detail_tv_poundage);

            orderPriceText.setText("¥ " + StringUtil.formatTwoDecimals(reception.total_amount));
            // Without a coupon name, the coupon row shows the "not used" label instead of an
            // amount.
            if (StringUtil.isNotEmpty(reception.coupon_name)) {
                couponNameText.setText(reception.coupon_name);
                couponPriceText.setText("- ¥ " + StringUtil.formatTwoDecimals(reception.coupon_amount));
            } else {
                couponNameText.setText("");
                couponPriceText.setText("未使用");
            }
            payTypeText.setText(StringUtil.isEmpty(reception.pay_type_name) ? "" : reception.pay_type_name);
            payService.setText("¥ " + StringUtil.formatTwoDecimals(reception.amount));
            chargeText.setText("¥ " + StringUtil.formatTwoDecimals(reception.service_order.penalty_amount));

        } else {
            originPriceLy.setVisibility(View.GONE);
            couponLy.setVisibility(View.GONE);
            payTypeLy.setVisibility(View.GONE);
            payLy.setVisibility(View.GONE);
            chargeLy.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定底部栏信息
     */
    private void bindBottomBar() {
        View bottomLy = findViewById(R.id.order_detail_rl_bottom);
        // The bottom pay bar appears only while the order awaits payment and no payment has
        // started, that is, while pay_state is empty or "pending".
        if ("wait_pay".equals(reception.state) && (StringUtil.isEmpty(reception.pay_state)
                || "pending".equals(reception.pay_state))) {
            bottomLy.setVisibility(View.VISIBLE);
            TextView priceText = (TextView) findViewById(R.id.order_detail_tv_price);
            TextBorderView confirmBtn = (TextBorderView) findViewById(R.id.order_detail_tbv_comfirm);
            confirmBtn.setOnClickListener(this);
            if (selectedWelfare == null) {
                priceText.setText("¥ " + StringUtil.formatTwoDecimals(reception.total_amount));
            } else {
                // Shows the price after the coupon, floored at zero. Example: total 120 with
                // coupon 20 shows 100 with two decimals; total 80 with coupon 100 gives -20, so ¥
                // 0 is shown.
                if (reception.total_amount - selectedWelfare.price <= 0) {
                    priceText.setText("¥ " + "0");
                } else {
                    priceText.setText("¥ " + StringUtil.formatTwoDecimals(reception.total_amount - selectedWelfare.price));
                }
            }
        } else {
            bottomLy.setVisibility(View.GONE);
        }
    }

    private void bindCouponView() {
        View couponLy = findViewById(R.id.order_detail_rl_coupon_);
        // The coupon-choice row appears only while the order awaits payment; it also keeps
        // payAmount in step with the current selection.
        if ("wait_pay".equals(reception.state)) {
            couponLy.setVisibility(View.VISIBLE);
            couponLy.setOnClickListener(this);
            TextView couponNameText = (TextView) findViewById(R.id.order_detail_tv_coupon_name_);
            TextView couponPriceText = (TextView) findViewById(R.id.order_detail_tv_coupon_price_);
            if (selectedWelfare == null) {
                // null means the list has not been fetched yet (the row asks for a tap), an empty
                // list means none are usable, and otherwise the count is shown.
                if (welfareList == null) {
                    couponNameText.setText("点击获取优惠券");
                } else if (welfareList.size() == 0) {
                    couponNameText.setText("无可用福利券");
                } else {
                    couponNameText.setText("有 " + welfareList.size() + " 张可用福利券");
                }
                couponPriceText.setText("");
                payAmount = reception.total_amount;
            } else {
                couponNameText.setText(selectedWelfare.name);
                couponPriceText.setText("- ¥ " + selectedWelfare.price);
                // Uses the same floor as the bottom bar, so the amount passed to the pay dialog
                // never goes below 0.
                if (reception.total_amount - selectedWelfare.price <= 0) {
                    payAmount = 0;
                } else {
                    payAmount = reception.total_amount - selectedWelfare.price;
                }
            }
        } else {
            couponLy.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Request codes 100 and 200 both pass RESULT_OK on to the caller and close this screen;
        // 200 comes from startPayment.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            // A coupon returned by the picker is matched by id against welfareList and turns
            // auto-selection back on; if no id matches, the previous selection stays. A null
            // coupon clears the choice and turns auto-selection off, so polling will not pick one
            // again.
            WelfareBean couponItem = (WelfareBean) data.getExtras().get("WelfareBean");
            if (couponItem != null) {
                autoSelectWelfare = true;
                for (int i = 0; i < welfareList.size(); i++) {
                    if (welfareList.get(i).id == couponItem.id) {
                        selectedWelfare = welfareList.get(i);
                        break;
                    }
                }
            } else {
                autoSelectWelfare = false;
                selectedWelfare = null;
            }
            bindBottomBar();
            bindCouponView();
        } else if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            // The remark result stores the memo on reception, so the remark check in
            // onPayTypeSelected passes on the next attempt; only the remark text view is
            // refreshed.
            String memoCategory = data.getStringExtra("remark_use");
            ProjectCenter projectCenter = (ProjectCenter) data.getExtras().get("remark_attri");
            String memo = data.getStringExtra("remark_memo");
            reception.memo = memo;
            TextView remarkText = (TextView) findViewById(R.id.order_detial_tv_remark);
            remarkText.setText(Reception.getRemark(memoCategory, projectCenter == null ? "" : projectCenter.name, memo));
        }
    }

    @Override
    public void onPayTypeSelected(String alias, String type) {
        // payCode is kept for startPayment, which forwards it together with avoid_close when it is
        // not empty.
        payCode = type;
        // The two third-party aliases map to pay modes 1 and 2 and skip the remark and
        // company-rule checks; any other alias reaches mode 0 only after those checks.
        if ("支付宝支付".equals(alias)) {
            startPayment(1);
        } else if ("微信支付".equals(alias)) {
            startPayment(2);
        } else if (PreferenceStore.getBooleanPreference(EstimateOrderDetailActivity.this, "EnterPrise_UserInfo"
                , "WriteNote", false) && StringUtil.isEmpty(reception.memo)) {
            ToastUtil.showToast(EstimateOrderDetailActivity.this, "请先填写备注信息");
            Intent intent = new Intent(EstimateOrderDetailActivity.this, RemarkActivity.class);
            intent.putExtra("title", "接送机备注");
            intent.putExtra("type", 2);
            intent.putExtra("order_no", reception.no);
            startActivityForResult(intent, 600);
        } else if (StringUtil.isNotEmpty(reception.approve_flow_order_id)) {
            startPayment(0);
        } else {
            checkCompanyRule();
        }
    }

    /**
     * 获取乘车人的公司约车规则
     */
    private void checkCompanyRule() {
        GetRequest<ResultResponse<TrainCompanyRule>> request = HttpRequests.get(ApiUrls.CAR_CAN_BOOK);
        request.tag(companyRuleTag).execute(new JsonCallback<ResultResponse<TrainCompanyRule>>(EstimateOrderDetailActivity.this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<TrainCompanyRule>> response) {
                TrainCompanyRule trainCompanyRule = response.body().data;
                // Only an explicit can_book of true allows payment; a null rule or false shows the
                // rule-violation toast.
                if (trainCompanyRule != null && trainCompanyRule.can_book) {
                    startPayment(0);
                } else {
                    ToastUtil.showToast(EstimateOrderDetailActivity.this, "当前接送机不符合企业订票规则");
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<TrainCompanyRule>> response) {
                ToastUtil.showToast(EstimateOrderDetailActivity.this, response.getException().getMessage());
            }
        });
    }

    public void startPayment(int payMethod) {
        Intent intent = new Intent(EstimateOrderDetailActivity.this, ConfirmPassActivity.class);
        intent.putExtra("pay_order", orderNo);
        // pay_type is always 2 when payment starts from this screen.
        intent.putExtra("pay_type", 2);
        intent.putExtra("pay_mode", payMethod); // 1、支付宝，2、微信，0、不调取三方平台
        // The coupon id is sent only when one is selected, so the payment screen receives the same
        // coupon shown here.
        if (selectedWelfare != null) {
            intent.putExtra("coupon_id", selectedWelfare.id);
        }
        if (StringUtil.isNotEmpty(payCode)) {
            intent.putExtra("avoid_close", true);
            intent.putExtra("pay_code", payCode);
        }
        // Starts payment under request code 200; a RESULT_OK return closes this screen as well.
        startActivityForResult(intent, 200);
    }
}
