/*
 * Shows one ticket of a train order and lets the user request its refund. onCreate reads the order
 * and the ticket index from the launching intent and resolves the ticket. It then wires the views
 * and fills the journey, passenger and price fields from the order and that ticket. Clicks go
 * through onClick: the station link opens the stop list for the order's route, and the refund
 * button posts the order number and ticket id. A successful refund returns RESULT_OK to the caller
 * and closes the page, while a failed one leaves the page open with the error shown.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.creat.Tickets;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * 火车票申请退票页面
 */

public class TrainRefundActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order passed in by the caller; every binding step and the refund request read from it.
     */
    private TrainOrderList trainOrder;//订单
    /**
     * Index into the order's ticket list; it selects which ticket is shown and refunded.
     */
    private int ticketIndex; // 第几张票退
    private TitleBar titleBar;
    private Tickets ticket;
    private TextView ticketPriceView, poundageView, refundPriceView;
    private TextBorderView refundButton;

    /**
     * Tag attached to the refund POST so OkGo can identify the request by tag; the value is the
     * simple class name plus a fixed suffix.
     */
    public final String refundTag = this.getClass().getSimpleName() + "_REFUND_ORDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_refund);
        // The intent must carry the order in its extras under this key; with no extras or no
        // order, this line or the ticket lookup below throws.
        trainOrder = (TrainOrderList) getIntent().getExtras().get("TrainOrderList");// 订单信息
        // Defaults to 0, the first ticket, when absent; the value must lie within the ticket
        // list's range or get throws IndexOutOfBoundsException.
        ticketIndex = getIntent().getIntExtra("curIndex", 0);// 第几张票退
        ticket = trainOrder.service_order.tickets.get(ticketIndex);

        // The ticket is resolved before these calls because both bind steps read it. initViews
        // must run before bindPrices, which writes to the view fields initViews sets.
        initViews();
        bindOrderDetails();
        bindPrices();
    }

    /**
     * 绑定退票信息
     */
    private void bindPrices() {
        // Ticket price and estimated refund get a currency prefix; the service charge is shown as
        // the bare formatted number.
        ticketPriceView.setText("¥ " + StringUtil.formatTwoDecimals(ticket.price));
        poundageView.setText(StringUtil
                .formatTwoDecimals(ticket.estimate_refund_service_charge));
        refundPriceView.setText("¥ " + StringUtil.formatTwoDecimals(ticket.estimate_refund_price));
    }

    private void initViews() {
        // The title bar's back icon reports to onClick, which finishes the page.
        titleBar = new TitleBar(this);
        titleBar.setTitleWithBack("申请退票", this);
        ticketPriceView = (TextView) findViewById(R.id.train_refund_tv_ticket_price);
        poundageView = (TextView) findViewById(R.id.train_refund_tv_poundage_price);
        refundPriceView = (TextView) findViewById(R.id.train_refund_tv_refund_price);
        refundButton = (TextBorderView) findViewById(R.id.train_refund_tbv_refund);
        refundButton.setOnClickListener(this);
    }

    /**
     * 绑定火车订单详情信息
     */
    private void bindOrderDetails() {
        String[] start = null;
        String[] end = null;
        String[] seatNo = null;

        TextView start_date = (TextView) findViewById(R.id.train_detail_tv_start_date);
        TextView start_time = (TextView) findViewById(R.id.train_detail_tv_start_time);
        TextView from = (TextView) findViewById(R.id.train_detail_tv_from);
        TextView trainCode = (TextView) findViewById(R.id.train_detail_train_code);
        TextView costTime = (TextView) findViewById(R.id.train_detail_tv_cost_time);
        TextView end_date = (TextView) findViewById(R.id.train_detail_tv_end_date);
        TextView end_time = (TextView) findViewById(R.id.train_detail_tv_end_time);
        TextView togo = (TextView) findViewById(R.id.train_detail_tv_togo);

        TextView station = (TextView) findViewById(R.id.train_detail_tv_station);
        // Hides the bottom section of the shared order-detail layout on this page.
        findViewById(R.id.train_order_detail_rl_bottom).setVisibility(View.GONE);

        station.setOnClickListener(this); // 经停站

        // departure_at is expected as a date and a time separated by one space; it is split only
        // when not empty, so a missing value leaves start null.
        if (StringUtil.isNotEmpty(trainOrder.service_order.departure_at)) {
            start = trainOrder.service_order.departure_at.split(" ");
        }

        if (StringUtil.isNotEmpty(trainOrder.service_order.arrival_at)) {
            end = trainOrder.service_order.arrival_at.split(" ");
        }

        // Only an exact two-part split fills the labels; any other shape leaves the departure date
        // and time as the layout defines them.
        if (start != null && start.length == 2) { // 出发
            start_date.setText(start[0]);
            start_time.setText(start[1]);
        }

        from.setText(trainOrder.service_order.from_station);

        if (end != null && end.length == 2) { // 到达
            end_date.setText(end[0]);
            end_time.setText(end[1]);
        }

        togo.setText(trainOrder.service_order.to_station);
        trainCode.setText(trainOrder.service_order.train_no);// 车次
        // run_time_span holds minutes and is turned into display text by DateTimeUtil.
        costTime.setText(DateTimeUtil.formatMinutesAsText(trainOrder.service_order.run_time_span));

        // 乘车人信息
        TextView type = (TextView) findViewById(R.id.train_order_detail_tv_seat_name);
        TextView carriage = (TextView) findViewById(R.id.train_order_detail_tv_carriage);
        TextView seatNumber = (TextView) findViewById(R.id.train_order_detail_tv_seat_number);
        TextView name = (TextView) findViewById(R.id.train_order_detail_tv_name);
        TextView idcard = (TextView) findViewById(R.id.train_order_detail_tv_idcard);
        TextView idType = (TextView) findViewById(R.id.train_order_detail_tv_id_type);
        TextView insurance = (TextView) findViewById(R.id.train_order_detail_tv_insurance);

        type.setText(ticket.seat_category_name);
        // seat_no is expected as carriage and seat joined by a comma, e.g. "05,12A" gives carriage
        // "05" and seat "12A"; any other shape leaves both labels unset.
        if (StringUtil.isNotEmpty(ticket.seat_no)) {
            seatNo = ticket.seat_no.split(",");
        }
        if (seatNo != null && seatNo.length == 2) {
            carriage.setText(seatNo[0]);
            seatNumber.setText(seatNo[1]);
        }
        name.setText(ticket.passenger.name);
        idType.setText(ticket.passenger.id_type_name);
        idcard.setText(ticket.passenger.id_no);

        // 乘车人保险信息
        if (ticket.insurance == null) {
            insurance.setText("未选择保险");
        } else {
            insurance.setText(ticket.insurance.insure_name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:// 返回
                finish();
                break;
            case R.id.train_detail_tv_station:// 经停站按钮
                openStation();
                break;
            case R.id.train_refund_tbv_refund:// 退票
                submitRefund();
                break;
        }
    }

    /**
     * 打开经停站
     */
    public void openStation() {
        TrainBase.goStation(this, trainOrder.service_order.from_station, trainOrder.service_order.to_station, trainOrder.service_order.train_no);
    }

    /**
     * 提交退票
     */
    private void submitRefund() {
        // The refund URL is built from the order number and this ticket's id; no parameters are
        // added to the request here.
        PostRequest r = OkGo.post(ApiUrls.getTrainRefundUrl(trainOrder.no, ticket.id));
        r.tag(refundTag).execute(new JsonCallback<ResultResponse>(this, "正在退票中...") {
            @Override
            public void onSuccess(Response<ResultResponse> httpResponse) {
                ToastUtil.showToast(TrainRefundActivity.this, "退票成功");
                // RESULT_OK tells the launching screen, in its onActivityResult, that the refund
                // went through before this page closes.
                setResult(RESULT_OK);
                finish();

            }

            @Override
            public void onError(Response<ResultResponse> httpResponse) {
                // Shows the failure's exception message; the page stays open so the refund can be
                // tried again.
                ToastUtil.showToast(TrainRefundActivity.this, httpResponse.getException().getMessage());
            }
        });
    }
}
