/*
 * Shows one grab-ticket train order, fetched by the order number passed in the intent, and keeps
 * it current by polling: each load rebinds the status card, trip, passengers, prices, coupon row
 * and pay bar from the shared `order` field. Handler message 15 drives the reload and message 30
 * drives a one-second countdown to the seat hold's `expired_at`; `onDestroy` clears both and sets
 * `loadState` to 2 so late responses are ignored. Payment runs from the pay-type dialog through
 * `onPayTypeSelected` to `startPay`, and `ConfirmPassActivity` is opened for request 100. Request
 * 200 returns a chosen coupon, which changes `payAmount`, and request 600 returns a remark.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.train.bean.TrainCompanyRule;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.creat.Passenger;
import com.elrevex.enterprisehouse100.train.bean.creat.RobSelect;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.elrevex.enterprisehouse100.unified.pay.PaySelectListener;
import com.elrevex.enterprisehouse100.unified.pay.PayTypeListDialog;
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
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.FlowLayout;
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.TagAdapter;
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TrainRobDetailActivity extends BaseActivity implements PaySelectListener {

    /**
     * Replaced on every successful load; all bind methods read it and assume it is non-null, which
     * holds after the first successful `loadOrder`.
     */
    private TrainOrderList order;
    private TitleBar toolbar;
    /**
     * Built lazily on the first allowed pay tap and reused afterwards, with its amount refreshed
     * because `payAmount` can change between taps.
     */
    private PayTypeListDialog payDialog;
    // 订单号
    private String orderNo;
    // Http
    public final String orderInfoTag = getClass().getSimpleName() + "_get_order_info";
    /**
     * Each request kind gets its own tag, prefixed with this class's simple name, and the tag is
     * passed to `.tag()` on that request.
     */
    public final String welfareTag = getClass().getSimpleName() + "_get_welfare";
    public final String cancelOrderTag = getClass().getSimpleName() + "_cancel_order";
    public final String companyRuleTag = getClass().getSimpleName() + "_use_company_rule";
    // 最后一次点击支付时间
    private long lastPayClickTime;
    // 支付金额
    private double payAmount;
    // 选中的优惠券
    private WelfareBean selectedWelfare;
    // 可用的福利券列表
    private List<WelfareBean> welfareList;
    /**
     * Starts true and turns false only when the coupon picker returns no coupon; while false,
     * neither `loadOrder` nor `loadWelfare` picks a coupon automatically.
     */
    private boolean useWelfare = true;
    // 是否加载过订单
    private int loadState = 0;
    // 支付code
    private String payCode;
    // 过期时间
    private long expireTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_rob_detail);
        // May be null if the caller omitted the extra; it is concatenated straight into the order,
        // cancel and coupon request URLs.
        orderNo = this.getIntent().getStringExtra("order_no");
        toolbar = new TitleBar(this);
        // This activity listens to the title bar, so the back icon and the right-hand "cancel
        // order" text both arrive in `onClick`.
        toolbar.initTitle("订单详情", R.mipmap.icon_back, this, "取消订单", this);
        // The first load shows the loading dialog because `loadState` is still 0, and its success
        // arms the polling loop.
        loadOrder();
    }

    @Override
    protected void onDestroy() {
        // Setting 2 before removing messages covers both paths: queued messages are dropped here,
        // and any in-flight order response or handler tick checks `loadState` and stops.
        loadState = 2;
        handler.removeMessages(15);
        handler.removeMessages(30);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.toolbar_tv_right:
                cancelOrder();
                break;
            case R.id.train_rob_detail_rl_welfare:
                // The first tap on the coupon row, while the list has never loaded, only fetches
                // coupons with a dialog. Later taps open the picker, passing the current
                // selection's id so it can be preselected.
                if (order != null && welfareList == null) {
                    loadWelfare(true);
                } else {
                    Intent intent = new Intent(this, WelfareNewActivity.class);
                    intent.putExtra("isChoice", true);
                    intent.putExtra("order_id", order.no);
                    if (selectedWelfare != null) {
                        intent.putExtra("welfare_id", selectedWelfare.id);
                    }
                    startActivityForResult(intent, 200);
                }
                break;
            case R.id.train_rob_detail_tbv_pay:
                // The pay dialog opens only when `getRemainingSeconds` returns -1 for the last tap
                // time and a 5000 window. Any other value is shown in the wait toast instead, so
                // rapid taps are throttled.
                if (DateTimeUtil.getRemainingSeconds(lastPayClickTime, 5000) == -1) {
                    lastPayClickTime = System.currentTimeMillis();
                    if (payDialog == null) {
                        payDialog = new PayTypeListDialog(this, this, payAmount);
                    } else {
                        payDialog.setAmount(payAmount);
                    }
                    payDialog.show();
                } else {
                    ToastUtil.showToast(this, "请等待" + DateTimeUtil.getRemainingSeconds(lastPayClickTime, 5000) + "秒后再操作");
                }


                break;
        }
    }

    /**
     * 取消订单
     */
    private void cancelOrder() {
        // Sends an HTTP DELETE to the order's `grab_ticket` path. On success the screen closes; on
        // failure the exception message is shown and the page stays as it was.
        HttpRequests.delete(ApiUrls.TRAIN_ORDER_DETAIL_V2 + orderNo + "/grab_ticket")
                .tag(cancelOrderTag)
                .execute(new JsonCallback<ResultResponse>(this, "取消订单中...") {

                    @Override
                    public void onSuccess(HttpResponse<ResultResponse> response) {
                        ToastUtil.showToast(TrainRobDetailActivity.this, "取消订单成功");
                        finish();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse> response) {
                        ToastUtil.showToast(TrainRobDetailActivity.this, response.getException().getMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Confirmation succeeded, so `RESULT_OK` is passed back to whoever opened this screen
        // before it closes.
        if (requestCode == 100 && resultCode == RESULT_OK) { // 支付确认界面返回
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 200 && resultCode == RESULT_OK) { // 福利券选择界面返回
            // A null `WelfareBean` extra means the user chose not to use a coupon.
            WelfareBean welfareBean = (WelfareBean) data.getExtras().get("WelfareBean");
            if (welfareBean != null) {
                this.useWelfare = true;
                // Coupons are matched by id against the loaded list so the selection points at the
                // list's own instance. If no id matches, the previous selection is kept.
                for (int i = 0; i < welfareList.size(); i++) {
                    if (welfareList.get(i).id == welfareBean.id) {
                        this.selectedWelfare = this.welfareList.get(i);
                        break;
                    }
                }
            } else {
                // Clearing `useWelfare` keeps later polls from selecting the first coupon again
                // and overriding this choice.
                this.useWelfare = false;
                this.selectedWelfare = null;
            }
            bindWelfareInfo();
            bindPayBar();
        } else if (requestCode == 600 && resultCode == RESULT_OK) {
            // 备注成功后回调，绑定备注信息
            String remarkUse = data.getStringExtra("remark_use");
            ProjectCenter attri = (ProjectCenter)data.getExtras()
                    .get("remark_attri");
            String remarkMemo = data.getStringExtra("remark_memo");
            // The memo is stored on the current order so the remark check in `onPayTypeSelected`
            // passes on the next try. Nothing here restarts payment; the user picks a pay type
            // again.
            this.order.memo = remarkMemo;
            TextView tvRemark = (TextView)findViewById(R.id.train_rob_detail_tv_remark);
            tvRemark.setText(TrainOrderList.getRemark(remarkUse,
                    attri == null ? "" : attri.name, remarkMemo));
        }
    }

    @Override
    public void onPayTypeSelected(String payName, String payCode) {
        // Kept for `startPay`, which forwards it only when it is non-empty.
        this.payCode = payCode;
        if ("支付宝支付".equals(payName)) {
            startPay(1);
        } else if ("微信支付".equals(payName)) {
            startPay(2);
        } else { // 如果开启备注且备注为空 则先填写备注
            // This is the enterprise-payment branch. When the "WriteNote" user preference is on
            // and the order has no memo, the remark screen opens first (request 600) instead of
            // paying.
            if (PreferenceStore.getBooleanPreference(this, "EnterPrise_UserInfo",
                    "WriteNote", false) && StringUtil.isEmpty(order.memo)) {
                ToastUtil.showToast(this, "请先填写备注信息");
                Intent intent = new Intent(this, RemarkActivity.class);
                intent.putExtra("order_no", order.no);
                intent.putExtra("title", "火车票备注");
                intent.putExtra("type", 3);
                startActivityForResult(intent, 600);
            } else if (StringUtil.isNotEmpty(order.approve_flow_order_id)) {
                startPay(0);
            } else {
                checkCompanyRule();
            }
        }
    }

    private void checkCompanyRule() {
        String code = "";
        // Joins the seat category names with commas; for example, categories A and B give "A,B".
        // An empty list leaves the code empty and the bare URL is requested.
        for (int i = 0; i < order.service_order.grab_seat_category.size(); i++) {
            if (i == 0) {
                code = order.service_order.grab_seat_category.get(i).name;
            } else {
                code = code + "," + order.service_order.grab_seat_category.get(i).name;
            }
        }
        HttpRequests.get(ApiUrls.TRAIN_CAN_BOOK + code)
                .tag(companyRuleTag)
                .execute(new JsonCallback<ResultResponse<TrainCompanyRule>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<TrainCompanyRule>> response) {
                        TrainCompanyRule book = response.body().data;
                        // Payment goes on only when the server returns a rule with `can_book`
                        // true. A missing body or false shows the policy toast and stops.
                        if (book == null || !book.can_book) {
                            ToastUtil.showToast(TrainRobDetailActivity.this, "当前火车票不符合企业订票规则");
                        } else {
                            startPay(0);
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<TrainCompanyRule>> response) {
                        ToastUtil.showToast(TrainRobDetailActivity.this, response.getException().getMessage());
                    }
                });
    }

    public void startPay(int payType) {
        Intent intent = new Intent(this, ConfirmPassActivity.class);
        intent.putExtra("pay_order", order.no);
        // `pay_type` is always 3 from this screen; only `pay_mode` varies with the branch that
        // called.
        intent.putExtra("pay_type", 3);
        intent.putExtra("pay_mode", payType); // 0企业 1支付宝 2微信
        if (selectedWelfare != null) {
            intent.putExtra("coupon_id", selectedWelfare.id);
        }
        // `payCode` comes from the last dialog selection. When it is set, it is forwarded together
        // with `avoid_close`.
        if (StringUtil.isNotEmpty(payCode)) {
            intent.putExtra("avoid_close", true);
            intent.putExtra("pay_code", payCode);
        }
        startActivityForResult(intent, 100);
    }

    /**
     * 获取订单
     */
    private void loadOrder() {
        // Polled reloads run with `loadState` 1 and stay silent; only the very first load shows
        // the dialog.
        if (loadState == 0) { // 自动刷新时不显示dialog
            showLoadingDialog();
        }
        HttpRequests.get(ApiUrls.TRAIN_ORDER_DETAIL + orderNo)
                .tag(orderInfoTag)
                .execute(new JsonCallback<ResultResponse<TrainOrderList>>(this) {

                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<TrainOrderList>> response) {
                        // An answer that comes after onDestroy (loadState 2) is dropped, so
                        // polling stops.
                        if (loadState == 2) {
                            return;
                        }
                        order = response.body().data;
                        loadState = 1;
                        if (order == null || order.service_order == null) {
                            ToastUtil.showToast(TrainRobDetailActivity.this, "订单数据有误");
                            finish();
                            return;
                        }
                        // The cancel text is shown only in states that can still be cancelled, and
                        // each poll re-evaluates it.
                        if ("prepending".equals(order.state) || "pending".equals(order.state) ||
                                "grabing".equals(order.state)) { // 可以取消的时候才显示
                            toolbar.rightTextView.setVisibility(View.VISIBLE);
                        } else {
                            toolbar.rightTextView.setVisibility(View.GONE);
                        }
                        // 初始化支付金额
                        payAmount = Double.valueOf(order.amount);
                        // 待支付时 没有选择优惠券 且没有订单支付信息 则加载可用福利券
                        if (useWelfare && selectedWelfare == null && "prepending".equals(order.state) &&
                                (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))) {
                            // Coupons are fetched automatically only for an unpaid "prepending"
                            // order with no selection that the user has not declined. If the
                            // server returns none, the selection stays null, so each later poll
                            // fetches again. The `payAmount` set from `order.amount` just above is
                            // replaced by `bindWelfareInfo` inside `refreshOrderView`, unless the
                            // order is issued.
                            loadWelfare(false);
                        }
                        // Runs after the coupon request is only queued, so the coupon row first
                        // shows the list as it stood before this load. `loadWelfare` rebinds the
                        // row when its answer comes.
                        refreshOrderView();
                        // Polling only ever re-arms here, 8 s after a successful load;
                        // handleMessage and onError carry it on until onDestroy sets loadState
                        // to 2.
                        handler.sendEmptyMessageDelayed(15, 8000);
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<TrainOrderList>> response) {
                        // After a failed load the next poll comes sooner, in 5 s; onDestroy sets
                        // loadState to 2, which stops it.
                        if (loadState != 2) {
                            handler.sendEmptyMessageDelayed(15, 5000);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs on every load, including silent polls where no dialog was shown.
                        dismissWaitDialog();
                    }
                });
    }

    /**
     * 加载可用的福利券
     */
    private void loadWelfare(boolean showLoading) {
        // Only a tap on the coupon row asks for the dialog; the automatic load from `loadOrder`
        // stays silent.
        if (showLoading) {
            showLoadingDialog();
        }
        HttpRequests.get(ApiUrls.COUPONS_V2)
                .params("no", orderNo)
                .tag(welfareTag)
                .execute(new JsonCallback<ResultResponse<List<WelfareBean>>>(this) {

                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<WelfareBean>>> response) {
                        // A fresh empty list, as opposed to null, marks coupons as loaded, so
                        // `bindWelfareInfo` can tell "none available" from "not fetched yet".
                        welfareList = new ArrayList<>();
                        List<WelfareBean> welfareBeanList = response.body().data;
                        if (welfareBeanList != null && welfareBeanList.size() > 0) {
                            welfareList.addAll(welfareBeanList);
                            if (useWelfare) {
                                // The first returned coupon becomes the selection, unless the user
                                // has declined coupons.
                                selectedWelfare = welfareList.get(0);
                            }
                        } else {
                            // With no coupons returned the selection is cleared, and
                            // `bindWelfareInfo` then charges the full `total_amount`.
                            selectedWelfare = null;
                        }
                        bindWelfareInfo();
                        bindPayBar();
                    }

                    // On failure `welfareList` stays as it was, so if it was null the next tap on
                    // the coupon row tries the fetch again.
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
     * Created while the activity is constructed, so it posts to that thread's looper. Message 15
     * is a delayed order reload and message 30 is one countdown tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 15:
                    if (loadState != 2) {
                        loadOrder();
                    }
                    break;
                case 30:
                    startCountdown();
                    break;
            }
        }
    };

    /**
     * 刷新订单状态
     */
    private void refreshOrderView() {
        // Once tickets are issued, this screen hands over to the regular order detail page and
        // closes, so no further binding or polling happens here.
        if ("issued".equals(order.state)) { // 出票成功后跳转到订单详情页
            Intent intent = new Intent(this, TrainOrderDetailNewActivity.class);
            intent.putExtra("order_no", order.no);
            startActivity(intent);
            finish();
        } else {
            // `bindWelfareInfo` must run before `bindPayBar`, because it computes the `payAmount`
            // that the pay bar displays.
            bindStatusCard();
            bindTripInfo();
            bindPassengerInfo();
            bindPriceInfo();
            bindWelfareInfo();
            bindPayBar();
            // The countdown starts only once, on the first bind in "seat_succeed"; after that
            // `expireTime` is non-zero and each tick re-arms itself.
            if (expireTime == 0 && "seat_succeed".equals(order.state)) {
                startCountdown();
            }
        }
    }

    /**
     * 绑定订单状态信息卡片控件
     */
    private void bindStatusCard() {
        View stateContainer = findViewById(R.id.train_rob_detail_rl_top);
        TextView tvState = (TextView) findViewById(R.id.train_rob_detail_tv_status);
        TextView tvStateTip = (TextView) findViewById(R.id.train_rob_detail_tv_tip);
        // 初始化状态信息
        tvState.setText(order.state_name);
        if ("prepending".equals(order.state)) {
            stateContainer.setBackgroundColor(this.getResources().getColor(R.color.background_red));
            // The fixed 20-minute hint is written only while no countdown has set `expireTime`,
            // since both texts share the tip view.
            if (expireTime == 0) {
                tvStateTip.setText("请在下单后20分钟内完成付款，超时将导致订单失效");
            }
        } else if ("pending".equals(order.state) || "grabing".equals(order.state)) {
            stateContainer.setBackgroundColor(this.getResources().getColor(R.color.background_blue));
            tvStateTip.setText("抢票成功后，将通过短信通知您");
        } else {
            stateContainer.setBackgroundColor(this.getResources().getColor(R.color.background_gray));
            // Every other state, including "seat_succeed", lands here with a gray card. For
            // "seat_succeed" the running countdown overwrites this tip within a second.
            if ("issue_failed".equals(order.state) || "canceled".equals(order.state)) {
                tvStateTip.setText("如有退款，将在5个工作日内返还至付款账户中");
            } else {
                if (StringUtil.isNotEmpty(order.pay_state) && "pay_succeed".equals(order.pay_state)) {
                    tvStateTip.setText("退款将返还至付款账户中");
                } else {
                    tvStateTip.setText("");
                }
            }
        }
    }

    /**
     * 绑定行程信息
     */
    private void bindTripInfo() {
        TextView tvStartTime = (TextView) findViewById(R.id.train_rob_info_card_tv_time);
        TextView tvStations = (TextView) findViewById(R.id.train_rob_info_card_tv_station);
        TextView tvTrainNo = (TextView) findViewById(R.id.train_rob_info_card_tv_train_no);
        TextView tvCost = (TextView) findViewById(R.id.train_rob_info_card_tv_cost);
        TagFlowLayout gvTrainNo = (TagFlowLayout) findViewById(R.id.train_rob_info_card_gv_train_no);
        TagFlowLayout gvSeatType = (TagFlowLayout) findViewById(R.id.train_rob_info_card_gv_train_seat);

        tvStartTime.setText(order.service_order.departure_at);
        tvStations.setText(order.service_order.from_station + " - " +
                order.service_order.to_station);
        tvTrainNo.setText(order.service_order.train_no);
        // `run_time_span` is a count of minutes, converted to text by the util.
        tvCost.setText(DateTimeUtil.formatMinutesAsText(order.service_order.run_time_span));
        bindTags(gvTrainNo, order.service_order.grab_train_no);
        bindTags(gvSeatType, order.service_order.grab_seat_category);
    }

    /**
     * 车次和座位选项
     *
     * @param tagFlow
     * @param dataList 选项数据
     */
    private void bindTags(TagFlowLayout tagFlow, List<RobSelect> dataList) {
        // One inflated tag view per option. Options flagged `main` are drawn blue with white text;
        // the rest are light gray with black text.
        tagFlow.setAdapter(new TagAdapter<RobSelect>(dataList) {
            @Override
            public View getView(FlowLayout parent, int position, RobSelect rs) {
                View convertView = LayoutInflater.from(TrainRobDetailActivity.this)
                        .inflate(R.layout.item_lv_train_rob_select, tagFlow, false);
                TextBorderView tvname = (TextBorderView) convertView.findViewById(R.id.train_rob_select_tv_name);
                // Each adapter `getView` call inflates a new tag view; none are recycled.
                if (rs.main) {
                    tvname.setBackgroundColor(TrainRobDetailActivity.this.context.getResources().getColor(R.color.background_blue));
                    tvname.setTextColor(TrainRobDetailActivity.this.context.getResources().getColor(R.color.white));
                } else {
                    tvname.setBackgroundColor(TrainRobDetailActivity.this.context.getResources().getColor(R.color.light_gray));
                    tvname.setTextColor(TrainRobDetailActivity.this.context.getResources().getColor(R.color.text_main_black));
                }
                tvname.setText(rs.text);
                return convertView;
            }

        });
        tagFlow.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                return false;
            }
        });
        tagFlow.setOnSelectListener(new TagFlowLayout.OnSelectListener() {

            @Override
            public void onSelected(Set<Integer> selectPosSet) {

            }
        });
    }

    /**
     * 绑定乘客信息
     */
    private void bindPassengerInfo() {
        TextView tvContact = (TextView) findViewById(R.id.train_rob_detail_tv_contact);
        TextView tvPassenger = (TextView) findViewById(R.id.train_rob_detail_tv_passenger);
        // 备注信息
        TextView tvRemark = (TextView)findViewById(R.id.train_rob_detail_tv_remark);
        tvRemark.setText(TrainOrderList.getRemark(order.memo_category,
                order.project_name, order.memo));

        // 联系人信息
        tvContact.setText(order.service_order.contacts + " " + order.service_order.contact_mobile);
        // 乘车人信息
        StringBuffer sb = new StringBuffer();
        // One line per ticket, holding the passenger name and id number, with no newline after the
        // last; two tickets give "A id1\nB id2".
        for (int i = 0; i < this.order.service_order.tickets.size(); i++) {
            Passenger passenger = this.order.service_order.tickets.get(i).passenger;
            if (i == this.order.service_order.tickets.size() - 1) {
                sb.append(passenger.name + " " + passenger.id_no);
            } else {
                sb.append(passenger.name + " " + passenger.id_no + "\n");
            }
        }
        tvPassenger.setText(sb.toString());
    }

    /**
     * 绑定价格信息
     */
    private void bindPriceInfo() {
        TextView tvOrderNo = (TextView) findViewById(R.id.train_rob_detail_tv_order_no);
        TextView tvOrderState = (TextView) findViewById(R.id.train_rob_detail_tv_order_state);
        TextView tvCreateTime = (TextView) findViewById(R.id.train_rob_detail_tv_create);
        TextView tvTicketPrice = (TextView) findViewById(R.id.train_rob_detail_tv_ticket_price);
        TextView tvInsurePrice = (TextView) findViewById(R.id.train_rob_detail_tv_insurance_price);
        TextView tvRobPrice = (TextView) findViewById(R.id.train_rob_detail_tv_rob_price);
        // 优惠券
        View llUsedWelfare = findViewById(R.id.train_rob_detail_rl_welfare_);
        TextView tvUsedWelfare = (TextView) findViewById(R.id.train_rob_detail_tv_welfare_price_);
        // 实付
        TextView tvTotalPrice = (TextView) findViewById(R.id.train_rob_detail_tv_total_price);
        TextView tvPayType = (TextView) findViewById(R.id.train_rob_detail_tv_pay_type);
        // 订单信息
        tvOrderNo.setText(order.no);
        tvOrderState.setText(order.state_name);
        tvCreateTime.setText(order.created_at);
        // 票价
        tvTicketPrice.setText("¥ " + StringUtil.formatTwoDecimals(order.order_amount));
        // Assumes at least one ticket. The first ticket's insurance price is multiplied by the
        // ticket count, so a price of 20 with 3 tickets shows 60.
        if (order.service_order.tickets.get(0).insurance != null) {
            tvInsurePrice.setText("¥ " + StringUtil.formatTwoDecimals(order.service_order.tickets.get(0).insurance.price * order.service_order.tickets.size()));
        } else {
            tvInsurePrice.setText("未选择保险");
        }
        // While the order is "prepending", the coupon is chosen in the separate row bound by
        // `bindWelfareInfo`, so this already-used-coupon line is hidden.
        if ("prepending".equals(order.state)) {
            llUsedWelfare.setVisibility(View.GONE);
        } else {
            llUsedWelfare.setVisibility(View.VISIBLE);
            // 已选了优惠券 则显示 否则显示默认信息
            if (StringUtil.isNotEmpty(order.coupon_name)) {
                tvUsedWelfare.setText("- ¥ " + StringUtil.formatTwoDecimals(order.coupon_amount));
            } else {
                tvUsedWelfare.setText("未使用优惠券");
            }
        }
        // The grab fee is a flat 30 per ticket, printed without two-decimal formatting; 2 tickets
        // show "¥ 60".
        tvRobPrice.setText("¥ " + 30 * order.service_order.tickets.size());
        // An unpaid pending order shows `total_amount`; after payment starts or in any other
        // state, the order's `amount` is shown.
        if ("prepending".equals(order.state) && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))) {
            tvTotalPrice.setText("¥ " + StringUtil.formatTwoDecimals(order.total_amount));
        } else {
            tvTotalPrice.setText("¥ " + StringUtil.formatTwoDecimals(order.amount));
        }
        // `pay_type` is empty before any payment and "pending" while a payment is in progress;
        // otherwise the server's display name is used.
        if (StringUtil.isEmpty(order.pay_type)) {
            tvPayType.setText("未支付");
        } else if ("pending".equals(order.pay_type)) {
            tvPayType.setText("待支付");
        } else {
            tvPayType.setText(order.pay_type_name);
        }
    }

    /**
     * 绑定福利券信息
     */
    private void bindWelfareInfo() {
        View rlWelfare = findViewById(R.id.train_rob_detail_rl_welfare);
        TextView tvWelfarePrice = (TextView) findViewById(R.id.train_rob_detail_tv_welfare_price);
        TextView tvWelfareName = (TextView) findViewById(R.id.train_rob_detail_tv_welfare_name);
        TextView tvUsedWelfare = (TextView) findViewById(R.id.train_rob_detail_tv_welfare_price_);

        // The same unpaid "prepending" test gates the coupon row, the pay bar and the total price,
        // so coupons can only change before payment.
        if ("prepending".equals(order.state) && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))) {
            rlWelfare.setVisibility(View.VISIBLE);
            rlWelfare.setOnClickListener(this);
        } else {
            rlWelfare.setVisibility(View.GONE);
        }
        // With no selection the label distinguishes three cases: never loaded (null list), loaded
        // but empty, and loaded with N coupons still unselected.
        if (selectedWelfare == null) {
            if (welfareList == null) {
                tvWelfareName.setText("点击获取优惠券");
            } else if (welfareList.size() == 0) {
                tvWelfareName.setText("无可用福利券");
            } else {
                tvWelfareName.setText("有 " + welfareList.size() + " 张可用福利券");
            }
            if ("prepending".equals(order.state) && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))) {
                tvUsedWelfare.setText("未选择");
            }
            tvWelfarePrice.setText("");
            payAmount = Double.valueOf(order.total_amount);
        } else {
            tvWelfareName.setText(selectedWelfare.name);
            tvWelfarePrice.setText("- ¥ " + selectedWelfare.price);
            tvUsedWelfare.setText("- ¥ " + selectedWelfare.price);
            // The coupon is subtracted from `total_amount` and the result is floored at zero: a
            // total of 100 with a 15 coupon gives 85, and with a 120 coupon gives 0.
            if (order.total_amount - selectedWelfare.price <= 0) {
                payAmount = 0d;
            } else {
                payAmount = Double.valueOf(order.total_amount) - Double.valueOf(selectedWelfare.price);
            }
        }
    }

    /**
     * 绑定底部支付条
     */
    private void bindPayBar() {
        View llBottom = findViewById(R.id.train_rob_detail_rl_bottom);
        // The bar exists only for an unpaid "prepending" order. Its listener is set on every bind;
        // setting it again just replaces the same listener.
        if ("prepending".equals(order.state) && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))) {
            llBottom.setVisibility(View.VISIBLE);
            TextView tvOrderPrice = (TextView) findViewById(R.id.train_rob_detail_tv_pay_amount);
            TextView tvPay = (TextView) findViewById(R.id.train_rob_detail_tbv_pay);
            tvPay.setOnClickListener(this);
            // Shows whatever `payAmount` the latest `bindWelfareInfo` left, so callers bind the
            // coupon before the bar.
            tvOrderPrice.setText("支付金额 ¥ " + StringUtil.formatTwoDecimals(payAmount));
        } else {
            llBottom.setVisibility(View.GONE);
        }
    }

    /**
     * 开始倒计时
     */
    private void startCountdown() {
        TextView tvStateTip = (TextView) findViewById(R.id.train_rob_detail_tv_tip);
        // The expiry is parsed once, on the first tick. If a poll moves the order out of
        // "seat_succeed", pending ticks are removed and the countdown stops.
        if (expireTime == 0 && "seat_succeed".equals(order.state)) {
            expireTime = DateTimeUtil.parseDefaultToMillis(order.service_order.expired_at);
        } else if (!"seat_succeed".equals(order.state)) {
            handler.removeMessages(30);
            return;
        }
        // 计算剩余时间
        long currentTime = System.currentTimeMillis();
        tvStateTip.setText("请在" + DateTimeUtil.formatMillisAsText(expireTime - currentTime, true) + "内完成支付，超时订单将关闭");
        // Re-arms while at least a second remains; for example, 2500 ms left schedules another
        // tick, while 800 ms left ends the countdown.
        if (expireTime - currentTime >= 1000) {
            handler.sendEmptyMessageDelayed(30, 1000);
        } else {
            // The order is marked expired locally and rebound at once, without waiting for the
            // next poll. A later poll overwrites `order.state` with the server's value.
            order.state = "expired";
            refreshOrderView();
        }
    }

}
