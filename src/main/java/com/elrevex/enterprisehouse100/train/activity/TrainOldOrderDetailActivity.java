/*
 * Loads one train order by order number from either the regular or the change-order detail
 * endpoint and fills a fixed layout with its status, prices, train times, passengers, remarks,
 * payment rows and bottom action bar. The response is kept in orderInfo. bindOrderInfo then runs
 * each bind method in turn, and each one shows or hides its own views from out_order_state_code,
 * state and isChange(). Click listeners for the station link, the pay tip icon and the refresh
 * text are attached only while binding. Their handlers therefore run after orderInfo is set,
 * except the refresh text, which an error can also show.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.train.adapter.TrainOldOrderDetailAdapter;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.creat.Insurance;
import com.elrevex.enterprisehouse100.train.bean.creat.Service_order;
import com.elrevex.enterprisehouse100.train.bean.creat.Tickets;
import com.elrevex.enterprisehouse100.train.bean.old.TrainOrderInfoResult;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;

public class TrainOldOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tag attached to every detail request. It is built from the runtime simple class name plus a
     * fixed suffix, so all reloads from this screen share one tag.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_order_info";

    private TitleBar titleBar;

    /**
     * Chosen once from the intent and never changed; loadOrderInfo uses it to pick the
     * change-order endpoint over the regular one.
     */
    private boolean isChangeOrder; // 是否是查询的改签单
    private String orderNo; // 订单号码

    /**
     * Null until the first successful response, and replaced on each successful reload. Every bind
     * method, openStation and payTipOrder dereference it without a null check.
     */
    private TrainOrderInfoResult orderInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_old_order_detail);

        // Both extras are written by TrainOldOrderListActivity.openOrderDetail. A missing isChange
        // extra falls back to the regular-order endpoint.
        orderNo = getIntent().getStringExtra("order_no");
        isChangeOrder = getIntent().getBooleanExtra("isChange", false);

        // The title bar must exist before loading, because onSuccess toggles titleBar.rightView.
        initTitleBar();
        loadOrderInfo();
    }

    // 初始化标题栏
    private void initTitleBar(){
        titleBar = new TitleBar(this);
        titleBar.setupTitleWithRight("订单详情", R.mipmap.icon_back, this, "取消订单", this);
        // The right view starts hidden; onSuccess shows it again only for an unpaid order in state
        // "S".
        titleBar.rightView.setVisibility(View.GONE);  //屏蔽老版订单的取消功能
    }

    @Override
    public void onClick(View v) {
        // Each id here gets this listener from the title bar, bindTrainInfo, bindPayInfo or
        // showRefreshButton; any other id falls through with no effect.
        switch (v.getId()) {

            // 返回
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;

            // 站点时刻表
            case R.id.train_detail_tv_station:
                // The station text gets its listener in bindTrainInfo, which runs only after
                // orderInfo passed the null checks in onSuccess.
                openStation();
                break;

            case R.id.train_order_detail_iv_order_amount_tip:    //支付说明
                Intent intent = new Intent(TrainOldOrderDetailActivity.this, TrainPayTipActivity.class);
                // The pay tip screen reads a TrainOrderList; the listener is attached only in
                // bindPayInfo for state "F", so orderInfo is non-null when this runs.
                intent.putExtra("TrainOrderList", payTipOrder());
                startActivity(intent);
                break;

            // 需要刷新订单
            case R.id.train_order_detail_tv_refresh:
                 // Reloads from the server; on success every section is rebound from the new
                 // orderInfo.
                 loadOrderInfo();
                break;

        }
    }

    /**
     * The old order's amounts as TrainPayTipActivity reads them: one ticket per train ticket (a change
     * order is its own one ticket, as bindTicketPrices shows it), each with the insurance, then the
     * coupon and the order price.
     */
    private TrainOrderList payTipOrder() {
        // The amounts are strings converted with Double.valueOf, which throws on a null or
        // non-numeric value. For example, train tickets "100" and "50" with insurance unit price
        // "20" give two Tickets with prices 100.0 and 50.0, each carrying insurance price 20.0.
        TrainOrderList tip = new TrainOrderList();
        tip.service_order = new Service_order();
        tip.service_order.tickets = new ArrayList<>();
        // The bound is re-evaluated on each pass: 1 for a change order, otherwise the number of
        // train tickets, so an empty traintickets list yields no tickets.
        for (int i = 0; i < (orderInfo.order.isChange() ? 1 : orderInfo.order.traintickets.size()); i++) {
            Tickets ticket = new Tickets();
            ticket.price = Double.valueOf(orderInfo.order.isChange() ? orderInfo.order.ticket_price : orderInfo.order.traintickets.get(i).ticket_price);
            if (orderInfo.insurance != null) {
                ticket.insurance = new Insurance();
                ticket.insurance.insure_name = orderInfo.insurance.insure_name;
                ticket.insurance.price = Double.valueOf(orderInfo.insurance.insure_unit_price);
            }
            tip.service_order.tickets.add(ticket);
        }
        // Coupon fields are set only when a coupon name exists; otherwise they keep
        // TrainOrderList's defaults.
        if (StringUtil.isNotEmpty(orderInfo.order.coupon_name)) {
            tip.coupon_name = orderInfo.order.coupon_name;
            tip.coupon_amount = Double.valueOf(orderInfo.order.coupon_price);
        }
        tip.amount = Double.valueOf(orderInfo.order.price);
        return tip;
    }

    /**
     * 打开车次时刻表
     */
    public void openStation() {
        // Uses the order's own stations and train number, not the passenger tickets.
        TrainBase.goStation(this, orderInfo.order.from_station, orderInfo.order.to_station, orderInfo.order.train_no);
    }

    /**
     * 加载订单详情
     */
    private void loadOrderInfo() {
        // orderNo is appended directly to the endpoint base with no encoding or separator.
        String url = isChangeOrder ?
                ApiUrls.HUOCHE_CHANGE_ORDER_DETAIL + orderNo :
                ApiUrls.HUOCHE_ORDER_DETAIL + orderNo;
        HttpRequests.get(url)
                .tag(requestTag)
                .execute(new JsonCallback<ResultResponse<TrainOrderInfoResult>>(this, "") {

                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<TrainOrderInfoResult>> response) {
                        // A body with no data or no order closes the screen at once, so the bind
                        // methods can assume orderInfo.order is present.
                        orderInfo = response.body().data;
                        if(orderInfo == null || orderInfo.order == null) {
                            ToastUtil.showToast(TrainOldOrderDetailActivity.this, "订单数据有误");
                            finish();
                            return;
                        }

                        // Shown only when state is not exactly "paid" and the code is "S". This is
                        // the same pairing that bindBottomBar uses to offer the pay button.
                        if(!"paid".equals(orderInfo.order.state) && "S".equals(orderInfo.order.out_order_state_code)) {
                            titleBar.rightView.setVisibility(View.VISIBLE);
                        }
                        else {
                            titleBar.rightView.setVisibility(View.GONE);
                        }

                        // Visibility of the title bar is decided first; the bind methods below
                        // touch only content-area views.
                        bindOrderInfo();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<TrainOrderInfoResult>> response) {
                        // orderInfo is not cleared here, so views from an earlier success stay as
                        // they were. Only the bottom bar switches to the refresh control so the
                        // user can retry.
                        ToastUtil.showToast(TrainOldOrderDetailActivity.this, response.getException().getMessage());
                        showRefreshButton();
                    }

                });
    }



    /**
     * 绑定订单数据
     */
    private void bindOrderInfo() {
        // The order matters only for the bottom bar: bindBottomBar runs last and may itself call
        // showRefreshButton, overriding nothing set earlier.
        bindStatusView();
        bindTicketPrices();
        bindTrainInfo();
        bindPassengerList();
        bindOrderRemark();
        bindPayInfo();
        bindBottomBar();
    }

    /**
     * 绑定顶部状态子视图
     */
    private void bindStatusView() {
        View statusView = findViewById(R.id.train_order_detail_rl_top_status);
        // Codes "C", "O" and "T" hide the whole status banner; every other code, including unknown
        // ones, shows it.
        if("C".equals(orderInfo.order.out_order_state_code) || "O".equals(orderInfo.order.out_order_state_code)
                || "T".equals(orderInfo.order.out_order_state_code)) {
            statusView.setVisibility(View.GONE);
        }
        else {
            statusView.setVisibility(View.VISIBLE);
            ImageView tipIcon = (ImageView)findViewById(R.id.train_order_detail_iv_tip);
            TextView orderStatus = (TextView)findViewById(R.id.train_order_detail_tv_order_status);
            TextView tipText = (TextView)findViewById(R.id.train_order_detail_tv_tip);
            TextView ticketStatus = (TextView)findViewById(R.id.train_order_detail_tv_ticket_status);

            // "N", "S" and "E" share a red banner with the attention icon and a tip line, and hide
            // the ticket-status text.
            if("N".equals(orderInfo.order.out_order_state_code) || "S".equals(orderInfo.order.out_order_state_code)
                    || "E".equals(orderInfo.order.out_order_state_code)) {
                statusView.setBackgroundColor(getResources().getColor(R.color.background_red));
                ticketStatus.setVisibility(View.GONE);
                orderStatus.setVisibility(View.VISIBLE);
                tipText.setVisibility(View.VISIBLE);
                tipIcon.setImageResource(R.mipmap.ftrain_detail_icon_attention);
                // The tip text is picked by code; "S" reaches the final else because the outer
                // check has already limited the code to N, E or S.
                if("N".equals(orderInfo.order.out_order_state_code))
                    tipText.setText("若5分钟内占座超时，将自动取消订单");
                else if("E".equals(orderInfo.order.out_order_state_code))
                    tipText.setText("正在出票中，请耐心等候");
                else
                    tipText.setText("请在下单后20分钟内完成付款");
                orderStatus.setText(orderInfo.order.out_order_state_code_text);
            }
            else if("U".equals(orderInfo.order.out_order_state_code) || "B".equals(orderInfo.order.out_order_state_code)) {
                statusView.setBackgroundColor(getResources().getColor(R.color.background_red));
                ticketStatus.setVisibility(View.VISIBLE);
                orderStatus.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                tipIcon.setImageResource(R.mipmap.ftrain_detail_icon_failure);
                if(StringUtil.isEmpty(orderInfo.order.failure_reason)) {
                    ticketStatus.setText(orderInfo.order.out_order_state_code_text);
                }
                else {
                    ticketStatus.setText(orderInfo.order.out_order_state_code_text + "：" + orderInfo.order.failure_reason);
                }

            }
            else {
                statusView.setBackgroundColor(getResources().getColor(R.color.background_blue));
                ticketStatus.setVisibility(View.VISIBLE);
                orderStatus.setVisibility(View.GONE);
                tipText.setVisibility(View.GONE);
                tipIcon.setImageResource(R.mipmap.ftrain_detail_icon_success);
                ticketStatus.setText(orderInfo.order.out_order_state_code_text);
            }
        }
    }

    /**
     * 绑定车票价格数据
     */
    private void bindTicketPrices() {
        View ticketView = findViewById(R.id.train_order_detail_rl_ticket);
        View insuranceView = findViewById(R.id.train_order_detail_rl_insurance);
        View welfareView = findViewById(R.id.train_order_detail_rl_welfare);
        TextView tvWelfarePrice = (TextView) findViewById(R.id.train_order_detail_tv_welfare_price);
        TextView tvWelfareName = (TextView) findViewById(R.id.train_order_detail_tv_welfare_name);
        // The ticket, insurance and coupon rows appear only for non-change orders in state "N" or
        // "S"; every other case hides all three.
        if( (!"N".equals(orderInfo.order.out_order_state_code) && !"S".equals(orderInfo.order.out_order_state_code)) || orderInfo.order.isChange()) {
            ticketView.setVisibility(View.GONE);
            insuranceView.setVisibility(View.GONE);
            welfareView.setVisibility(View.GONE);
        }
        else {
            TextView tvTickePrice = (TextView) findViewById(R.id.train_order_detail_tv_ticket_price);
            TextView tvInsurancePrice = (TextView) findViewById(R.id.train_order_detail_tv_insurance_price);
            TextView tvInsuranceName = (TextView) findViewById(R.id.train_order_detail_tv_insurance_name);

            ticketView.setVisibility(View.VISIBLE);
            insuranceView.setVisibility(View.VISIBLE);
            welfareView.setVisibility(View.VISIBLE);

            if(orderInfo.order.isChange()) {
                tvTickePrice.setText("¥ " + StringUtil.formatTwoDecimalString(orderInfo.order.ticket_price));
            }
            else {
                // Per-ticket prices are strings summed as doubles. For example, "120.5" and "80"
                // give 200.5, which is passed to formatTwoDecimals.
                double ticketPrices = 0;
                for (int index = 0; index < orderInfo.order.traintickets.size(); index++) {
                    ticketPrices += Double.valueOf(orderInfo.order.traintickets.get(index).ticket_price);
                }
                tvTickePrice.setText("¥ " + StringUtil.formatTwoDecimals(ticketPrices));
            }

            // With no insurance object the name row reads a placeholder and the price is blanked,
            // so a stale value from an earlier bind is cleared.
            if (orderInfo.insurance == null) {
                tvInsuranceName.setText("暂无保险");
                tvInsurancePrice.setText("");
            }
            else {
                tvInsuranceName.setText(orderInfo.insurance.insure_name);
                if(orderInfo.order.isChange()) {
                    tvInsurancePrice.setText("¥ " + orderInfo.insurance.insure_unit_price);
                }
                else {
                    // The unit price is shown as sent, times the ticket count. For example, "20"
                    // with two tickets reads "¥ 20X2"; the product is not computed.
                    tvInsurancePrice.setText("¥ " + orderInfo.insurance.insure_unit_price + "X" + orderInfo.order.traintickets.size());
                }
            }

            // Both coupon texts key off coupon_name being empty, so a price without a name is not
            // shown.
            tvWelfareName.setText(StringUtil.isEmpty(orderInfo.order.coupon_name) ? "暂无可用优惠券" : orderInfo.order.coupon_name);
            tvWelfarePrice.setText(StringUtil.isEmpty(orderInfo.order.coupon_name) ? "" : ("- ¥ " + orderInfo.order.coupon_price));
        }
    }

    /**
     * 绑定车次数据
     */
    private void bindTrainInfo() {
        TextView tvDepartDate = (TextView) findViewById(R.id.train_detail_tv_start_date);
        TextView tvDepartTime = (TextView) findViewById(R.id.train_detail_tv_start_time);
        TextView tvFromStation = (TextView) findViewById(R.id.train_detail_tv_from);
        TextView tvTrianNo = (TextView) findViewById(R.id.train_detail_train_code);
        TextView tvCostTime = (TextView) findViewById(R.id.train_detail_tv_cost_time);
        TextView tvArrivalDate = (TextView) findViewById(R.id.train_detail_tv_end_date);
        TextView tvArrivalTime = (TextView) findViewById(R.id.train_detail_tv_end_time);
        TextView tvToStation = (TextView) findViewById(R.id.train_detail_tv_togo);
        TextView tvOpenStation = (TextView) findViewById(R.id.train_detail_tv_station);
        // Set on every bind; a repeat call replaces the same listener.
        tvOpenStation.setOnClickListener(this);

        tvDepartDate.setText(DateTimeUtil.formatDateOnly(orderInfo.order.departure_time));
        tvDepartTime.setText(DateTimeUtil.formatTimeOnly(orderInfo.order.departure_time));
        tvFromStation.setText(orderInfo.order.from_station);

        tvArrivalDate.setText(DateTimeUtil.formatDateOnly(orderInfo.order.arrival_time));
        tvArrivalTime.setText(DateTimeUtil.formatTimeOnly(orderInfo.order.arrival_time));
        tvToStation.setText(orderInfo.order.to_station);

        tvTrianNo.setText(orderInfo.order.train_no);

        // Duration is arrival millis minus departure millis. For example, a departure at 08:00 and
        // arrival at 12:30 on the same day give 16,200,000 ms, which formatMillisAsMinutes
        // formats.
        long departTime = DateTimeUtil.parseDefaultToMillis(orderInfo.order.arrival_time);
        long arrivaleTime = DateTimeUtil.parseDefaultToMillis(orderInfo.order.departure_time);
        tvCostTime.setText(DateTimeUtil.formatMillisAsMinutes(departTime - arrivaleTime));

        //电子票号
        TextView tvTicketNo = (TextView) findViewById(R.id.train_order_detail_tv_ticket_no);
        // The electronic ticket number row shows only when train_ticket_no is non-empty.
        if(StringUtil.isEmpty(orderInfo.order.train_ticket_no)) {
            tvTicketNo.setVisibility(View.GONE);
        }
        else {
            tvTicketNo.setVisibility(View.VISIBLE);
            tvTicketNo.setText(StringUtil.isEmpty(orderInfo.order.train_ticket_no) ? "" : orderInfo.order.train_ticket_no);
        }
    }

    /**
     * 绑定乘客列表
     */
    private void bindPassengerList() {
        // A new adapter is built over the whole orderInfo on each bind, so a refresh replaces the
        // passenger list instead of updating it.
        TrainOldOrderDetailAdapter adapter = new TrainOldOrderDetailAdapter(this, orderInfo);
        ListView passengerList = (ListView) findViewById(R.id.train_order_detail_lv_passenger);
        passengerList.setAdapter(adapter);
    }

    /**
     * 绑定订单备注及下单信息
     */
    private void bindOrderRemark() {
        TextView tvRemark = (TextView) findViewById(R.id.train_order_detail_tv_remark);
        TextView tvOrderNo = (TextView) findViewById(R.id.train_order_detail_tv_order_no);
        TextView tvOrderTime = (TextView) findViewById(R.id.train_order_detail_tv_order_time);
        TextView tvContact = (TextView) findViewById(R.id.train_order_detail_tv_contact);

        tvRemark.setText(StringUtil.isEmpty(orderInfo.order.note) ? "暂无备注" : orderInfo.order.note);
        tvOrderNo.setText(orderInfo.order.order_no);
        // created_at must match "yyyy-MM-dd HH:mm:ss"; it is reformatted to a Chinese
        // year-month-day pattern with minutes.
        tvOrderTime.setText(DateTimeUtil.convertDateFormat(orderInfo.order.created_at, "yyyy-MM-dd HH:mm:ss","yyyy年MM月dd日 HH:mm"));
        // The contact name and phone are joined by one space; null parts become the text "null"
        // through string concatenation.
        tvContact.setText(orderInfo.order.train_contact_person + " " + orderInfo.order.train_contact_cellphone);
    }

    /**
     * 绑定支付状态
     */
    private void bindPayInfo() {
        View tgInsuranceLayout = findViewById(R.id.train_order_detail_rl_order_amount);
        View tgPayInfoLayout = findViewById(R.id.train_order_detail_rl_pay_type);
        View tgPayStatusLayout = findViewById(R.id.train_order_detail_rl_pay_status);

        // Only code "F" shows the amount, pay type and pay status rows. Only then is the amount
        // tip icon given its listener, which is what lets payTipOrder assume a loaded order.
        if("F".equals(orderInfo.order.out_order_state_code)) {
            tgInsuranceLayout.setVisibility(View.VISIBLE);
            tgPayInfoLayout.setVisibility(View.VISIBLE);
            tgPayStatusLayout.setVisibility(View.VISIBLE);

            TextView tvAmount = (TextView) findViewById(R.id.train_order_detail_tv_order_amount);
            ImageView ivTip = (ImageView) findViewById(R.id.train_order_detail_iv_order_amount_tip);
            TextView tvPayType = (TextView) findViewById(R.id.train_order_detail_tv_pay_type);
            TextView tvPayStatus = (TextView) findViewById(R.id.train_order_detail_tv_pay_status);

            tvAmount.setText("¥ " + StringUtil.formatTwoDecimalString(orderInfo.order.price));
            ivTip.setOnClickListener(this);
            tvPayType.setText(orderInfo.order.pay_type_text);
            // Checked case-insensitively here, while onSuccess and bindBottomBar compare state
            // with exact-case equals.
            if("paid".equalsIgnoreCase(orderInfo.order.state)) {
                tvPayStatus.setText("已支付");
            }
            else {
                tvPayStatus.setText("待支付");
            }

        }
        else {
            tgInsuranceLayout.setVisibility(View.GONE);
            tgPayInfoLayout.setVisibility(View.GONE);
            tgPayStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定底部操作栏
     */
    private void bindBottomBar() {
        View bottomLayout = findViewById(R.id.train_order_detail_rl_bottom);
        TextView tvRefreshOrder = (TextView) findViewById(R.id.train_order_detail_tv_refresh);
        TextView tvPayAmount = (TextView) findViewById(R.id.train_order_detail_tv_pay_amount);
        TextView tvPayButton = (TextView) findViewById(R.id.train_order_detail_tbv_pay);

        // Codes "G", "Y", "U" and "B" hide the bottom bar entirely; other codes fall into one of
        // three layouts below.
        if("G".equals(orderInfo.order.out_order_state_code)
                || "Y".equals(orderInfo.order.out_order_state_code)
                || "U".equals(orderInfo.order.out_order_state_code)
                || "B".equals(orderInfo.order.out_order_state_code)
                ) {
            bottomLayout.setVisibility(View.GONE);
        }
        else {
            bottomLayout.setVisibility(View.VISIBLE);
            // The pay layout is reached only by an unpaid order in "S". Any other state goes to
            // either a grey status label or the refresh button.
            if("paid".equals(orderInfo.order.state) || !"S".equals(orderInfo.order.out_order_state_code)) {
                // Worked cases: code "F" and paid gives the grey status text, with no click
                // listener set here. Code "N" or "E" gives the refresh button. Code "S" and paid
                // fails every inner clause and also gives the refresh button.
                if (!"N".equals(orderInfo.order.out_order_state_code)
                        && !"E".equals(orderInfo.order.out_order_state_code)
                        && (!"paid".equalsIgnoreCase(orderInfo.order.state)
                        || "F".equals(orderInfo.order.out_order_state_code)
                        || "T".equals(orderInfo.order.out_order_state_code))) {
                    tvRefreshOrder.setVisibility(View.VISIBLE);
                    tvPayAmount.setVisibility(View.GONE);
                    tvPayButton.setVisibility(View.GONE);
                    tvRefreshOrder.setText(orderInfo.order.out_order_state_code_text);
                    tvRefreshOrder.setTextColor(getResources().getColor(R.color.text_minor_dark));
                }
                else {
                    showRefreshButton();
                }
            }
            else {
                tvRefreshOrder.setVisibility(View.GONE);
                tvPayAmount.setVisibility(View.VISIBLE);
                tvPayButton.setVisibility(View.VISIBLE);
                tvPayButton.setOnClickListener(this);
                // For change orders the label and amount come from changed_type and
                // change_price_diff. "3" uses the immediate-pay label, "1" and "2" use the
                // confirm-change label with a pay or refund amount, and any other value falls back
                // to the refresh button.
                if(orderInfo.order.isChange()) {
                    if("3".equals(orderInfo.order.changed_type)) {
                        tvPayButton.setText("立即支付");
                        tvPayAmount.setText("支付金额¥ " + StringUtil.formatTwoDecimalString(orderInfo.order.change_price_diff));
                    }
                    else if ("1".equals(orderInfo.order.changed_type)) {
                        tvPayButton.setText("确认改签");
                        tvPayAmount.setText("支付金额 ¥ " + StringUtil.formatTwoDecimalString(orderInfo.order.change_price_diff));
                    }
                    else if ("2".equals(orderInfo.order.changed_type)) {
                        tvPayButton.setText("确认改签");
                        tvPayAmount.setText("退款金额 ¥ " + StringUtil.formatTwoDecimalString(orderInfo.order.change_price_diff));
                    }
                    else {
                        showRefreshButton();
                    }
                }
                else {
                    // A regular unpaid "S" order shows its full order price.
                    tvPayButton.setText("立即支付");
                    tvPayAmount.setText("支付金额 ¥ " + StringUtil.formatTwoDecimalString(orderInfo.order.price));
                }
            }
        }
    }

    /**
     * 显示刷新按钮
     */
    private void showRefreshButton() {
        // Reads nothing from orderInfo, so onError can call it before any order has loaded. It
        // forces the bar visible and routes the refresh text back to loadOrderInfo through
        // onClick.
        View bottomLayout = findViewById(R.id.train_order_detail_rl_bottom);
        TextView tvRefreshOrder = (TextView) findViewById(R.id.train_order_detail_tv_refresh);
        TextView tvPayAmount = (TextView) findViewById(R.id.train_order_detail_tv_pay_amount);
        TextView tvPayButton = (TextView) findViewById(R.id.train_order_detail_tbv_pay);

        bottomLayout.setVisibility(View.VISIBLE);
        tvRefreshOrder.setVisibility(View.VISIBLE);
        tvPayAmount.setVisibility(View.GONE);
        tvPayButton.setVisibility(View.GONE);
        tvRefreshOrder.setText("刷新订单");
        tvRefreshOrder.setTextColor(getResources().getColor(R.color.text_main_blue));
        tvRefreshOrder.setOnClickListener(this);
    }
}
