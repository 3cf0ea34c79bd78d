/*
 * Shows one bus-ticket order, identified by the order number in the launching intent, and keeps it
 * current by polling. loadOrderInfo fetches the order. refreshViews then binds the header, trip,
 * passengers, ticket extras and the action button. The handler posts the next request 8 seconds
 * after a success or 5 seconds after a failure, until onDestroy sets pollState to 2. While the
 * order is unpaid, coupons are loaded and refreshAmount subtracts the chosen coupon from the
 * total. The bottom button goes through handleOrderAction to pay, refund or reimburse, and
 * onActivityResult handles the results for request codes 100, 200 and 600.
 */
package com.elrevex.enterprisehouse100.bus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bus.adapter.BusPassengerAdapter;
import com.elrevex.enterprisehouse100.bus.adapter.PayDetailAdapter;
import com.elrevex.enterprisehouse100.bus.bean.BusRevenue;
import com.elrevex.enterprisehouse100.bus.bean.PayDetailBean;
import com.elrevex.enterprisehouse100.bus.bean.create.BusOrder;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.train.bean.TrainCompanyRule;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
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
import com.elrevex.enterprisehouse100.view.PopupBuilder;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BusOrderDetailActivity extends BaseActivity implements PaySelectListener{
    /**
     * Order number from the "order_no" extra. Every request URL or parameter on this screen is
     * built from it.
     */
    private String orderNo;
    /**
     * Decides what happens after a RESULT_OK on request code 100: open the bus order list, or hand
     * RESULT_OK back to the caller that launched this screen.
     */
    private boolean fromOrderList;
    private TitleBar titleBar;
    /**
     * Replaced on every successful poll, so reads always see the latest server response. It stays
     * null until the first response arrives.
     */
    private BusOrder order;
    /**
     * Request tags built from the simple class name, one per kind of request, and attached to each
     * HTTP call made here.
     */
    public final String orderInfoTag = getClass().getSimpleName() + "_get_order_info";
    public final String welfareTag = getClass().getSimpleName() + "_get_welfare";
    /**
     * Null means coupons were never loaded, and an empty list means they were loaded and none are
     * usable. refreshAmount and the coupon-row click treat these two cases differently.
     */
    private List<WelfareBean> welfareList;
    private WelfareBean selectedWelfare;
    /**
     * While true, a coupon load picks the first coupon and a poll may start a coupon load. It is
     * set to false when the coupon picker returns with no coupon, so later polls neither reload
     * nor reselect.
     */
    private boolean autoSelectWelfare = true;
    /**
     * Amount shown at the bottom and passed to the pay-type dialog. Each poll sets it from
     * order.amount, then refreshAmount overwrites it.
     */
    private double payAmount;
    public final String cancelTag = getClass().getSimpleName() + "_cancel_order";
    public final String refundTag = getClass().getSimpleName() + "_refund_order";
    public final String payTypeTag = getClass().getSimpleName() + "_get_pay_type";
    private PayTypeListDialog payTypeDialog;
    /**
     * Set when the pay-type dialog is shown. handleOrderAction measures a 5000 ms window from it
     * to reject repeated taps.
     */
    private long payStartTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_order_detail);
        orderNo = getIntent().getStringExtra("order_no");
        fromOrderList = getIntent().getBooleanExtra("isOrderList", false);

        titleBar = new TitleBar(this);
        // The right-hand title action is the cancel button. loadOrderInfo shows or hides it on
        // every poll, depending on whether the order is still unpaid.
        titleBar.init("订单详情", R.mipmap.icon_back, this, "取消订单", this);
        // pollState is still 0 here, so this first request shows the loading dialog and the polled
        // requests after it do not.
        loadOrderInfo();
    }
    /**
     * The state only moves forward. The first successful response moves it from 0 to 1, and
     * onDestroy sets 2. Every place that schedules or runs a poll checks for 2 first.
     */
    private int pollState = 0; // 0:未完成第一次请求 1:已完成第一次请求 2:关闭页面
    @Override
    protected void onDestroy() {
        // Setting 2 before the superclass call means a queued poll message is ignored when it
        // arrives. It also stops any callback that completes later from scheduling another
        // request.
        pollState = 2;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // One handler serves the title bar and every view that registers this activity as its
        // click listener during binding.
        switch (view.getId()){
            case R.id.toolbar_tv_right: // 取消订单
                showCancelConfirm();
                break;
            case R.id.bus_order_detail_tv_pay: // 申请报销或去支付
                handleOrderAction();
                break;
            case R.id.bus_order_detail_ll_pay_total: // 点击显示费用明细
                // showPayDetail builds a new popup from the current order and coupon, so the
                // breakdown matches the latest poll before it is shown under the total row.
                showPayDetail();
                payDetailPopup.show(findViewById(R.id.bus_order_detail_ll_pay_total));
                break;
            case R.id.bus_order_detail_rl_welfare: // 选择优惠券
                if(order != null ){
                    // For an unpaid order whose coupons were never loaded, the first tap only
                    // fetches them with a loading dialog and returns. The picker opens on a later
                    // tap.
                    if("pending".equals(order.state)){ // 点击优惠券跳转不同页面
                        if(welfareList == null){
                            loadWelfare(true);
                            return;
                        }
                    }
                }
                // The coupon picker runs under request code 200. The current coupon id is passed
                // along, and onActivityResult maps the returned coupon back onto welfareList.
                Intent intent = new Intent(this, WelfareNewActivity.class);
                intent.putExtra("isChoice",true);
                intent.putExtra("order_id",order.no);
                if(selectedWelfare != null){
                    intent.putExtra("welfare_id",selectedWelfare.id);
                }
                startActivityForResult(intent,200);
                break;
            case R.id.bus_order_detail_tv_order_tip: // 预订须知
                // Opens the booking notes page in the in-app web view with a title bar.
                Intent intent2 = new Intent(this, MyWebActivity.class);
                intent2.putExtra("hasTitle", true);
                intent2.putExtra("title", "预订须知");
                intent2.putExtra("url", "http://app.example/notices/bus");
                startActivity(intent2);
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;

        }
    }
    // 处理订单支付状态和退款报销按钮
    private void handleOrderAction(){
        // An order is unpaid when its state is "pending" and pay_state is empty or "pending"; this
        // same test recurs across the class. The branches here mirror bindPayButton, so the action
        // taken matches the button's label.
        if ("pending".equals(order.state) && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))) {
            // Going by how the result is used, -1 lets the tap through. Any other value is the
            // number of seconds left in the 5000 ms window since payStartTime, and it is shown in
            // the toast.
            long remainTime = DateTimeUtil.getRemainingSeconds(payStartTime, 5000);
            if(remainTime == -1){ // 防止重复点击
                // If the ticket cannot be refunded online, the user must first confirm in a
                // dialog. Only "continue paying" goes on to fetch pay types; the other button just
                // dismisses.
                if(order.service_order.online_refund){
                    loadPayTypes();
                }else{
                    // 该车票不能在线退票，请确认是否继续支付
                    DialogUtil.showConfirmDialog(this, false,  false,"该车票不允许在线退票，请确认是否继续支付？", "取消", "继续支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            loadPayTypes();
                        }
                    });
                }
            }else{
                ToastUtil.showToast(BusOrderDetailActivity.this, "请等待"+remainTime+"秒后再操作");
            }
        } else if ("issued".equals(order.state) && order.service_order.can_refund) {
            showRefundConfirm();
        } else if ("issued".equals(order.state) && order.can_reimburse && StringUtil.isNotEmpty(order.reimburse_state) && "未报销".equals(order.reimburse_state)) {
            goToReimburse();
        }else if ("issued".equals(order.state) && !order.can_reimburse && StringUtil.isNotEmpty(order.reimburse_state) && !"未报销".equals(order.reimburse_state)) {
            goToReimburse();
        }
    }
    /**
     * Fetches the pay-type names allowed for this order. A non-empty list opens the dialog. A null
     * or empty list shows a contact-support toast, and a failure shows the exception message.
     */
    private void loadPayTypes(){
        ((GetRequest)HttpRequests.get(ApiUrls.getCommonsPayTypesUrl(orderNo)).tag(payTypeTag)).execute(new JsonCallback<ResultResponse<List<String>>>(BusOrderDetailActivity.this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<String>>> response) {
                List<String> typeList = response.body().data;
                if(typeList != null && typeList.size() > 0){
                    showPayTypes(typeList);
                }else{
                    ToastUtil.showToast(BusOrderDetailActivity.this,"无可用支付方式，请联系客服");
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<String>>> response) {
                ToastUtil.showToast(BusOrderDetailActivity.this, response.getException().getMessage());
            }

        });
    }
    private void showPayTypes(List<String> payTypeList){
        // Recording the time here starts the 5-second repeat-tap window that handleOrderAction
        // checks.
        payStartTime = System.currentTimeMillis();
        // The dialog is built once and then reused. Later calls only update the amount, so the
        // type list is applied only when the dialog is first created.
        if(payTypeDialog == null){
            payTypeDialog = new PayTypeListDialog(this,this, payAmount,payTypeList);
        }else{
            payTypeDialog.setAmount(payAmount);
        }
        payTypeDialog.show();
    }

    private void showRefundConfirm(){
        String refund_fee;
        // getTimeStatus is checked against departure with a two-hour span. A result of 2 maps to a
        // 10% rate, 1 to 20%, and anything else to 0.
        long afterTime = DateTimeUtil.getTimeStatus(order.service_order.departure_at, "yyyy-MM-dd HH:mm", 2 * 60 * 60 * 1000);
        double rate = afterTime == 2? 0.1: (afterTime == 1? 0.2: 0);
        // The fee is rounded up per ticket, then multiplied by the ticket count. Example: price
        // 35.5 at 10% gives ceil(3.55) = 4, and 3 tickets give "12.0", the text of a double.
        refund_fee = "" + (Math.ceil(rate * order.service_order.tickets.get(0).price) * order.service_order.tickets.size());
        // 退票手续费确认
        DialogUtil.showConfirmDialog(this, "退票确认", "具体的退票手续费以客运站公布的规则为准，因此预计您的退票手续费为 ¥" + refund_fee, "取消", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                ((PostRequest)HttpRequests.post(ApiUrls.BUS_ORDER_DETAIL_2+ orderNo+"/refund").tag(refundTag))
                        .execute(new JsonCallback<ResultResponse>(BusOrderDetailActivity.this, "退票中...") {
                            @Override
                            public void onSuccess(HttpResponse<ResultResponse> response) {
                                ToastUtil.showToast(BusOrderDetailActivity.this, "退票成功");
                                finish();
                            }

                            @Override
                            public void onError(HttpResponse<ResultResponse> response) {
                                ToastUtil.showToast(BusOrderDetailActivity.this, response.getException().getMessage());
                            }

                        });
            }
        });
    }
    /**
     * Cancelling sends a DELETE for this order. It is reachable only from the title button, which
     * loadOrderInfo makes visible only for unpaid orders.
     */
    private void showCancelConfirm(){
        DialogUtil.showConfirmDialog(this, "是否确认取消该订单", "取消", "确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                ((DeleteRequest)HttpRequests.delete(ApiUrls.BUS_ORDER_DETAIL_ALT+ orderNo).tag(cancelTag))
                    .execute(new JsonCallback<ResultResponse>(BusOrderDetailActivity.this, "取消订单中...") {
                        @Override
                        public void onSuccess(HttpResponse<ResultResponse> response) {
                            ToastUtil.showToast(BusOrderDetailActivity.this, "订单取消成功");
                            finish();
                        }

                        @Override
                        public void onError(HttpResponse<ResultResponse> response) {
                            ToastUtil.showToast(BusOrderDetailActivity.this, response.getException().getMessage());
                        }

                    });
            }
        });
    }

    // 第一次请求显示loading，轮询不显示
    private Handler pollHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0x0f:
                    // Checking again here covers a message that arrives after onDestroy, so no
                    // request starts for a closed screen.
                    if(pollState != 2){
                        loadOrderInfo();
                    }
                    break;
            }
        }
    };
    private void loadOrderInfo(){
        if(pollState == 0){
            showLoadingDialog();
        }
        ((GetRequest)HttpRequests.get(ApiUrls.BUS_ORDER_DETAIL + orderNo).tag(orderInfoTag))
                .execute(new JsonCallback<ResultResponse<BusOrder>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<BusOrder>> response) {
                        // The order is replaced before it is validated. pollState moves to 1 even
                        // when the data turns out to be unusable.
                        order = response.body().data;
                        if(pollState == 0){
                            pollState = 1;
                        }
                        // A missing order or service_order closes the screen. Returning here also
                        // ends polling, because no further message is posted.
                        if(order == null || order.service_order == null){
                            ToastUtil.showToast(BusOrderDetailActivity.this,"订单数据有误");
                            finish();
                            return;
                        }
                        // 待支付才可取消订单
                        if("pending".equals(order.state) && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))) {
                            titleBar.rightView.setVisibility(View.VISIBLE);
                        }else{
                            titleBar.rightView.setVisibility(View.GONE);
                        }

                        // Baseline payable amount from the order. refreshAmount, run from
                        // refreshViews below, replaces it based on the coupon state.
                        payAmount = Double.valueOf(order.amount);
                        // 待支付 && 未选择优惠券，加载优惠券
                        if(autoSelectWelfare && selectedWelfare == null && "pending".equals(order.state) && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))){
                            loadWelfare(false);
                        }
                        // All views are rebound from the new order on each poll, so local edits
                        // such as the remark text are replaced by the server's values.
                        refreshViews();
                        if(pollState != 2){
                            // The next poll is due 8 seconds after a success, whatever the order
                            // state. The error path retries after 5 seconds.
                            pollHandler.sendEmptyMessageDelayed(0x0f, 8000);
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<BusOrder>> response) {
                        if(pollState != 2){
                            pollHandler.sendEmptyMessageDelayed(0x0f, 5000);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after every poll, including those that never showed the loading
                        // dialog.
                        dismissWaitDialog();
                    }
                });
    }
    // 加载优惠券列表
    private void loadWelfare(boolean haveLoading){
        // Only a tap on the coupon row passes true. Loads started by polling run without a
        // spinner.
        if(haveLoading){
            showLoadingDialog();
        }
        ((GetRequest)((GetRequest)HttpRequests.get(ApiUrls.COUPONS_V2).params("no",orderNo)).tag(welfareTag))
                .execute(new JsonCallback<ResultResponse<List<WelfareBean>>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<WelfareBean>>> response) {
                        // A new list is made on each success, so welfareList stops being null and
                        // the row reads as "loaded". A null or empty response leaves it empty and
                        // clears the selection.
                        welfareList = new ArrayList<>();
                        List<WelfareBean> welfareBeenList = response.body().data;
                        if(welfareBeenList != null && welfareBeenList.size() > 0){
                            welfareList.addAll(welfareBeenList);
                            if(autoSelectWelfare){
                                // Auto-selection takes the first coupon in the order the server
                                // returned them.
                                selectedWelfare = welfareList.get(0);
                            }
                        }else{
                            selectedWelfare = null; // 没有可用优惠券
                        }
                        // Only the coupon label and payable amount are refreshed; the rest of the
                        // screen waits for the next poll.
                        refreshAmount();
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 comes from both goToPay and goToReimburse. On RESULT_OK the screen
        // either opens the bus order list, if it was not launched from there, or reports RESULT_OK
        // to its caller, and then closes.
        if(requestCode == 100 && resultCode == RESULT_OK){
            if (!fromOrderList) {
                Intent intent = new Intent(this, BusOrderListActivity.class);
                startActivity(intent);
            } else {
                setResult(RESULT_OK);
            }
            finish();
        }else if(requestCode == 200  && resultCode == RESULT_OK){

            // The returned coupon is matched by id against welfareList, so the selection is the
            // instance from the loaded list. If no id matches, the previous selection stays.
            WelfareBean welfareBean = (WelfareBean) data.getExtras().get("WelfareBean");
            if(welfareBean != null){
                autoSelectWelfare = true;
                for(int i = 0; i < welfareList.size(); i++){
                    if(welfareList.get(i).id == welfareBean.id){
                        selectedWelfare = welfareList.get(i);
                        break;
                    }
                }
            }else{
                // Returning no coupon means "use none". Auto-selection is turned off so polls do
                // not pick the first coupon again, and the full total becomes payable.
                autoSelectWelfare = false;
                selectedWelfare = null;
            }
            refreshAmount();
        }else if(requestCode == 600 && resultCode == RESULT_OK){ // 备注界面返回
            //  添加备注
            String memo_category = data.getStringExtra("remark_use");
            ProjectCenter project_center  = (ProjectCenter) data.getExtras().get("remark_attri");
            String memo = data.getStringExtra("remark_memo");
            order.memo = memo;
            TextView remarkTV = (TextView) findViewById(R.id.bus_order_detail_tv_remark);
            remarkTV.setText(BusOrder.getRemark(memo_category, project_center==null?"":project_center.name, memo));
        }
    }
    /**
     * Example: total_amount 120 with a coupon priced 20 gives payAmount 100. A coupon priced 150
     * gives 120 - 150 <= 0, so payAmount is 0.
     */
    private void refreshAmount(){
        TextView next_tv_welfare_name = (TextView) findViewById(R.id.bus_order_detail_tv_welfare_name);
        TextView next_tv_amount = (TextView) findViewById(R.id.bus_order_detail_tv_amount);
        if(selectedWelfare == null){
            if("pending".equals(order.state) && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))){ // 未支付
                // For an unpaid order with no coupon selected, the label shows whether coupons are
                // unloaded, unavailable or how many exist. The full total_amount is payable.
                if(welfareList == null){
                    next_tv_welfare_name.setText("点击获取优惠券");
                }else if(welfareList.size() == 0){
                    next_tv_welfare_name.setText("无可用福利券");
                }else{
                    next_tv_welfare_name.setText("有 "+ welfareList.size() +" 张可用福利券");
                }

               payAmount = order.total_amount;
            }else{
                // For orders past payment, the label shows the coupon recorded on the order, and
                // the order's own amount stands.
                if(StringUtil.isNotEmpty(order.coupon_name)){
                    next_tv_welfare_name.setText(order.coupon_name);
                }else{
                    next_tv_welfare_name.setText("未使用");
                }

                payAmount = order.amount;
            }
        }else{
            next_tv_welfare_name.setText(selectedWelfare.name);
            if((order.total_amount - selectedWelfare.price) <=0){
                payAmount = 0;
            }else{
                payAmount = Double.valueOf(order.total_amount) - Double.valueOf(selectedWelfare.price);
            }
        }
        // This overwrites the amount text set by bindPayButton, because refreshViews calls this
        // method last.
        next_tv_amount.setText("¥ " + StringUtil.formatTwoDecimals(payAmount));
    }
    private void refreshViews(){
        // Order matters: bindPayButton writes a provisional amount, and refreshAmount then writes
        // the coupon-adjusted one into the same view.
        bindOrderHeader();
        bindTripInfo();
        bindPassengers();
        bindTicketInfo();
        bindPayButton();
        // 更新金额
        refreshAmount();
    }
    private void bindPayButton(){
        View ll_pay_total = findViewById(R.id.bus_order_detail_ll_pay_total);
        TextView tv_amount = (TextView) findViewById(R.id.bus_order_detail_tv_amount);
        TextView tv_pay = (TextView) findViewById(R.id.bus_order_detail_tv_pay);
        ll_pay_total.setOnClickListener(this);
        // Provisional text that refreshAmount replaces straight after in refreshViews.
        tv_amount.setText("¥ " + StringUtil.formatTwoDecimals(order.amount));

        // Same four conditions, in the same order, as handleOrderAction, so the label always
        // matches what a tap will do.
        if("pending".equals(order.state) && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))){ // 待支付
            tv_pay.setVisibility(View.VISIBLE);
            tv_pay.setOnClickListener(this);
            tv_pay.setText("去支付");
        }else if("issued".equals(order.state) && order.service_order.can_refund){ // 出票成功 可在线退票
            tv_pay.setVisibility(View.VISIBLE);
            tv_pay.setOnClickListener(this);
            tv_pay.setText("退票");
        }else if("issued".equals(order.state) && order.can_reimburse && StringUtil.isNotEmpty(order.reimburse_state) && "未报销".equals(order.reimburse_state)){
            tv_pay.setVisibility(View.VISIBLE);
            tv_pay.setOnClickListener(this);
            tv_pay.setText("申请报销");
        }else if("issued".equals(order.state) && !order.can_reimburse && StringUtil.isNotEmpty(order.reimburse_state) && !"未报销".equals(order.reimburse_state)){
            tv_pay.setOnClickListener(this);
            tv_pay.setVisibility(View.VISIBLE);
            tv_pay.setText(order.reimburse_state);
        }else{
            tv_pay.setVisibility(View.GONE);
        }
    }

    private void bindTicketInfo(){
        TextView tv_phone_num = (TextView) findViewById(R.id.bus_order_detail_tv_contact_num);
        TextView tv_insurance = (TextView) findViewById(R.id.bus_order_detail_tv_insurance);
        TextView tv_speed = (TextView) findViewById(R.id.bus_order_detail_tv_speed);
        View rl_welfare = findViewById(R.id.bus_order_detail_rl_welfare);
        TextView tv_welfare_name = (TextView) findViewById(R.id.bus_order_detail_tv_welfare_name);
        ImageView tv_welfare_arrow = (ImageView) findViewById(R.id.bus_order_detail_tv_welfare_arrow);

        TextView tv_remark = (TextView) findViewById(R.id.bus_order_detail_tv_remark);
        tv_phone_num.setText(order.service_order.contact_mobile);
        /* 保险和附加服务 */
        BusRevenue insurance = null;
        BusRevenue speed = null;
        for(int i = 0; i < order.service_order.tickets.get(0).revenues.size(); i++){
            if("BusSpeed".equals(order.service_order.tickets.get(0).revenues.get(i).type)){
                speed = order.service_order.tickets.get(0).revenues.get(i);
            }else{
                insurance = order.service_order.tickets.get(0).revenues.get(i);
            }
        }
        if(insurance != null){
            // Shown as the product name with the ticket count appended, for example "name X 3" for
            // three tickets.
            tv_insurance.setText(insurance.product_name + "X" + order.service_order.tickets.size());
        }else{
            tv_insurance.setText("未购买保险");
        }
        if(speed != null){
            tv_speed.setText(speed.product_name + "X" + order.service_order.tickets.size());
        }else{
            tv_speed.setText("未购买附加服务");
        }
        // The listener is always set, but the row is enabled only while the order is unpaid, so
        // taps on a paid order's row are ignored.
        rl_welfare.setOnClickListener(this);
        // 待支付时可选择优惠券
        if("pending".equals(order.state) && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))){
            rl_welfare.setEnabled(true);
            tv_welfare_arrow.setVisibility(View.VISIBLE);
        }else{
            rl_welfare.setEnabled(false);
            tv_welfare_arrow.setVisibility(View.GONE);
            // For orders past payment this shows the coupon used. refreshAmount runs afterwards
            // and sets the same label again.
            if(StringUtil.isNotEmpty(order.coupon_name)){
                tv_welfare_name.setText(order.coupon_name);
            }else{
                tv_welfare_name.setText("未使用福利券");
            }
        }
        tv_remark.setText(order.memo);
        // 备注
        tv_remark.setText(BusOrder.getRemark(order.memo_category, order.project_name, order.memo));

    }

    private void bindPassengers(){
        // A new adapter is created on each poll from the current ticket list.
        BusPassengerAdapter adapter = new BusPassengerAdapter(this, order.service_order.tickets);
        ListView lv_passenger = (ListView) findViewById(R.id.bus_order_detail_lv_passenger);
        lv_passenger.setAdapter(adapter);

        TextView tv_pick_name = (TextView) findViewById(R.id.bus_order_detail_tv_pick_name);
        TextView tv_pick_card = (TextView) findViewById(R.id.bus_order_detail_tv_pick_card);
        tv_pick_name.setText(order.service_order.contacts);
        // The ID line is written as the ID type name, a full-width colon, and the number.
        tv_pick_card.setText(order.service_order.contact_id_type_name + "：" + order.service_order.contact_id_no);
    }

    private void bindTripInfo(){
        TextView tv_time = (TextView) findViewById(R.id.bus_order_detail_tv_time);
        TextView tv_date = (TextView) findViewById(R.id.bus_order_detail_tv_date);
        TextView tv_start_city = (TextView) findViewById(R.id.bus_order_detail_tv_start_city);
        TextView tv_start_station = (TextView) findViewById(R.id.bus_order_detail_tv_start_station);
        TextView tv_end_city = (TextView) findViewById(R.id.bus_order_detail_tv_end_city);
        TextView tv_end_station = (TextView) findViewById(R.id.bus_order_detail_tv_end_station);

        TextView tv_expect = (TextView) findViewById(R.id.bus_order_detail_tv_expect);
        TextView tv_ticket_price = (TextView) findViewById(R.id.bus_order_detail_tv_ticket_price);
        TextView tv_ticket_server = (TextView) findViewById(R.id.bus_order_detail_tv_ticket_server);
        TextView tv_order_tip = (TextView) findViewById(R.id.bus_order_detail_tv_order_tip);
        // 日期星期和时间
        if(StringUtil.isNotEmpty(order.service_order.departure_at)){
            // departure_at is expected as a date and a time separated by a space, the "yyyy-MM-dd
            // HH:mm" form used in showRefundConfirm. The date part becomes month-day plus weekday,
            // and the time part is shown as it is.
            String[] day_time = order.service_order.departure_at.split(" ");
            CalendarDate date = CalendarDate.parseDate(day_time[0]);
            tv_date.setText(date.MM_dd + " " + DateTimeUtil.getWeekday(date));
            tv_time.setText(day_time[1]);
        }else{
            tv_date.setText("");
            tv_time.setText("");
        }
        // 出发地 汽车站 目的地
        tv_start_city.setText(order.service_order.departure);
        tv_start_station.setText(order.service_order.dpt_station);
        tv_end_city.setText(order.service_order.destination);
        tv_end_station.setText(order.service_order.arr_station);
        // 支持在线退票显示退票期限
        if(("pending".equals(order.state) || "issuing".equals(order.state) || "issued".equals(order.state)) ){
            if( order.service_order.can_refund && StringUtil.isNotEmpty(order.service_order.refund_end_at) ){
                tv_expect.setText("最晚在线退票时间：" + order.service_order.refund_end_at);
            }else{
                tv_expect.setText("该票不支持在线退票");
            }
        }else{
            // 其他状态不显示退票说明
            tv_expect.setText("");
        }
        // 车票价格和服务费
        tv_ticket_price.setText("单价 ¥ " + StringUtil.formatTwoDecimals(order.service_order.tickets.get(0).price));
        tv_ticket_server.setText("服务费 ¥ " + StringUtil.formatTwoDecimals(order.service_order.tickets.get(0).service_price));
        tv_order_tip.setOnClickListener(this);
        // 取票号
        View rl_pick = findViewById(R.id.bus_order_detail_rl_pick);
        TextView pickTV = (TextView) findViewById(R.id.bus_order_detail_tv_pick_no);

        // The pick-up number row appears only once the first ticket has a ticket_no.
        if(StringUtil.isNotEmpty(order.service_order.tickets.get(0).ticket_no)){
            rl_pick.setVisibility(View.VISIBLE);
            pickTV.setText(order.service_order.tickets.get(0).ticket_no);
        }else{
            rl_pick.setVisibility(View.GONE);
        }
    }
    private void bindOrderHeader(){
        View rl_top = findViewById(R.id.bus_order_detail_rl_top);
        TextView tv_order_no = (TextView) findViewById(R.id.bus_order_detail_tv_order_no);
        TextView tv_order_time = (TextView) findViewById(R.id.bus_order_detail_tv_order_time);
        TextView tv_order_state = (TextView) findViewById(R.id.bus_order_detail_tv_order_state);
        // 设置下单时间、订单号和状态
        if( "pending".equals(order.state) || "issue_failed".equals(order.state)){
            rl_top.setBackgroundColor(getResources().getColor(R.color.background_red));
        }else if("issuing".equals(order.state) || "issued".equals(order.state)){
            rl_top.setBackgroundColor(getResources().getColor(R.color.background_blue));
        }else{
            rl_top.setBackgroundColor(getResources().getColor(R.color.background_gray));
        }
        tv_order_no.setText(order.no);
        tv_order_time.setText(order.created_at);
        // For issue_failed or failed orders with a failure reason, the reason follows the state
        // name after a colon.
        if(("issue_failed".equals(order.state) || "failed".equals(order.state)) && StringUtil.isNotEmpty(order.service_order.failure_reason)){
            tv_order_state.setText(order.state_name + ":" + order.service_order.failure_reason);
        }else{
            tv_order_state.setText(order.state_name);
        }
    }
    /*
        支付需要进入验证界面核验密码和其他信息
        支付成功后返回，关闭订单详情
     */
    public final String companyRuleTag = getClass().getSimpleName() + "_company_use_rule";
    @Override
    public void onPayTypeSelected(String payTypeName, String payCode) {
        this.payCode = payCode;
        // Pay types are matched by their display names: "支付宝支付" maps to payWay 1 and "微信支付" to 2.
        // Any other name goes through the checks below and ends at payWay 0.
        if("支付宝支付".equals(payTypeName)){
            goToPay(1);
        }else if("微信支付".equals(payTypeName)){
            goToPay(2);
        }else{
            // When the "WriteNote" flag in "EnterPrise_UserInfo" is set and the order has no memo,
            // the remark screen opens under request code 600. Payment does not resume by itself;
            // the user must choose a pay type again.
            if(PreferenceStore.getBooleanPreference(this,"EnterPrise_UserInfo", "WriteNote",false) && StringUtil.isEmpty(order.memo)){
                ToastUtil.showToast(this, "请先填写备注信息");
                //  添加备注
                Intent intent = new Intent(this, RemarkActivity.class);
                intent.putExtra("order_no", order.no);
                intent.putExtra("title", "汽车票备注");
                intent.putExtra("type", 9);

                startActivityForResult(intent, 600);
            }else{
                // An order that carries an approval-flow order id goes to payment directly and
                // skips the company rule check.
                if(StringUtil.isNotEmpty(order.approve_flow_order_id)){
                    goToPay(0);
                }else{
                    checkCompanyRule();
                }
            }
        }
    }
    /**
     * Asks the server whether company rules allow this booking. can_book true goes on to
     * goToPay(0), null data or false shows a toast, and a failure shows the exception message.
     */
    private void checkCompanyRule(){
        // 企业规则判断能否订汽车票
        ((GetRequest)HttpRequests.get(ApiUrls.BUS_CAN_BOOK).tag(companyRuleTag))
                .execute(new JsonCallback<ResultResponse<TrainCompanyRule>>(BusOrderDetailActivity.this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<TrainCompanyRule>> response) {
                        TrainCompanyRule ruleBean = response.body().data;
                        if(ruleBean != null && ruleBean.can_book){
                            goToPay(0);
                        }else{
                            ToastUtil.showToast(BusOrderDetailActivity.this,"当前汽车票不符合企业订票规则");
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<TrainCompanyRule>> response) {
                        ToastUtil.showToast(BusOrderDetailActivity.this, response.getException().getMessage());
                    }
                });
    }


    /**
     * Last pay code received from the dialog. It is kept across selections and sent with every
     * later goToPay call.
     */
    private String payCode;
    /*
        payWay 支付方式：1支付宝 2微信 0其他
        选择了优惠券时传入优惠券id，有付款码时一并传入
    * */
    public void goToPay( int payWay){
        // The password screen gets the order number, pay_type 9 (the same number passed as type to
        // the remark screen) and the payWay from the caller.
        Intent intent = new Intent(this, ConfirmPassActivity.class);
        intent.putExtra("pay_order", order.no);
        intent.putExtra("pay_type", 9);
        intent.putExtra("pay_mode", payWay);
        if(selectedWelfare != null){
            intent.putExtra("coupon_id", selectedWelfare.id);
        }
        // A pay code also sends avoid_close=true; without a code neither extra is added.
        if(StringUtil.isNotEmpty(payCode)){
            intent.putExtra("avoid_close", true);
            intent.putExtra("pay_code", payCode);
        }
        // Request code 100: RESULT_OK leads onActivityResult to open the order list or return to
        // the caller, and then close this screen.
        startActivityForResult(intent, 100);
    }

    private void goToReimburse(){
        // The summary shows "departure-destination" as its content, the departure time, and the
        // order amount with a ¥ prefix. Code 100 means a RESULT_OK return closes this screen, just
        // as after payment.
        Reimburse reimburse = new Reimburse();
        reimburse.no = order.no;
        reimburse.type = "汽车票";
        reimburse.type_content = order.service_order.departure + "-" + order.service_order.destination;
        reimburse.time = order.service_order.departure_at;
        reimburse.cost = "¥ " + StringUtil.formatTwoDecimals(order.amount);
        Intent intent = new Intent(BusOrderDetailActivity.this, ReimBurseActivity.class);
        intent.putExtra("Reimburse", reimburse);
        startActivityForResult(intent, 100);
    }
    /**
     * Replaced on each showPayDetail call; onClick then shows it anchored to the total row.
     */
    private PopupBuilder payDetailPopup;
    /**
     * Shared list that buildPayDetails clears and refills, so rows never pile up across taps.
     */
    private List<PayDetailBean> payDetails = new ArrayList<>();
    private void showPayDetail(){
        buildPayDetails();
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, since the view becomes the popup's content rather than part of
        // the activity layout.
        View layout = inflater.inflate(R.layout.layout_bus_pay_detail, null);
        PayDetailAdapter adapter = new PayDetailAdapter(this,payDetails);
        ListView lv_details = (ListView) layout.findViewById(R.id.bus_order_lv_pay_detail);
        lv_details.setAdapter(adapter);
        payDetailPopup = new PopupBuilder.Builder(this, getWindow())
                .setView(layout)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackground(getResources().getDrawable(R.drawable.shape_rec_bg_gray_border))
                .create();
    }
    private void buildPayDetails(){
        // Refunded orders list the ticket refund, insurance refund and refund total. Other orders
        // list ticket price and service fee times the ticket count, then the add-on, insurance and
        // any coupon.
        payDetails.clear();
        if("refunded".equals(order.state)){ // 已退款
            PayDetailBean ticketRefund = new PayDetailBean("退票金额", "+ ¥" + StringUtil.formatTwoDecimals(order.service_order.actual_refund_ticket_amount));
            payDetails.add(ticketRefund);
            PayDetailBean insuranceRefund = new PayDetailBean("保险费用", "+ ¥" + StringUtil.formatTwoDecimals(order.service_order.refund_insurance_amount));
            payDetails.add(insuranceRefund);
            PayDetailBean payRefunded = new PayDetailBean("退款总金额", "¥" + StringUtil.formatTwoDecimals(order.service_order.refund_total_amount));
            payDetails.add(payRefunded);
        }else{ // 未退款时的费用明细
            BusRevenue insurance = null;
            BusRevenue speed = null;
            // Example: two tickets at 50 produce "+ ¥" followed by the formatted 50 and " X 2".
            PayDetailBean departure = new PayDetailBean("汽车票", "+ ¥" + StringUtil.formatTwoDecimals(order.service_order.tickets.get(0).price) + " X " + order.service_order.tickets.size());
            payDetails.add(departure);
            PayDetailBean allService = new PayDetailBean("服务费", "+ ¥" + StringUtil.formatTwoDecimals(order.service_order.tickets.get(0).service_price) + " X " + order.service_order.tickets.size());
            payDetails.add(allService);
            for(int i = 0; i < order.service_order.tickets.get(0).revenues.size(); i++){
                if("BusSpeed".equals(order.service_order.tickets.get(0).revenues.get(i).type)){
                    speed = order.service_order.tickets.get(0).revenues.get(i);
                }else{
                    insurance = order.service_order.tickets.get(0).revenues.get(i);
                }
            }
            if(speed != null){
                PayDetailBean speedBean = new PayDetailBean(speed.product_name, "+ ¥" + StringUtil.formatTwoDecimals(speed.product_price)+ " X " + order.service_order.tickets.size());
                payDetails.add(speedBean);
            }
            if(insurance != null){
                PayDetailBean insuranceBean = new PayDetailBean(insurance.product_name, "+ ¥" + StringUtil.formatTwoDecimals(insurance.product_price)+ " X " + order.service_order.tickets.size());
                payDetails.add(insuranceBean);
            }
            // 优惠券
            if("pending".equals(order.state) && selectedWelfare != null){
                PayDetailBean welfareUse = new PayDetailBean(selectedWelfare.name, "- ¥" + StringUtil.formatTwoDecimals(selectedWelfare.price));
                payDetails.add(welfareUse);
            }else if(StringUtil.isNotEmpty(order.coupon_name)){ // 订单已使用的优惠券
                PayDetailBean welfareUseRefunded = new PayDetailBean(order.coupon_name, "- ¥" + StringUtil.formatTwoDecimals(order.coupon_amount));
                payDetails.add(welfareUseRefunded);
            }

        }
    }

}
