/*
 * Shows one car-hire order fetched by its order number and drives the actions on it: paying,
 * choosing a coupon, applying for reimbursement, rating, complaining and calling the driver.
 * onCreate reads the intent extras and calls loadOrder. On success, bindOrderViews fills each
 * screen section according to service_order.state. For a pending_pay order it also fetches the
 * coupon list and pre-selects the first coupon. The fields order, welfareList, selectedWelfare,
 * useWelfare and payAmount are shared by the bind methods, the click handler and onActivityResult,
 * and bindBottomBar recomputes payAmount whenever the coupon changes. Child screens report back
 * through request codes 200 (reimbursement), 300 (coupon chooser) and 400 (payment confirmation).
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.elrevex.enterprisehouse100.unified.pay.PayTypeListDialog;
import com.elrevex.enterprisehouse100.unified.pay.PaySelectListener;
import com.elrevex.enterprisehouse100.unified.reimburse.ReimBurseActivity;
import com.elrevex.enterprisehouse100.unified.reimburse.Reimburse;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareBean;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareNewActivity;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PaySelectListener so the PayTypeListDialog created in onClick can call back
 * onPayTypeSelected with the chosen method.
 */
public class CarDetailActivity extends BaseActivity implements PaySelectListener {
    /**
     * Stays null until the first coupon request succeeds, then holds a non-null list that may be
     * empty; bindWelfareView uses null versus empty to choose between a fetch prompt and a
     * none-available label.
     */
    private List<WelfareBean> welfareList;
    /**
     * Stays null until loadOrder succeeds; onClick and every bind method read its fields, which is
     * why onClick ignores everything but the back button while it is null.
     */
    private CarOrder order;
    /**
     * The coupon applied to this payment; its id is sent as welfare_id to the chooser and as
     * coupon_id to the payment screen, and its price is subtracted in bindBottomBar.
     */
    private WelfareBean selectedWelfare;
    /**
     * Updated only when a pay tap is accepted, so rejected taps within the 5000 ms window do not
     * extend the wait.
     */
    private long lastPayClickTime;//点击支付时间记录
    private String orderNo;
    /**
     * Starts as order.total_amount after each load, then bindBottomBar lowers it by the coupon
     * price, never below 0; it is the amount handed to the pay-type dialog.
     */
    private double payAmount;
    /**
     * Taken from the from_process extra; when true and the pay type name is 企业支付, bindOrderViews
     * opens CarFinishActivity. It is cleared after a successful payment so the reload does not
     * open that screen a second time.
     */
    private boolean fromProcess;
    /**
     * Each request kind gets its own tag, built from the class's simple name plus a suffix, so
     * requests from this screen can be identified per kind.
     */
    public final String orderInfoTag = getClass().getSimpleName() + "_get_order_info";
    public final String welfareTag = getClass().getSimpleName() + "_get_welfare";
    public final String appraiseTag = getClass().getSimpleName() + "_appraise";
    public final String complainTag = getClass().getSimpleName() + "_complain";
    private ImageView questionIcon;
    private CarAppraiseDialog appraiseDialog;
    private CarComplainDialog complainDialog;
    private PayTypeListDialog payDialog;
    /**
     * Starts true so the first pending_pay load auto-selects a coupon; set to false when the user
     * returns from the chooser without one, which stops loadOrder and loadWelfareList from picking
     * one again.
     */
    private boolean useWelfare = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);
        new TitleBar(this).init("订单信息", this);
        // The question icon gets a listener so that tapping it hides it again, while tapping the
        // fare-question row shows it (see onClick).
        questionIcon = (ImageView) findViewById(R.id.car_detail_iv_question);
        questionIcon.setOnClickListener(this);
        // orderNo is the key for every request this screen sends and for the payment intent.
        orderNo = getIntent().getStringExtra("order_no");
        fromProcess = getIntent().getBooleanExtra("from_process", false);
        loadOrder();
    }

    @Override
    public void onClick(View v) {
        // The back button is always handled. Every other branch reads fields of order, so those
        // clicks are dropped until a load has succeeded.
        if (v.getId() == com.boling.enterprisehouse100.R.id.toolbar_iv_left || order != null) {
            switch (v.getId()) {
                case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                    finish();
                    break;
                case R.id.car_detail_tv_complain://投诉
                    if (complainDialog == null) {
                        complainDialog = new CarComplainDialog(this, order);
                    }
                    complainDialog.show();
                    break;
                case R.id.car_detail_tv_appraise:
                    if (appraiseDialog == null) {
                        appraiseDialog = new CarAppraiseDialog(this, order);
                    }
                    appraiseDialog.show();
                    break;
                case R.id.car_detail_tbv_pay:
                    // A result of -1 is treated as the 5000 ms window having passed; any other
                    // value is shown to the user as the seconds still to wait.
                    if (DateTimeUtil.getRemainingSeconds(lastPayClickTime, 5000) == -1) {//5秒内不可重复支付
                        lastPayClickTime = System.currentTimeMillis();
                        //公司、商旅、个人、信用支付直接确认，其余先选择支付方式
                        if ("Company".equals(order.pay_type) || "Business".equals(order.pay_type)
                                || "Personal".equals(order.pay_type) || "Credit".equals(order.pay_type)) {
                            // Mode 0 goes straight to ConfirmPassActivity without asking for a pay
                            // method.
                            payOrder(0);
                        } else {
                            // The dialog is built once; later taps only refresh its amount,
                            // because a coupon change in between alters payAmount.
                            if (payDialog == null) {
                                payDialog = new PayTypeListDialog(this, this, payAmount, new boolean[]{false, true, true});
                            } else {
                                payDialog.setAmount(payAmount);
                            }
                            payDialog.show();
                        }
                    } else {
                        ToastUtil.showToast(this, "请等待" +
                                DateTimeUtil.getRemainingSeconds(lastPayClickTime, 5000) + "秒后再操作");
                    }
                    break;
                case R.id.car_detail_ll_fare_quest:
                    questionIcon.setVisibility(ImageView.VISIBLE);
                    break;
                case R.id.car_detail_iv_question:
                    questionIcon.setVisibility(ImageView.GONE);
                    break;
                case R.id.car_detail_rl_walfare:
                    // On the first tap for an unpaid order whose coupons were never fetched, this
                    // only fetches them with a loading dialog; a later tap opens
                    // WelfareNewActivity in choice mode, passing the current coupon id so the
                    // chooser can mark it, and the result arrives under code 300.
                    if ("pending_pay".equals(order.service_order.state)
                            && welfareList == null) {
                        loadWelfareList(true);
                    } else {
                        Intent intent = new Intent(this, WelfareNewActivity.class);
                        intent.putExtra("isChoice", true);
                        intent.putExtra("order_id", order.no);
                        if (selectedWelfare != null)
                            intent.putExtra("welfare_id", selectedWelfare.id);
                        startActivityForResult(intent, 300);
                    }
                    break;
                case R.id.car_detail_iv_drive_phone://拨打司机电话
                    // callPhone shows a toast instead of dialing when the driver has no number.
                    callPhone(order.service_order.driver_phone);
                    break;
                case R.id.car_detail_tbv_expense://申请报销
                    applyReimburse();
                    break;
                case R.id.car_use_ll_car_insurance://出行意外险
                    // Reachable only for insured orders whose source is not didi, because
                    // bindPriceAndInsurance attaches the click listener only in that case.
                    Intent intent = new Intent(context, MyWebActivity.class);//跳转到web页面
                    intent.putExtra("hasTitle", true);
                    intent.putExtra("title", "出行意外险");
                    intent.putExtra("zoom", 70);
                    intent.putExtra("url", "http://insurance.example/front/insure_infos/taxi_insurance");
                    startActivity(intent);

                    break;
            }
        }
    }

    //申请报销
    private void applyReimburse() {
        // Copies the order into a Reimburse record: type_content is from and to joined by "-",
        // time is begin_charge_time, and cost is "¥ " followed by order.amount passed through
        // StringUtil.formatTwoDecimals. It starts under code 200, whose OK result closes this
        // screen as well.
        Reimburse reiburse = new Reimburse();
        reiburse.no = order.no;
        reiburse.type = "用车";
        reiburse.type_content = order.service_order.from + "-" + order.service_order.to;
        reiburse.time = order.service_order.begin_charge_time;
        reiburse.cost = "¥ " + StringUtil.formatTwoDecimals(order.amount);
        Intent intent = new Intent(this, ReimBurseActivity.class);
        intent.putExtra("Reimburse", reiburse);
        startActivityForResult(intent, 200);
    }

    /**
     * Uses ACTION_DIAL, which only opens the dialer with the number filled in and leaves placing
     * the call to the user; an empty or missing number shows a toast instead.
     */
    public void callPhone(String phoneNo) {
        if (StringUtil.isNotEmpty(phoneNo)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phoneNo);
            intent.setData(data);
            startActivity(intent);
        } else {
            ToastUtil.showToast(this, "号码不存在");
        }
    }

    @Override
    public void onPayTypeSelected(String payName, String payCode) {
        // Maps the dialog's display name to a pay mode: the Alipay name gives 1 and the WeChat Pay
        // name gives 2. Any other name does nothing, and payCode is not used.
        if ("支付宝支付".equals(payName)) {
            payOrder(1);
        } else if ("微信支付".equals(payName)) {
            payOrder(2);
        }
    }

    //支付
    public void payOrder(int payMode) {
        // Opens the password confirmation screen for this order; pay_type is always 1 and pay_mode
        // is 0, 1 or 2 from the caller. coupon_id is added only when a coupon is selected, and the
        // result comes back under code 400.
        Intent intent = new Intent(this, ConfirmPassActivity.class);
        intent.putExtra("pay_order", orderNo);
        intent.putExtra("pay_type", 1);
        intent.putExtra("pay_mode", payMode);
        if (selectedWelfare != null)
            intent.putExtra("coupon_id", selectedWelfare.id);
        // Only the direct-account mode 0 adds avoid_close and the empty pay_code.
        if (payMode == 0) {
            intent.putExtra("avoid_close", true);
            intent.putExtra("pay_code", "");//公司支付为时需传空
        }
        startActivityForResult(intent, 400);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coupon chooser result: the returned bean is matched by id against welfareList so the
        // list's own instance becomes the selection. If no id matches, selectedWelfare keeps its
        // previous value.
        if (requestCode == 300 && resultCode == RESULT_OK) {
            Bundle b = data.getExtras();
            WelfareBean selected = (WelfareBean) b.get("WelfareBean");
            //绑定福利状态
            if (selected != null) {
                useWelfare = true;
                for (int i = 0; i < welfareList.size(); i++) {
                    if (welfareList.get(i).id == selected.id) {
                        selectedWelfare = welfareList.get(i);
                        break;
                    }
                }
            } else {
                // A null result means the user chose no coupon; clearing useWelfare keeps later
                // loads from re-selecting one automatically.
                useWelfare = false;
                selectedWelfare = null;
            }
            // Both views are rebound because the bottom bar's amount depends on the coupon.
            bindWelfareView();
            bindBottomBar();
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // The reimbursement was submitted, so OK is passed on to whoever opened this screen
            // and the screen closes.
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 400 && resultCode == RESULT_OK) {
            // Payment confirmed: the finish screen opens, fromProcess is cleared so bindOrderViews
            // will not open it again, and the order is reloaded to show its new state.
            CarFinishActivity.start(this, orderNo, order.show_dialog);
            fromProcess = false;
            loadOrder();
        }
    }

    private void loadOrder() {
        // Fetches the order detail with a loading message. A null data payload shows a toast and
        // closes the screen. Otherwise payAmount is reset to total_amount before binding, and
        // coupons are fetched silently only for an unpaid order when coupons are still allowed and
        // none is selected, so reloads keep a user's choice.
        GetRequest request = HttpRequests.get(ApiUrls.getTaxiDetailUrl(false, orderNo));
        request.tag(orderInfoTag).execute(new JsonCallback<ResultResponse<CarOrder>>(this, "获取订单数据中...") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CarOrder>> response) {
                order = response.body().data;
                if (order == null) {
                    ToastUtil.showToast(CarDetailActivity.this, "订单数据错误");
                    finish();
                } else {
                    payAmount = order.total_amount;
                    bindOrderViews();
                    if ("pending_pay".equals(order.service_order.state)
                            && useWelfare
                            && selectedWelfare == null) {
                        loadWelfareList(false);
                    }

                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<CarOrder>> response) {
                // On failure the previous order value stays; on the first load it is still null,
                // so the views stay unbound and only the back button reacts.
                ToastUtil.showToast(CarDetailActivity.this, response.getException().getMessage());
            }
        });
    }

    //刷新福利需重新获取
    private void loadWelfareList(boolean shouShowding) {
        // A true shouShowding shows the loading dialog, which onFinish dismisses whether the
        // request succeeds or fails. The request sends the order number as "no".
        if (shouShowding) showLoadingDialog();
        GetRequest request = ((GetRequest) HttpRequests.get(ApiUrls.COUPONS_V2).params("no", orderNo));
        request.tag(welfareTag).execute(new JsonCallback<ResultResponse<List<WelfareBean>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<WelfareBean>>> response) {
                // The list is replaced rather than appended, so repeated fetches never duplicate
                // coupons, and it is non-null from here on even when the server returns nothing.
                welfareList = new ArrayList<>();
                List<WelfareBean> list = response.body().data;
                if (list != null && list.size() > 0) {
                    welfareList.addAll(list);
                    if (useWelfare) {
                        // Picks the first coupon, replacing any earlier pick, but only while
                        // useWelfare is true; an empty result clears the selection instead.
                        selectedWelfare = welfareList.get(0);
                    }
                } else {
                    selectedWelfare = null;
                }
                bindWelfareView();
                bindBottomBar();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<WelfareBean>>> response) {
            }

            @Override
            public void onFinish() {
                dismissWaitDialog();
            }
        });
    }

    public void submitAppraise(int level, String comment) {
        // Posts the rating level and comment for this order; success shows a toast and closes the
        // screen, and failure shows the exception message.
        PostRequest request = (PostRequest) HttpRequests.post(ApiUrls.getTaxiCommentUrl(orderNo)).params("level", level).params("comment", comment);
        request.tag(appraiseTag).execute(new JsonCallback<ResultResponse>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(CarDetailActivity.this, "评价成功");
                finish();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(CarDetailActivity.this, response.getException().getMessage());
            }
        });
    }

    public void submitComplaint(String complainType, String complainText) {
        // Posts the complaint kind and text for this order, with the same outcomes as
        // submitAppraise: success shows a toast and closes the screen.
        PostRequest request = ((PostRequest) HttpRequests.post(ApiUrls.getTaxiComplaintUrl(orderNo)).params("kind", complainType)).params("content", complainText);
        request.tag(complainTag).execute(new JsonCallback<ResultResponse>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(CarDetailActivity.this, "投诉成功");
                finish();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(CarDetailActivity.this, response.getException().getMessage());
            }
        });
    }

    private void bindOrderViews() {
        // bindBottomBar runs after bindWelfareView so that payAmount reflects the selected coupon.
        // When fromProcess holds, the finish screen's dialog flag is day_first AND show_dialog,
        // unlike the payment path, which passes show_dialog alone.
        bindStatus();//绑定标题栏
        bindDriverInfo();//绑定司机信息
        bindActionButtons();//绑定操作按钮
        bindPassengerInfo();//绑定用车信息
        bindWelfareView();//绑定福利
        bindPriceAndInsurance();//绑定价格及保险信息
        bindBottomBar();
        if (fromProcess && "企业支付".equals(order.pay_type_name)) {
            CarFinishActivity.start(this, orderNo, order.service_order.day_first && order.show_dialog);
        }
    }

    private void bindBottomBar() {
        // The bar is shown only for a pending_pay service state whose pay_state is empty or
        // "pending". With a coupon, the amount is total_amount minus the coupon price, floored at
        // 0. For example, total 30 and coupon 10 give payAmount 20, while total 30 and coupon 35
        // give -5, so the texts show "¥ 0" and payAmount becomes 0.
        View bottomBar = findViewById(R.id.car_detail_rl_bottom);
        TextView carFareText = (TextView) findViewById(R.id.car_detail_tv_car_fare);
        TextView payAmountText = (TextView) findViewById(R.id.car_detail_tv_pay_amount);
        TextBorderView payButton = (TextBorderView) findViewById(R.id.car_detail_tbv_pay);
        // The listener is re-attached on every bind; it is the only place the pay button gets one.
        payButton.setOnClickListener(this);
        if ("pending_pay".equals(order.service_order.state)
                && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))) {
            bottomBar.setVisibility(View.VISIBLE);
            if (selectedWelfare != null) {
                if ((order.total_amount - selectedWelfare.price) <= 0.0d) {
                    payAmount = 0;
                    carFareText.setText("¥ 0");
                    payAmountText.setText("支付金额：¥ 0");
                } else {
                    payAmount = order.total_amount - selectedWelfare.price;
                    carFareText.setText("¥" + StringUtil.formatTwoDecimals(order.total_amount - selectedWelfare.price));
                    payAmountText.setText("支付金额：¥" + StringUtil.formatTwoDecimals(order.total_amount - selectedWelfare.price));
                }
            } else {
                payAmount = order.total_amount;
                carFareText.setText("¥" + StringUtil.formatTwoDecimals(order.total_amount));
                payAmountText.setText("支付金额：¥" + StringUtil.formatTwoDecimals(order.total_amount));
            }
        } else {
            // Outside pending payment the bar is hidden and the fare text shows order.amount
            // rather than total_amount.
            if ("completed".equals(order.service_order.state)) {
                bottomBar.setVisibility(View.GONE);
                carFareText.setText("¥" + StringUtil.formatTwoDecimals(order.amount));
            } else {
                bottomBar.setVisibility(View.GONE);
                carFareText.setText("¥" + StringUtil.formatTwoDecimals(order.amount));
            }
        }
    }

    //绑定福利地方
    private void bindWelfareView() {
        // For an unpaid order the row is clickable and reads "点击获取优惠券" before any fetch, "无可用福利券"
        // for an empty list, or the coupon count. Once a coupon is selected, it shows that
        // coupon's name and "- ¥ " plus its price.
        View welfareLayout = findViewById(R.id.car_detail_rl_walfare);
        TextView welfareNameText = (TextView) findViewById(R.id.car_detail_tv_walfare_name);
        TextView welfarePriceText = (TextView) findViewById(R.id.car_detail_tv_walfare_price);
        ImageView welfareArrow = (ImageView) findViewById(R.id.car_detail_tv_walfare_arrow);
        if ("pending_pay".equals(order.service_order.state)) {
            welfareLayout.setVisibility(View.VISIBLE);
            welfareLayout.setOnClickListener(this);
            if (selectedWelfare == null) {
                if (welfareList == null) {
                    welfareNameText.setText("点击获取优惠券");
                } else if (welfareList.size() == 0) {
                    welfareNameText.setText("无可用福利券");
                } else {
                    welfareNameText.setText("有 " + welfareList.size() + " 张可用福利券");
                }
                welfarePriceText.setText("");
            } else {
                welfareNameText.setText(selectedWelfare.name);
                welfarePriceText.setText("- ¥ " + selectedWelfare.price);
            }
        } else if ("completed".equals(order.service_order.state)) {
            // For a completed order the row only displays the coupon that was used, with no arrow
            // and no click listener. With no coupon name, the row's visibility is left as it was.
            if (StringUtil.isNotEmpty(order.coupon_name)) {
                welfareLayout.setVisibility(View.VISIBLE);
                welfareArrow.setVisibility(View.GONE);
                welfareNameText.setText(order.coupon_name);
                welfarePriceText.setText("¥" + StringUtil.formatTwoDecimals(order.coupon_amount));
            } else {
                welfareArrow.setVisibility(View.GONE);
            }
        } else {
            // Any other state hides the coupon row entirely.
            welfareLayout.setVisibility(View.GONE);
        }
    }

    private void bindPriceAndInsurance() {
        TextView priceText = (TextView) findViewById(R.id.car_detail_tv_car_price);
        TextView payTypeText = (TextView) findViewById(R.id.car_detail_tv_pay_type);
        TextView orderNoText = (TextView) findViewById(R.id.car_detail_tv_order_no);
        TextView createTimeText = (TextView) findViewById(R.id.car_detail_tv_create_time);

        // The price line always shows total_amount, and an empty pay_type_name falls back to 个人支付
        // (personal payment).
        priceText.setText("¥" + StringUtil.formatTwoDecimals(order.total_amount));
        if (StringUtil.isNotEmpty(order.pay_type_name))
            payTypeText.setText(order.pay_type_name);
        else payTypeText.setText("个人支付");
        orderNoText.setText(order.no);
        createTimeText.setText(order.created_at);
        //车险
        if (order.service_order.insured) {
            View insurenceLayout = findViewById(R.id.car_use_rl_car_insurance);
            View insurenceClickLayout = findViewById(R.id.car_use_ll_car_insurance);
            ImageView insurenceIcon = (ImageView) findViewById(R.id.car_use_iv_car_insurance_icon);
            TextView insurenceName = (TextView) findViewById(R.id.car_use_tv_car_insurance_name);
            insurenceLayout.setVisibility(View.VISIBLE);//显示
            insurenceName.setText(StringUtil.isEmpty(order.service_order.insured_name) ? "" : order.service_order.insured_name);
            //滴滴不显示箭头，其他显示箭头并可点击
            if ("didi".equals(order.service_order.source)) {
                insurenceIcon.setVisibility(View.GONE);//箭头
            } else {
                insurenceIcon.setVisibility(View.VISIBLE);//箭头
                insurenceClickLayout.setOnClickListener(this);
            }
        }
    }

    private void bindPassengerInfo() {
        View passengerLayout = findViewById(R.id.car_detail_rl_passenger);
        TextView passengerNameText = (TextView) findViewById(R.id.car_detail_tv_passenger_name);
        View useTimeLayout = findViewById(R.id.car_detail_rl_use_time);
        TextView useTimeText = (TextView) findViewById(R.id.car_detail_tv_use_time);
        View remarkLayout = findViewById(R.id.car_detail_rl_remark);
        TextView remarkText = (TextView) findViewById(R.id.car_detail_tv_remark);

        // Passenger name and use time appear only for pending_pay or completed orders; the remark
        // row also requires a non-empty memo_category and takes its text from CarOrder.getRemark.
        if ("pending_pay".equals(order.service_order.state)
                || "completed".equals(order.service_order.state)) {
            passengerLayout.setVisibility(View.VISIBLE);
            useTimeLayout.setVisibility(View.VISIBLE);
            if (StringUtil.isNotEmpty(order.memo_category)) {
                remarkLayout.setVisibility(View.VISIBLE);
                remarkText.setText(CarOrder.getRemark(order.memo_category, order.project_name, order.memo));
            } else {
                remarkLayout.setVisibility(View.GONE);
            }
            passengerNameText.setText(order.service_order.passenger_name);
            useTimeText.setText(order.service_order.begin_charge_time);
        } else {
            passengerLayout.setVisibility(View.GONE);
            useTimeLayout.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
        }
    }

    private void bindActionButtons() {
        View fareQuestLayout = findViewById(R.id.car_detail_ll_fare_quest);
        View operatLayout = findViewById(R.id.car_detail_ll_operat);
        TextView appraiseText = (TextView) findViewById(R.id.car_detail_tv_appraise);
        TextView complainText = (TextView) findViewById(R.id.car_detail_tv_complain);
        //车险使用情况布局
        View insuranceLayout = findViewById(R.id.car_use_ll_insurance);

        // The fare-question row shows only while payment is pending, and the rate/complain row
        // shows for completed, cancel and timeout. Listeners are attached in every state, and
        // hidden views simply cannot be tapped.
        if ("pending_pay".equals(order.service_order.state)) {
            fareQuestLayout.setVisibility(View.VISIBLE);
            operatLayout.setVisibility(View.GONE);
        } else if ("completed".equals(order.service_order.state)) {
            fareQuestLayout.setVisibility(View.GONE);
            operatLayout.setVisibility(View.VISIBLE);
        } else if ("cancel".equals(order.service_order.state)
                || "timeout".equals(order.service_order.state)) {
            fareQuestLayout.setVisibility(View.GONE);
            operatLayout.setVisibility(View.VISIBLE);
        } else {
            fareQuestLayout.setVisibility(View.GONE);
            operatLayout.setVisibility(View.GONE);
        }
        fareQuestLayout.setOnClickListener(this);
        appraiseText.setOnClickListener(this);
        complainText.setOnClickListener(this);
        if (StringUtil.isNotEmpty(order.service_order.common_level)) {
            appraiseText.setText("已评价");
        }
        // Any complaint_state other than exactly 未投诉, including null, labels the button 已投诉.
        if (!"未投诉".equals(order.service_order.complaint_state)) {
            complainText.setText("已投诉");
        }
        // Runs after the state branch, so a cancelled order without a driver hides the
        // rate/complain row that the branch above had just shown.
        if ("cancel".equals(order.service_order.state) && StringUtil.isEmpty(order.service_order.driver_name)) {
            operatLayout.setVisibility(View.GONE);//司机名字为空则隐藏
        }
        //判断车险是否显示
        if (order.service_order.insured) {
            insuranceLayout.setVisibility(View.VISIBLE);
        }
    }

    //绑定司机信息
    private void bindDriverInfo() {

        View carInfoLayout = findViewById(R.id.car_detail_rl_car_info);
        // Driver details are hidden only for timeout or cancel orders that never had a driver
        // name; every other state shows them.
        if (("timeout".equals(order.service_order.state)
                || "cancel".equals(order.service_order.state))
                && StringUtil.isEmpty(order.service_order.driver_name)) {
            carInfoLayout.setVisibility(View.GONE);//未接单隐藏司机信息
        } else {
            carInfoLayout.setVisibility(View.VISIBLE);
            ImageView driverHeadImage = (ImageView) findViewById(R.id.car_detail_iv_drive_head);
            TextView driverCarText = (TextView) findViewById(R.id.car_detail_tv_drive_car);
            TextView driverLevelText = (TextView) findViewById(R.id.car_detail_tv_drive_level);
            TextView driverNameText = (TextView) findViewById(R.id.car_detail_tv_drive_name);
            ImageView driverPhoneIcon = (ImageView) findViewById(R.id.car_detail_iv_drive_phone);

            // The avatar is requested only when a URL exists, with the same placeholder drawable
            // passed for both display options.
            if (StringUtil.isNotEmpty(order.service_order.driver_avatar)) {
                ImageLoader.getInstance().displayImage(order.service_order.driver_avatar, driverHeadImage,
                        ImageLoaderConfig.createDisplayOptions(R.mipmap.car_proccess_icon_driver_head, R.mipmap.car_proccess_icon_driver_head));
            }
            // Each car part is added only when non-empty; for example, type A, color B and card C
            // give "A(B)·C", and a missing color gives "A·C".
            StringBuffer carInfo = new StringBuffer();
            if (StringUtil.isNotEmpty(order.service_order.driver_car_type)) {
                carInfo.append(order.service_order.driver_car_type);
            }
            if (StringUtil.isNotEmpty(order.service_order.driver_car_color)) {
                carInfo.append("(" + order.service_order.driver_car_color + ")");
            }
            if (StringUtil.isNotEmpty(order.service_order.driver_card)) {
                carInfo.append("·" + order.service_order.driver_card);
            }
            driverCarText.setText(carInfo.toString());
            driverLevelText.setText(StringUtil.formatTwoDecimalString(order.service_order.driver_level));
            StringBuffer driverNameAndOrderCount = new StringBuffer();
            if (StringUtil.isNotEmpty(order.service_order.driver_name)) {
                driverNameAndOrderCount.append(order.service_order.driver_name);
            }
            if (StringUtil.isNotEmpty(order.service_order.driver_order_count)) {
                // Two spaces separate the driver name from the order count, followed by 单, e.g.
                // "Name  12单".
                driverNameAndOrderCount.append("  " + order.service_order.driver_order_count + "单");
            }
            driverNameText.setText(driverNameAndOrderCount.toString());
            driverPhoneIcon.setOnClickListener(this);
        }
    }


    private void bindStatus() {
        View topLayout = findViewById(R.id.car_detail_rl_top);
        TextView statusText = (TextView) findViewById(R.id.car_detail_tv_status);
        TextBorderView expenseButton = (TextBorderView) findViewById(R.id.car_detail_tbv_expense);
        // The header is grey for cancel and timeout orders and blue in every other state.
        if ("pending_pay".equals(order.service_order.state)) {
            topLayout.setBackgroundColor(getResources().getColor(R.color.background_blue));
        } else if ("completed".equals(order.service_order.state)) {
            topLayout.setBackgroundColor(getResources().getColor(R.color.background_blue));
        } else if ("cancel".equals(order.service_order.state)
                || "timeout".equals(order.service_order.state)) {
            topLayout.setBackgroundColor(Color.parseColor("#b7b7bb"));
        } else {
            topLayout.setBackgroundColor(getResources().getColor(R.color.background_blue));
        }
        statusText.setText(order.service_order.state_name);
        // A reimbursable order in state 未报销 gets the 申请报销 button. A non-reimbursable order with
        // any other non-empty state shows that state as the label, and the button stays clickable,
        // so tapping it still runs applyReimburse. All other cases hide the button.
        if (order.can_reimburse && StringUtil.isNotEmpty(order.reimburse_state) && "未报销".equals(order.reimburse_state)) {
            expenseButton.setOnClickListener(this);
            expenseButton.setVisibility(View.VISIBLE);
            expenseButton.setText("申请报销");
        } else if (!order.can_reimburse && StringUtil.isNotEmpty(order.reimburse_state) && !"未报销".equals(order.reimburse_state)) {
            expenseButton.setOnClickListener(this);
            expenseButton.setVisibility(View.VISIBLE);
            expenseButton.setText(order.reimburse_state);
        } else {
            expenseButton.setVisibility(View.GONE);
        }
    }
}
