/*
 * Shows one train-ticket order, fetched by the number passed in the intent, and keeps it fresh by
 * polling the server: 10 seconds after each successful load, or 5 seconds after a failed one.
 * Every section is redrawn from the returned order through refreshViews. While the order holds a
 * seat awaiting payment, the same handler drives a one-second countdown to the order's expiry,
 * coupons are fetched, and the pay amount is recomputed as the total minus the chosen coupon.
 * Paying runs through a pay-type dialog or a pay-code request, then a company booking-rule check,
 * and ends in ConfirmPassActivity. Child screens report back through onActivityResult, keyed by
 * request codes 100 to 600.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.AvoidClose;
import com.elrevex.enterprisehouse100.dialog.CenterDialog;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.train.adapter.TrainOrderDetailAdapter;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainCompanyRule;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.train.bean.creat.Tickets;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.elrevex.enterprisehouse100.unified.pay.PayTypeListDialog;
import com.elrevex.enterprisehouse100.unified.pay.PaySelectListener;
import com.elrevex.enterprisehouse100.unified.reimburse.ReimBurseActivity;
import com.elrevex.enterprisehouse100.unified.reimburse.Reimburse;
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

import java.util.ArrayList;
import java.util.List;

public class TrainOrderDetailNewActivity extends BaseActivity implements PaySelectListener {
    /**
     * Request tags built from the class name, one per kind of call, for example
     * "TrainOrderDetailNewActivity_get_order_info", so each request is labelled in OkGo by what it
     * does.
     */
    public final String orderInfoTag = this.getClass().getSimpleName() + "_get_order_info";
    public final String checkPayCodeTag = this.getClass().getSimpleName() + "_check_pay_code";
    public final String welfareTag = this.getClass().getSimpleName() + "_get_welfare";
    public final String cancelOrderTag = this.getClass().getSimpleName() + "_cancel_order";
    public final String companyRuleTag = this.getClass().getSimpleName() + "_use_company_rule";
    private TitleBar toolbar;

    /**
     * Read from the "order_no" extra. It is used in the detail URL, as the "no" parameter of the
     * coupon query and in both cancel URLs.
     */
    private String orderNo;
    /**
     * True when this screen was opened from another detail screen's ticket record. In that case
     * openTicketDetail closes this screen instead of stacking yet another copy.
     */
    private boolean lookTicket;
    /**
     * Null until the first successful load. onClick ignores every view except the back arrow while
     * it is null, because the other handlers read its fields.
     */
    private TrainOrderList order;

    /**
     * Load phase: 0 before any answer (a loading dialog is shown), 1 after a successful load, 2
     * once onDestroy has run. The value 2 blocks every further poll and makes late answers get
     * dropped.
     */
    private int loadState = 0;
    /**
     * Null means coupons have never been fetched, which refreshPayAmount shows as a tap-to-fetch
     * prompt. An empty list means they were fetched and none exist.
     */
    private List<WelfareBean> welfareList;
    /**
     * When true, a coupon load picks the first coupon. It is cleared when the user comes back from
     * the picker with no coupon, so later loads do not pick one again.
     */
    private boolean autoSelectWelfare = true;
    private WelfareBean selectedWelfare;
    /**
     * Payment deadline in epoch milliseconds. It stays 0 until the first countdown tick parses
     * service_order.expired_at. Once it is non-zero, refreshViews no longer starts another
     * countdown loop.
     */
    private long expiredAt = 0;
    /**
     * Created lazily on first use and then reused; its amount is updated before each show.
     */
    private PayTypeListDialog payDialog;
    /**
     * Amount shown in the pay bar and handed to the pay dialog. It is first set from order.amount
     * on each load, then overwritten by refreshPayAmount from total_amount minus the coupon.
     */
    private double payAmount;
    /**
     * Set from the pay-code response or from the dialog's selection. When it is non-empty,
     * startPay adds the avoid_close and pay_code extras.
     */
    private String payCode;
    /**
     * Time of the last accepted pay tap, in milliseconds, used by the 5-second throttle in
     * onClick.
     */
    private long lastPayClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_order_detail);
        orderNo = getIntent().getStringExtra("order_no");
        lookTicket = getIntent().getBooleanExtra("lookTicket", false);
        toolbar = new TitleBar(this);
        // The right-hand text is the cancel-order action. It stays hidden until a loaded order is
        // in the seat_succeed state, which loadOrderInfo checks on every load.
        toolbar.setup("订单详情", R.mipmap.icon_back, this, "取消订单", this);
        toolbar.rightView.setVisibility(View.GONE);
        // First load. It shows the loading dialog because loadState is still 0, and its success
        // starts the polling chain.
        loadOrderInfo();
    }

    @Override
    protected void onDestroy() {
        // loadState is set to 2 before the messages are removed. A response still in flight then
        // drops its result and onError does not reschedule, while removing messages 15 and 30
        // stops the poll and the countdown.
        loadState = 2;
        handler.removeMessages(15);
        handler.removeMessages(30);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Before the order arrives, only the back arrow works; every other branch below
        // dereferences order.
        if (v.getId() != com.boling.enterprisehouse100.R.id.toolbar_iv_left && null == order) {
            return;
        }
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                onBackPressed();
                break;

            case R.id.toolbar_tv_right:
                cancelOrder();
                break;

            case R.id.train_order_detail_rl_welfare:
                // The first tap on the coupon row in seat_succeed, while coupons were never
                // fetched, loads them with a dialog. Later taps open the picker under request code
                // 300 and pass the current coupon id if one is selected.
                if (null != order && "seat_succeed".equals(order.state) && null == welfareList) {
                    loadWelfare(true);
                } else {
                    Intent intent = new Intent(this, WelfareNewActivity.class);
                    intent.putExtra("isChoice", true);
                    intent.putExtra("order_id", order.no);
                    if (null != selectedWelfare) {
                        intent.putExtra("welfare_id", selectedWelfare.id);
                    }
                    startActivityForResult(intent, 300);
                }
                break;

            case R.id.train_order_detail_tbv_back:
                // A null date opens the calendar under request code 400. The chosen date comes
                // back through onActivityResult and re-enters changeDate.
                changeDate(null);
                break;

            case R.id.train_order_detail_tbv_expense:
                openReimburse();
                break;

            case R.id.train_detail_tv_station:
                goToStation();
                break;

            case R.id.train_order_detail_tbv_pay:
                // A result of -1 is treated as "5000 ms have passed since the last accepted tap".
                // Only then does the tap count and restart the window; otherwise the toast shows
                // the seconds still to wait.
                if (DateTimeUtil.getRemainingSeconds(lastPayClickTime, 5000) == -1) {
                    lastPayClickTime = System.currentTimeMillis();//赋予最新点击时间
                    // order_type 1 is the type that cancelOrder deletes through the "/reschedule"
                    // URL. Its company-paid orders skip the dialog and go straight to the pay-code
                    // check.
                    if (order.service_order.order_type == 1) {
                        if (order.origin_is_company_pay) {
                            requestPayCode();
                        } else {
                            if (null == payDialog) {
                                // The three-flag array is passed as-is to the dialog for
                                // non-company-paid orders of type 1. Other order types use the
                                // constructor without it.
                                payDialog = new PayTypeListDialog(TrainOrderDetailNewActivity.this, TrainOrderDetailNewActivity.this, payAmount, new boolean[]{false, true, true});
                            } else {
                                payDialog.setAmount(payAmount);
                            }
                            payDialog.show();
                        }
                    } else {
                        if (null == payDialog) {
                            payDialog = new PayTypeListDialog(TrainOrderDetailNewActivity.this, TrainOrderDetailNewActivity.this, payAmount);
                        } else {
                            payDialog.setAmount(payAmount);
                        }
                        payDialog.show();
                    }
                } else {
                    ToastUtil.showToast(TrainOrderDetailNewActivity.this, "请等待" + DateTimeUtil.getRemainingSeconds(lastPayClickTime, 5000) + "秒后再操作");
                }
                break;

            case R.id.train_order_detail_iv_order_amount_tip:
                Intent intent = new Intent(this, TrainPayTipActivity.class);
                intent.putExtra("TrainOrderList", order);
                startActivity(intent);
                break;
        }
    }

    private void requestPayCode() {
        // Fetches the pay code before the company-rule check. A success with null data only shows
        // a retry toast and nothing is paid.
        GetRequest<ResultResponse<AvoidClose>> request = OkGo.<ResultResponse<AvoidClose>>get(ApiUrls.CHECK_PAY_CODE).tag(checkPayCodeTag);
        request.execute(new JsonCallback<ResultResponse<AvoidClose>>(TrainOrderDetailNewActivity.this, "") {
            @Override
            public void onSuccess(Response<ResultResponse<AvoidClose>> response) {
                AvoidClose avoidClose = response.body().data;
                // The dialog is created here if the pay button never made one, because
                // resolvePayType is called on it.
                if (null == payDialog) {
                    payDialog = new PayTypeListDialog(TrainOrderDetailNewActivity.this, TrainOrderDetailNewActivity.this, payAmount);
                }
                if (null != avoidClose) {
                    // When the amount is zero, resolvePayType is not consulted: the code is kept
                    // and the rule check follows directly.
                    if (order.amount > 0) {
                        // resolvePayType is called again on the else-if branch, so it is
                        // evaluated up to twice. Result 2 keeps the pay code and result 0 stops
                        // the payment. Any other result pays without storing the code.
                        if (payDialog.resolvePayType(avoidClose) == 2) {
                            payCode = avoidClose.pay_code;
                            checkCompanyRuleThenPay();
                        } else if (payDialog.resolvePayType(avoidClose) == 0) {
                            return;
                        } else {
                            checkCompanyRuleThenPay();
                        }
                    } else {
                        payCode = avoidClose.pay_code;
                        checkCompanyRuleThenPay();
                    }
                } else {
                    ToastUtil.showToast(context, "请重试");
                }
            }

            @Override
            public void onError(Response<ResultResponse<AvoidClose>> response) {
                // Network or server errors show the exception message and stop the flow; the user
                // can tap pay again after the throttle window.
                ToastUtil.showToast(context, response.getException().getMessage());
            }
        });
    }

    public void goToStation() {
        // Opens the station view for this order's boarding station, arrival station and train
        // number.
        TrainBase.goStation(this, order.service_order.from_station, order.service_order.to_station, order.service_order.train_no);
    }

    /**
     * With a date, it starts a new search in TrainServiceActivity for the return trip, so "from"
     * is the order's destination and "togo" its origin. This screen then finishes, so back does
     * not return to it.
     */
    private void changeDate(CalendarDate date) {
        if (null == date) {
            CalendarSelectLauncher.startCalendarSelect(this, 30, new CalendarDate(), 400);
        } else {
            Intent intent = new Intent(this, TrainServiceActivity.class);
            intent.putExtra("CalendarDate", date);

            // City names are preferred; the station names are used only when departure_city_name
            // is empty. Both branches swap the two ends the same way.
            if (StringUtil.isEmpty(order.service_order.departure_city_name)) {
                intent.putExtra("from", new TrainStation(order.service_order.to_station, CityCodes.getCode(order.service_order.to_station)));
                intent.putExtra("togo", new TrainStation(order.service_order.from_station, CityCodes.getCode(order.service_order.from_station)));
            } else {
                intent.putExtra("from", new TrainStation(order.service_order.arrival_city_name, CityCodes.getCode(order.service_order.arrival_city_name)));
                intent.putExtra("togo", new TrainStation(order.service_order.departure_city_name, CityCodes.getCode(order.service_order.departure_city_name)));
            }

            startActivity(intent);
            finish();
        }
    }

    /**
     * showDialog is true only for the user's tap. Loads triggered by polling run silently, though
     * onFinish still calls dismissWaitDialog in both cases.
     */
    private void loadWelfare(boolean showDialog) {
        if (showDialog) {
            showLoadingDialog();
        }

        GetRequest<ResultResponse<List<WelfareBean>>> request = OkGo.<ResultResponse<List<WelfareBean>>>get(ApiUrls.COUPONS_V2)
                .params("no", orderNo)
                .tag(welfareTag);
        request.execute(new JsonCallback<ResultResponse<List<WelfareBean>>>(TrainOrderDetailNewActivity.this) {
            @Override
            public void onSuccess(Response<ResultResponse<List<WelfareBean>>> response) {
                // A new list replaces the old one on each success, so the count shown matches the
                // latest answer. An empty answer leaves an empty list rather than null, and the
                // selection is cleared.
                welfareList = new ArrayList<>();
                List<WelfareBean> list = response.body().data;
                if (null != list && list.size() > 0) {
                    welfareList.addAll(list);

                    // With auto-select on, the first coupon replaces whatever was selected before.
                    if (autoSelectWelfare) {
                        selectedWelfare = welfareList.get(0);
                    }
                } else {
                    selectedWelfare = null;
                }
                refreshPayAmount();
            }

            @Override
            public void onError(Response<ResultResponse<List<WelfareBean>>> response) {
            }

            @Override
            public void onFinish() {
                dismissWaitDialog();
            }
        });
    }

    private void cancelOrder() {
        // Type 1 orders are deleted at the detail URL plus the order number and "/reschedule",
        // other types at the detail URL plus the number. Success toasts and closes the screen;
        // failure shows the error and keeps it open.
        if (order.service_order.order_type == 1) {
            DeleteRequest<ResultResponse> deleteRequest = OkGo.<ResultResponse>delete(ApiUrls.TRAIN_ORDER_DETAIL_ALT + orderNo + "/reschedule").tag(cancelOrderTag);
            deleteRequest.execute(new JsonCallback<ResultResponse>(TrainOrderDetailNewActivity.this, "取消订单中...") {
                @Override
                public void onSuccess(Response<ResultResponse> response) {
                    ToastUtil.showToast(TrainOrderDetailNewActivity.this, "取消订单成功");
                    finish();
                }

                @Override
                public void onError(Response<ResultResponse> response) {
                    ToastUtil.showToast(TrainOrderDetailNewActivity.this, response.getException().getMessage());
                }
            });
        } else {
            DeleteRequest<ResultResponse> deleteRequest = OkGo.<ResultResponse>delete(ApiUrls.TRAIN_ORDER_DETAIL_ALT + orderNo).tag(cancelOrderTag);
            deleteRequest.execute(new JsonCallback<ResultResponse>(TrainOrderDetailNewActivity.this, "取消订单中...") {
                @Override
                public void onSuccess(Response<ResultResponse> response) {
                    ToastUtil.showToast(TrainOrderDetailNewActivity.this, "取消订单成功");
                    finish();
                }

                @Override
                public void onError(Response<ResultResponse> response) {
                    ToastUtil.showToast(TrainOrderDetailNewActivity.this, response.getException().getMessage());
                }
            });
        }
    }

    /**
     * Runs after every successful poll and when the countdown expires. refreshPayAmount comes
     * after showTicketInfo and rewrites the coupon name and price texts that showTicketInfo set.
     */
    private void refreshViews() {
        showTopStatus();
        showTicketInfo();
        showStationInfo();
        showPassengers();
        showRemarkInfo();
        showOrderAmount();
        showBottom();
        refreshPayAmount();
        // The countdown starts only while expiredAt is 0. After its first tick expiredAt is
        // non-zero, so later polls do not start a second loop of message 30.
        if (expiredAt == 0 && "seat_succeed".equals(order.state)) {
            updateCountdown();
        }
    }

    private void showTopStatus() {
        View topBar = findViewById(R.id.train_order_detail_rl_top_status);
        // 已取消，已结束
        if ("canceled".equals(order.state) || "expired".equals(order.state) || "all_refund".equals(order.state)) {
            topBar.setVisibility(View.GONE);
        } else {
            topBar.setVisibility(View.VISIBLE);
            ImageView iv_tip = (ImageView) findViewById(R.id.train_order_detail_iv_tip);
            TextView tv_order_status = (TextView) findViewById(R.id.train_order_detail_tv_order_status);
            TextView tv_tip = (TextView) findViewById(R.id.train_order_detail_tv_tip);
            TextView tv_ticket_status = (TextView) findViewById(R.id.train_order_detail_tv_ticket_status);
            TextBorderView applyForTicket = (TextBorderView) findViewById(R.id.train_order_detail_tbv_expense);
            TextBorderView changeButton = (TextBorderView) findViewById(R.id.train_order_detail_tbv_back);
            // The change button's listener is attached on every redraw; its visibility is decided
            // further down.
            changeButton.setOnClickListener(this);
            // 待支付、占座成功、正在出票中
            if ("pending".equals(order.state) || "seat_succeed".equals(order.state) || "issuing".equals(order.state)) {
                topBar.setBackgroundColor(getResources().getColor(R.color.background_red));

                tv_ticket_status.setVisibility(View.GONE);
                tv_order_status.setVisibility(View.VISIBLE);
                tv_tip.setVisibility(View.VISIBLE);

                iv_tip.setImageResource(R.mipmap.ftrain_detail_icon_attention);
                if ("pending".equals(order.state)) {
                    tv_tip.setText("若5分钟内占座超时，将自动取消订单");
                } else if ("issuing".equals(order.state)) {
                    tv_tip.setText("正在出票中，请耐心等候");
                } else {
                    if (expiredAt == 0) {
                        tv_tip.setText("请在下单后20分钟内完成付款");
                    }
                }
                tv_order_status.setText(order.state_name);
            } else if ("failed".equals(order.state) || "issue_failed".equals(order.state)) {
                topBar.setBackgroundColor(getResources().getColor(R.color.background_red));

                tv_ticket_status.setVisibility(View.VISIBLE);
                tv_order_status.setVisibility(View.GONE);
                tv_tip.setVisibility(View.GONE);

                iv_tip.setImageResource(R.mipmap.ftrain_detail_icon_failure);
                if (StringUtil.isEmpty(order.service_order.failure_reason)) {
                    tv_ticket_status.setText(order.state_name);
                } else {
                    tv_ticket_status.setText(order.state_name + "：" + order.service_order.failure_reason);
                }
            } else {
                topBar.setBackgroundColor(getResources().getColor(R.color.background_blue));

                tv_ticket_status.setVisibility(View.VISIBLE);
                tv_order_status.setVisibility(View.GONE);
                tv_tip.setVisibility(View.GONE);

                iv_tip.setImageResource(R.mipmap.ftrain_detail_icon_success);
                tv_ticket_status.setText(order.state_name);
            }

            // 退改签显示
            changeButton.setVisibility(View.GONE);
            if ("issued".equals(order.state)) {
                changeButton.setVisibility(View.VISIBLE);
            } else {
                for (int i = 0; i < order.service_order.tickets.size(); i++) {
                    if ("issued".equals(order.service_order.tickets.get(i).state)) {
                        changeButton.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            //改签中
            if ("seat_succeed".equals(order.state) && order.service_order.order_type == 1 && order.service_order.changed_type != 3) {
                tv_tip.setText("请等待出票结果");
                tv_order_status.setText("改签中");
            }

            //申请报销显示
            if (order.can_reimburse && StringUtil.isNotEmpty(order.reimburse_state) && "未报销".equals(order.reimburse_state)) {
                applyForTicket.setOnClickListener(this);
                applyForTicket.setVisibility(View.VISIBLE);
                applyForTicket.setText("申请报销");
            } else if (!order.can_reimburse && StringUtil.isNotEmpty(order.reimburse_state) && !"未报销".equals(order.reimburse_state)) {
                applyForTicket.setOnClickListener(this);
                applyForTicket.setVisibility(View.VISIBLE);
                applyForTicket.setText(order.reimburse_state);
            } else {
                applyForTicket.setVisibility(View.GONE);
            }
        }
    }

    private void showTicketInfo() {
        View ticketRl = findViewById(R.id.train_order_detail_rl_ticket);
        View insuranceRl = findViewById(R.id.train_order_detail_rl_insurance);
        View welfareRl = findViewById(R.id.train_order_detail_rl_welfare);
        TextView welfareNameTv = (TextView) findViewById(R.id.train_order_detail_tv_welfare_name);
        TextView welfarePriceTv = (TextView) findViewById(R.id.train_order_detail_tv_welfare_price);

        // 待支付, 占座成功
        if ("pending".equals(order.state) || "seat_succeed".equals(order.state)) {
            TextView ticketPriceTv = (TextView) findViewById(R.id.train_order_detail_tv_ticket_price);
            TextView insurancePriceTv = (TextView) findViewById(R.id.train_order_detail_tv_insurance_price);
            TextView insuranceNameTv = (TextView) findViewById(R.id.train_order_detail_tv_insurance_name);
            ticketRl.setVisibility(View.VISIBLE);
            insuranceRl.setVisibility(View.VISIBLE);
            welfareRl.setVisibility(View.VISIBLE);
            // The ticket price is the plain sum of every ticket's price; for example, two tickets
            // at 55.5 give 111.0 before formatting.
            double money = 0;
            for (int i = 0; i < order.service_order.tickets.size(); i++) {
                money = money + order.service_order.tickets.get(i).price;
            }
            ticketPriceTv.setText("¥ " + StringUtil.formatTwoDecimals(money));
            if (order.service_order.tickets.get(0).insurance == null) {
                insuranceNameTv.setText("暂无行程保障");
                insurancePriceTv.setText("");
            } else {
                insuranceNameTv.setText(order.service_order.tickets.get(0).insurance.insure_name);
                // Insurance is taken from the first ticket only, followed by "X" and the ticket
                // count. With three tickets, for example, the text ends in "X3".
                insurancePriceTv.setText("¥ " + StringUtil.formatTwoDecimals(order.service_order.tickets.get(0).insurance.price) + "X" + order.service_order.tickets.size());
            }

            // Type 1 orders hide the coupon row. In seat_succeed the row is clickable and shows
            // the count; other states show the coupon recorded on the order, or a "none" text.
            if (order.service_order.order_type == 1) {
                welfareRl.setVisibility(View.GONE);
            } else {
                welfareRl.setVisibility(View.VISIBLE);
                //福利券
                if ("seat_succeed".equals(order.state)) {
                    welfareRl.setOnClickListener(this);
                    if (null == welfareList || welfareList.size() == 0) {
                        welfareNameTv.setText("暂无可用优惠券");
                    } else {
                        welfareNameTv.setText("有 " + welfareList.size() + " 张可用福利券");
                    }
                } else {
                    welfareNameTv.setText(StringUtil.isEmpty(order.coupon_name) ? "暂无可用优惠券" : order.coupon_name);
                    welfarePriceTv.setText(StringUtil.isEmpty(order.coupon_name) ? "" : "- ¥ " + order.coupon_amount);
                }
            }
        } else {
            ticketRl.setVisibility(View.GONE);
            insuranceRl.setVisibility(View.GONE);
            welfareRl.setVisibility(View.GONE);
        }
    }

    private void showStationInfo() {
        TextView tv_start_date = (TextView) findViewById(R.id.train_detail_tv_start_date);
        TextView tv_start_time = (TextView) findViewById(R.id.train_detail_tv_start_time);
        TextView tv_from = (TextView) findViewById(R.id.train_detail_tv_from);
        TextView tv_train_no = (TextView) findViewById(R.id.train_detail_train_code);
        TextView tv_cost_time = (TextView) findViewById(R.id.train_detail_tv_cost_time);
        TextView tv_end_date = (TextView) findViewById(R.id.train_detail_tv_end_date);
        TextView tv_end_time = (TextView) findViewById(R.id.train_detail_tv_end_time);
        TextView tv_to = (TextView) findViewById(R.id.train_detail_tv_togo);
        TextView train_detail_tv_station = (TextView) findViewById(R.id.train_detail_tv_station);

        TextView tv_ticket_no = (TextView) findViewById(R.id.train_order_detail_tv_ticket_no);
        View rl_ticket_no = findViewById(R.id.train_order_detail_rl_ticket_no);

        train_detail_tv_station.setOnClickListener(this);

        String[] startTime = null;
        String[] endTime = null;

        // departure_at and arrival_at are split on a space into date and time. Only a split into
        // exactly two parts fills the views; a value without a space leaves them as they were.
        if (StringUtil.isNotEmpty(order.service_order.departure_at)) {
            startTime = order.service_order.departure_at.split(" ");
        }
        if (StringUtil.isNotEmpty(order.service_order.arrival_at)) {
            endTime = order.service_order.arrival_at.split(" ");
        }

        if (null != startTime && startTime.length == 2) {
            tv_start_date.setText(startTime[0]);
            tv_start_time.setText(startTime[1]);
        }
        tv_from.setText(order.service_order.from_station);

        if (null != endTime && endTime.length == 2) {
            tv_end_date.setText(endTime[0]);
            tv_end_time.setText(endTime[1]);
        }
        tv_to.setText(order.service_order.to_station);

        tv_train_no.setText(order.service_order.train_no);
        // run_time_span is passed to formatMinutesAsText, so it is a count of minutes.
        tv_cost_time.setText(DateTimeUtil.formatMinutesAsText(order.service_order.run_time_span));

        // The ticket-number row and its text are hidden together when the order has no ticket
        // number.
        if (StringUtil.isEmpty(order.service_order.ticket_no)) {
            rl_ticket_no.setVisibility(View.GONE);
            tv_ticket_no.setVisibility(View.GONE);
        } else {
            rl_ticket_no.setVisibility(View.VISIBLE);
            tv_ticket_no.setVisibility(View.VISIBLE);
            tv_ticket_no.setText(order.service_order.ticket_no);
        }
    }

    private void showPassengers() {
        // A new adapter is built from the current order on each refresh, so the passenger list
        // follows every poll.
        TrainOrderDetailAdapter adapter = new TrainOrderDetailAdapter(this, order);
        ((ListView) findViewById(R.id.train_order_detail_lv_passenger)).setAdapter(adapter);
    }

    private void showRemarkInfo() {
        TextView tv_remark = (TextView) findViewById(R.id.train_order_detail_tv_remark);
        TextView tv_order_no = (TextView) findViewById(R.id.train_order_detail_tv_order_no);
        TextView tv_order_time = (TextView) findViewById(R.id.train_order_detail_tv_order_time);
        TextView tv_order_people = (TextView) findViewById(R.id.train_order_detail_tv_contact);

        // The remark line is composed by getRemark from category, project name and memo. The same
        // helper rebuilds it when RemarkActivity returns under code 600.
        tv_remark.setText(TrainOrderList.getRemark(order.memo_category, order.project_name, order.memo));
        tv_order_no.setText(order.no);
        tv_order_time.setText(order.created_at);
        tv_order_people.setText(order.service_order.contacts + " " + order.service_order.contact_mobile);
    }

    private void showOrderAmount() {
        View layout_order_amount = findViewById(R.id.train_order_detail_rl_order_amount);
        View layout_pay_type = findViewById(R.id.train_order_detail_rl_pay_type);
        View layout_pay_status = findViewById(R.id.train_order_detail_rl_pay_status);

        // Amount, pay type and pay status rows appear only for issued orders, and the status text
        // is fixed to "paid" rather than read from the order.
        if ("issued".equals(order.state)) {
            layout_order_amount.setVisibility(View.VISIBLE);
            layout_pay_type.setVisibility(View.VISIBLE);
            layout_pay_status.setVisibility(View.VISIBLE);

            TextView tv_order_amount = (TextView) findViewById(R.id.train_order_detail_tv_order_amount);
            ImageView tv_order_amount_tip = (ImageView) findViewById(R.id.train_order_detail_iv_order_amount_tip);
            TextView tv_pay_type = (TextView) findViewById(R.id.train_order_detail_tv_pay_type);
            TextView tv_pay_status = (TextView) findViewById(R.id.train_order_detail_tv_pay_status);
            tv_order_amount.setText("¥ " + StringUtil.formatTwoDecimals(order.amount));
            tv_order_amount_tip.setOnClickListener(this);
            tv_pay_type.setText(order.pay_type_name);
            tv_pay_status.setText("已支付");
        } else {
            layout_order_amount.setVisibility(View.GONE);
            layout_pay_type.setVisibility(View.GONE);
            layout_pay_status.setVisibility(View.GONE);
        }
    }

    private void showBottom() {
        View rl_bottom = findViewById(R.id.train_order_detail_rl_bottom);
        // The pay bar appears only in seat_succeed while pay_state is empty or "pending"; every
        // other case hides it.
        if ("seat_succeed".equals(order.state)) {
            // 占座，状态为空或者待支付
            if (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state)) {
                rl_bottom.setVisibility(View.VISIBLE);

                TextView pay_amount = (TextView) findViewById(R.id.train_order_detail_tv_pay_amount);
                TextView pay = (TextView) findViewById(R.id.train_order_detail_tbv_pay);

                pay_amount.setVisibility(View.VISIBLE);
                pay.setVisibility(View.VISIBLE);
                pay.setOnClickListener(this);
                pay.setText("立即支付");

            } else {
                rl_bottom.setVisibility(View.GONE);
            }
            // 其他
        } else {
            rl_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Two gates come before the change flow: the night-time check, and getTimeStatus with 2400000
     * ms (40 minutes, matching the toast), which must return 2. The search then opens in endorse
     * mode on the order's own direction, unlike changeDate, with the date parsed from
     * departure_at.
     */
    public void changeTicket(int position) {
        if (TrainBase.checkNightTime()) {
            ToastUtil.showToast(TrainOrderDetailNewActivity.this, "晚22：50-次日6:00，无法购票哦~");
            return;
        }
        if (DateTimeUtil.getTimeStatus(order.service_order.departure_at, "yyyy-MM-dd HH:mm", 2400000) != 2) {
            ToastUtil.showToast(TrainOrderDetailNewActivity.this, "发车前40分钟无法在线退票/改签，您需要去线下窗口操作。");
            return;
        }

        Intent intent = new Intent(this, TrainServiceActivity.class);
        intent.putExtra("TrainOrderList", order);
        intent.putExtra("position", position);

        if (StringUtil.isEmpty(order.service_order.departure_city_name)) {
            intent.putExtra("from", new TrainStation(order.service_order.from_station, CityCodes.getCode(order.service_order.from_station)));
            intent.putExtra("togo", new TrainStation(order.service_order.to_station, CityCodes.getCode(order.service_order.to_station)));
        } else {
            intent.putExtra("from", new TrainStation(order.service_order.departure_city_name, CityCodes.getCode(order.service_order.departure_city_name)));
            intent.putExtra("togo", new TrainStation(order.service_order.arrival_city_name, CityCodes.getCode(order.service_order.arrival_city_name)));
        }

        intent.putExtra("isEndorse", true);
        intent.putExtra("CalendarDate", CalendarDate.parseDate(order.service_order.departure_at));
        startActivity(intent);
    }

    /**
     * Same two gates as changeTicket. The refund screen opens under code 100, so a RESULT_OK from
     * it closes this screen and passes RESULT_OK upward.
     */
    public void refundTicket(int position) {
        if (TrainBase.checkNightTime()) {
            ToastUtil.showToast(TrainOrderDetailNewActivity.this, "晚22：50-次日6:00，无法购票哦~");
            return;
        }
        if (DateTimeUtil.getTimeStatus(order.service_order.departure_at, "yyyy-MM-dd HH:mm", 2400000) != 2) {
            ToastUtil.showToast(TrainOrderDetailNewActivity.this, "发车前40分钟无法在线退票/改签，您需要去线下窗口操作。");
            return;
        }

        Intent intent = new Intent(this, TrainRefundActivity.class);
        intent.putExtra("TrainOrderList", order);
        intent.putExtra("curIndex", position);
        startActivityForResult(intent, 100);
    }

    /**
     * A screen opened as a ticket record just finishes, going back to its parent. Otherwise
     * another instance of this activity opens for the linked order: origin_ticket for type 1 and
     * reschedule_ticket for other types.
     */
    public void openTicketDetail(int position) {
        if (lookTicket) {
            finish();
        } else {
            Tickets tickets = order.service_order.tickets.get(position);
            // 进入出票记录获取详情
            Intent intent = new Intent(this, TrainOrderDetailNewActivity.class);
            if (order.service_order.order_type == 1) {
                intent.putExtra("order_no", tickets.origin_ticket.order_no);
            } else {
                intent.putExtra("order_no", tickets.reschedule_ticket.order_no);
            }
            intent.putExtra("lookTicket", true);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Opens the insurance of the ticket at the given position, which may be null when the ticket
     * has none.
     */
    public void openInsuranceDetail(int position) {
        Intent intent = new Intent(this, InsuranceDetailActivity.class);
        intent.putExtra("TrainInsurance", order.service_order.tickets.get(position).insurance);
        startActivity(intent);
    }

    public void openTrainTip() {
        Intent intent = new Intent(this, TrainTipActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 covers refund, reimbursement and nested detail screens. An OK result passes
        // RESULT_OK upward and closes this screen so the caller can reload.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            if(order.show_dialog){
                final CenterDialog dialog = new CenterDialog(this, R.layout.hotel_dialog_go, new int[]{R.id.hotel_tiaozhuan, R.id.hotel_guanbi, R.id.hotel_button});
                dialog.show();

                dialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
                    @Override
                    public void onCenterItemClick(CenterDialog dialog, View view) {
                        switch (view.getId()) {
                            case R.id.hotel_guanbi:
                                dialog.dismiss();
                                finish();
                                break;
                            case R.id.hotel_button:
                                startActivity(new Intent(TrainOrderDetailNewActivity.this, HotelBookActivity.class));
                                ActivityStack.getInstance().finishActivitiesOf(TrainOrderListActivity.class);
                                ActivityStack.getInstance().finishActivitiesOf(TrainBookActivity.class);
                                finish();
                                break;
                        }
                    }
                });
            }else {
                finish();
            }
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            // Code 300 is the coupon picker. A returned coupon is matched by id against
            // welfareList, and if no id matches the previous selection stays. A null coupon means
            // "none", which also turns auto-select off for later loads.
            WelfareBean bean = (WelfareBean) data.getExtras().get("WelfareBean");

            if (null != bean) {
                autoSelectWelfare = true;
                for (int i = 0; i < welfareList.size(); i++) {
                    if (welfareList.get(i).id == bean.id) {
                        selectedWelfare = welfareList.get(i);
                        break;
                    }
                }
            } else {
                autoSelectWelfare = false;
                selectedWelfare = null;
            }

            refreshPayAmount();
        } else if (requestCode == 400 && resultCode == RESULT_OK) {
            // Code 400 is the calendar; only the first date of the returned list is used.
            List<CalendarDate> list = (ArrayList<CalendarDate>) data.getExtras().get("CalendarDate");
            changeDate(list.get(0));
        } else if (requestCode == 600 && resultCode == RESULT_OK) {
            String use = data.getStringExtra("remark_use");
            ProjectCenter attribution = (ProjectCenter) data.getExtras().get("remark_attri");
            String memo = data.getStringExtra("remark_memo");

            // Storing the memo lets the next pay attempt pass the memo check in onPayTypeSelected,
            // until a later poll replaces order with the server copy. A null attribution gives an
            // empty project name.
            order.memo = memo;
            TextView remark = (TextView) findViewById(R.id.train_order_detail_tv_remark);
            remark.setText(TrainOrderList.getRemark(use, attribution == null ? "" : attribution.name, memo));
        }
    }

    private void refreshPayAmount() {
        TextView welfarePriceTv = (TextView) findViewById(R.id.train_order_detail_tv_welfare_price);
        TextView welfareNameTv = (TextView) findViewById(R.id.train_order_detail_tv_welfare_name);
        TextView pay_amount_tv = (TextView) findViewById(R.id.train_order_detail_tv_pay_amount);

        // With no coupon, the amount is total_amount and the name text depends on whether the list
        // was never fetched, is empty or has entries.
        if (null == selectedWelfare) {
            if (null == welfareList) {
                welfareNameTv.setText("点击获取优惠券");
            } else if (welfareList.size() == 0) {
                welfareNameTv.setText("无可用福利券");
            } else {
                welfareNameTv.setText("有 " + welfareList.size() + " 张可用福利券");
            }
            welfarePriceTv.setText("");
            payAmount = Double.valueOf(order.total_amount);
        } else {
            welfareNameTv.setText(selectedWelfare.name);
            welfarePriceTv.setText("- ¥ " + selectedWelfare.price);
            // With a coupon, the amount is the total minus the coupon price, floored at zero. For
            // example, total 120 with coupon 20 gives 100, and total 120 with coupon 150 gives 0.
            if (order.total_amount - selectedWelfare.price <= 0) {
                payAmount = 0;
            } else {
                payAmount = Double.valueOf(order.total_amount) - Double.valueOf(selectedWelfare.price);
            }
        }

        pay_amount_tv.setText("支付金额 ¥ " + StringUtil.formatTwoDecimals(payAmount));
    }

    @Override
    public void onPayTypeSelected(String payType, String payCode) {
        // The dialog's code always overwrites payCode, even with an empty value, which decides
        // whether startPay adds the avoid_close extras.
        this.payCode = payCode;
        // The two named online pay types go straight to pay modes 1 and 2 and skip both the memo
        // check and the company-rule check.
        if ("支付宝支付".equals(payType)) {
            startPay(1);
        } else if ("微信支付".equals(payType)) {
            startPay(2);
        } else if (PreferenceStore.getBooleanPreference(TrainOrderDetailNewActivity.this, "EnterPrise_UserInfo", "WriteNote", false) && StringUtil.isEmpty(order.memo)) {
            ToastUtil.showToast(TrainOrderDetailNewActivity.this, "请先填写备注信息");
            Intent intent_memo = new Intent(TrainOrderDetailNewActivity.this, RemarkActivity.class);
            intent_memo.putExtra("order_no", order.no);
            intent_memo.putExtra("title", "火车票备注");
            intent_memo.putExtra("type", 3);
            startActivityForResult(intent_memo, 600);
        } else {
            // An order that already has an approval-flow id pays in mode 0 without the
            // company-rule check; otherwise the check runs first.
            if (StringUtil.isNotEmpty(order.approve_flow_order_id)) {
                startPay(0);
            } else {
                checkCompanyRuleThenPay();
            }
        }
    }

    private void checkCompanyRuleThenPay() {
        // The URL is TRAIN_CAN_BOOK, then the first ticket's seat_category, then "&train_type="
        // and the train class letters, which are the first character of each train number.
        StringBuffer url = new StringBuffer();
        url.append(ApiUrls.TRAIN_CAN_BOOK);
        url.append(order.service_order.tickets.get(0).seat_category);
        url.append("&train_type=");
        if (order.service_order.order_type == 2) {
            String trainNo = "";
            // Type 2 orders join the first letter of every grab train with commas; replaceFirst
            // drops the leading comma. For example, "G12" and "D34" build ",G,D", which becomes
            // "G,D".
            for (int i = 0; i < order.service_order.grab_train_no.size(); i++) {
                trainNo = trainNo + "," + order.service_order.grab_train_no.get(i).name.substring(0, 1);
            }
            url.append((trainNo).replaceFirst(",", ""));
        } else {
            // Other types use only the first letter of train_no, so train_no must be non-empty
            // here.
            url.append(order.service_order.train_no.substring(0, 1));
        }

        GetRequest<ResultResponse<TrainCompanyRule>> request = OkGo.<ResultResponse<TrainCompanyRule>>get(url.toString())
                .tag(companyRuleTag);
        request.execute(new JsonCallback<ResultResponse<TrainCompanyRule>>(TrainOrderDetailNewActivity.this, "") {
            @Override
            public void onSuccess(Response<ResultResponse<TrainCompanyRule>> response) {
                TrainCompanyRule trainCompanyRule = response.body().data;
                // Only a rule object with can_book true lets payment start, in mode 0; a null rule
                // is refused the same way.
                if (null == trainCompanyRule || !trainCompanyRule.can_book) {
                    ToastUtil.showToast(TrainOrderDetailNewActivity.this, "当前火车票不符合企业订票规则");
                } else {
                    startPay(0);
                }
            }

            @Override
            public void onError(Response<ResultResponse<TrainCompanyRule>> response) {
                ToastUtil.showToast(TrainOrderDetailNewActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * payMode 0 is used by the company-rule and approval routes, and 1 or 2 by the online pay
     * types. pay_type is fixed at 3 here. The result comes back under code 200.
     */
    public void startPay(int payMode) {
        Intent intent = new Intent(TrainOrderDetailNewActivity.this, ConfirmPassActivity.class);
        intent.putExtra("pay_order", order.no);
        intent.putExtra("pay_type", 3);
        intent.putExtra("pay_mode", payMode);

        if (null != selectedWelfare) {
            intent.putExtra("coupon_id", selectedWelfare.id);
        }

        if (StringUtil.isNotEmpty(payCode)) {
            intent.putExtra("avoid_close", true);
            intent.putExtra("pay_code", payCode);
        }

        startActivityForResult(intent, 200);
    }

    private void openReimburse() {
        // The reimbursement form is filled with the route as "from-to", the departure time and
        // order.amount formatted with the currency sign, and opens under code 100.
        Reimburse reimburse = new Reimburse();
        reimburse.no = order.no;
        reimburse.type = "火车票";
        reimburse.type_content = order.service_order.from_station + "-" + order.service_order.to_station;
        reimburse.time = order.service_order.departure_at;
        reimburse.cost = "¥ " + StringUtil.formatTwoDecimals(order.amount);

        Intent intent = new Intent(TrainOrderDetailNewActivity.this, ReimBurseActivity.class);
        intent.putExtra("Reimburse", reimburse);
        startActivityForResult(intent, 100);
    }

    private void loadOrderInfo() {
        // Only the first load shows the loading dialog; polls refresh silently.
        if (loadState == 0) {
            showLoadingDialog();
        }

        GetRequest<ResultResponse<TrainOrderList>> go = OkGo.<ResultResponse<TrainOrderList>>get(ApiUrls.TRAIN_ORDER_DETAIL + orderNo)
                .tag(orderInfoTag);
        go.execute(new JsonCallback<ResultResponse<TrainOrderList>>(TrainOrderDetailNewActivity.this) {
            @Override
            public void onSuccess(Response<ResultResponse<TrainOrderList>> response) {
                // An answer that comes after onDestroy (loadState 2) is dropped, so polling stops.
                if (loadState == 2) {
                    return;
                }
                // The order is replaced as a whole on every poll, so local edits such as the memo
                // from code 600 or the "expired" state set by the countdown are overwritten with
                // server values.
                order = response.body().data;
                loadState = 1;

                // A missing order or service_order ends the screen, because every view method
                // reads service_order.
                if (null == order || null == order.service_order) {
                    ToastUtil.showToast(TrainOrderDetailNewActivity.this, "订单数据有误");
                    finish();
                    return;
                }

                if ("seat_succeed".equals(order.state)) {
                    toolbar.rightView.setVisibility(View.VISIBLE);
                } else {
                    toolbar.rightView.setVisibility(View.GONE);
                }

                // refreshViews below calls refreshPayAmount, which recomputes this amount from
                // total_amount.
                payAmount = Double.valueOf(order.amount);

                if (!"pending".equals(order.state) && !"issuing".equals(order.state) && !"seat_succeed".equals(order.state)) {
                    for (int i = 0; i < order.service_order.tickets.size(); i++) {
                        if ("rescheduling".equals(order.service_order.tickets.get(i).state) || "refunding".equals(order.service_order.tickets.get(i).state)) {
                            break;
                        }
                    }
                }

                // Every successful load schedules another load 10 seconds later, so the order
                // keeps refreshing while the screen is open.
                handler.sendEmptyMessageDelayed(15, 10000);

                // The silent coupon load runs only with auto-select on, no coupon chosen, an
                // unpaid pay_state and order_type 0. Because the conditions are rechecked on each
                // poll, an order with no coupons refetches them every time.
                if (autoSelectWelfare
                        && null == selectedWelfare
                        && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state)) && order.service_order.order_type == 0
                        ) {
                    loadWelfare(false);
                }

                refreshViews();
            }

            @Override
            public void onError(Response<ResultResponse<TrainOrderList>> response) {
                if (loadState != 2) {
                    // A failed load retries after 5 seconds unless the screen has been destroyed.
                    handler.sendEmptyMessageDelayed(15, 5000);
                }
            }

            @Override
            public void onFinish() {
                dismissWaitDialog();
            }
        });
    }

    /**
     * Message 15 triggers the next poll and message 30 the next countdown tick. Both are posted
     * only with delays from this class, so onDestroy can cancel them by what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 15:
                    if (loadState != 2) {
                        loadOrderInfo();
                    }
                    break;
                case 30:
                    updateCountdown();
                    break;
            }
        }
    };

    private void updateCountdown() {
        TextView tv_tip = (TextView) findViewById(R.id.train_order_detail_tv_tip);
        // The first tick parses the deadline. A later tick with the order no longer in
        // seat_succeed cancels pending ticks and stops; any other later tick falls through to
        // redraw.
        if (expiredAt == 0 && "seat_succeed".equals(order.state)) {
            expiredAt = DateTimeUtil.parseDefaultToMillis(order.service_order.expired_at);
        } else if (!"seat_succeed".equals(order.state)) {
            handler.removeMessages(30);
            return;
        }

        long now = System.currentTimeMillis();
        tv_tip.setText("请在" + DateTimeUtil.formatMillisAsText(expiredAt - now, true) + "内完成支付，超时订单将关闭");

        // Ticks repeat every 1000 ms while at least one second remains. For example, 65000 ms left
        // schedules another tick, but 800 ms left marks the order expired locally, and the redraw
        // hides the status bar and the pay bar.
        if (expiredAt - now >= 1000) {
            handler.sendEmptyMessageDelayed(30, 1000);
        } else {
            order.state = "expired";
            refreshViews();
        }
    }

    @Override
    public void onBackPressed() {
        // While a seat is still being requested, back shows a notice first, and its button closes
        // the screen. Any other state closes the screen immediately.
        if (null != order && "pending".equals(order.state)) {
            DialogUtil.showTipDialog(this, "我们正在为您积极占座中，请稍等~ 重复下单会导致购票失败哦~", "我知道了", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }
}
