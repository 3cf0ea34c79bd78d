/*
 * Shows one purchase order, fetched from the server by the order number in the launching intent,
 * and runs the actions that order allows: paying, choosing a coupon, cancelling, viewing logistics
 * and requesting reimbursement. Once the order arrives, refreshViews fills every section, and for
 * an unpaid order a coupon list request may follow and auto-select the first coupon. The shared
 * amount field holds the sum to pay: refreshWelfare recomputes it from the order total and the
 * selected coupon, and the pay bar, pay dialog and company rule check all read it afterwards.
 * Results from the pay, reimburse, coupon and remark screens come back through onActivityResult,
 * keyed by request codes 200, 300 and 600.
 */
package com.elrevex.enterprisehouse100.jd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.TopRightOprateAdapter;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.TopRightOprate;
import com.elrevex.enterprisehouse100.dialog.CustomerServiceDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.jd.adapter.CartProductAdapter;
import com.elrevex.enterprisehouse100.jd.bean.JDCompanyRule;
import com.elrevex.enterprisehouse100.jd.bean.JDOrder;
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
import com.elrevex.enterprisehouse100.view.PopupBuilder;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the title bar and order rows and as the PaySelectListener for
 * the pay type dialog, so both kinds of callback share this class's order and coupon state.
 */
public class JDOrderDetailActivity extends BaseActivity
        implements PaySelectListener {

    /**
     * Request tags built from the simple class name plus a suffix, one per request kind, so each
     * request this screen sends carries a distinct tag.
     */
    public final String orderInfoTag = getClass().getSimpleName() + "_get_order_info";
    public final String welfareTag = getClass().getSimpleName() + "_get_welfare";
    public final String cancelTag = getClass().getSimpleName() + "_cancel_order";
    public final String useCompanyRuleTag = getClass().getSimpleName() + "_use_company_rule";

    private TitleBar titleBar;
    /**
     * Read once from the "order_no" extra in onCreate and used by the detail, coupon and cancel
     * requests; order stays null until the detail request succeeds.
     */
    private String orderNo;
    private JDOrder order;
    private PayTypeListDialog payDialog;

    /**
     * Stays null until the coupon request succeeds, then holds a new list that may be empty;
     * refreshWelfare uses null versus empty to choose between the fetch prompt and the no-coupon
     * label.
     */
    private List<WelfareBean> welfareList;
    private WelfareBean selectedWelfare;
    /**
     * When true, a loaded coupon list auto-selects its first entry. It turns false when the user
     * returns from the coupon chooser having picked nothing, so a later list load does not
     * override that choice.
     */
    private boolean autoSelectWelfare = true;
    /**
     * Set from order.amount on load, then replaced by refreshWelfare for unpaid orders, where it
     * is clamped at zero if a coupon exceeds the total.
     */
    private double amount;// 支付金额
    /**
     * Time of the last accepted pay click in milliseconds; it starts at zero and gates repeat
     * clicks within a 5000 ms window.
     */
    private long lastPayClickTime;
    /**
     * Code handed back by the pay type dialog and forwarded to the pay screen when it is
     * non-empty.
     */
    private String payCode;

    // top_right
    private PopupBuilder topRightPopup;
    /**
     * Filled by initTopRightPopup with entries chosen by order state; item clicks are dispatched
     * by entry name, so these labels must match the strings in the click handler.
     */
    private List<TopRightOprate> topRightOprates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_order_detail);
        this.orderNo = getIntent().getStringExtra("order_no");
        initTitleBar();
        // The views are filled only after the detail request returns, so until then order is null
        // and onClick ignores everything except the back button.
        loadOrderInfo();
    }

    private void initTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setup("订单详情", R.mipmap.icon_back, this, R.mipmap.icon_more, this);
    }

    private void loadOrderInfo() {
        // The order number is appended directly to the detail endpoint path rather than sent as a
        // query parameter.
        GetRequest<ResultResponse<JDOrder>> request = OkGo.<ResultResponse<JDOrder>>get(ApiUrls.JDS_ORDER_DETAIL_V2 + orderNo);
        request.tag(orderInfoTag)
                .execute(new JsonCallback<ResultResponse<JDOrder>>(this, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse<JDOrder>> response) {

                        order = response.body().data;
                        // The refresh methods dereference order.service_order, so a missing order
                        // or missing service_order makes the screen unusable; it shows an error
                        // toast and closes instead.
                        if (order == null || order.service_order == null) {
                            ToastUtil.show(JDOrderDetailActivity.this, "订单数据有误");
                            finish();
                            return;
                        }

                        // Built here because the menu entries depend on order.state, which is only
                        // known at this point.
                        initTopRightPopup();
                        // Initial value only: refreshViews below runs refreshWelfare, which for an
                        // unpaid order replaces it with the total minus any selected coupon.
                        amount = order.amount;

                        refreshViews();

                        // Coupons are fetched silently only when all of these hold: the order
                        // waits for payment, its pay state is empty or pending, auto-selection is
                        // on and nothing is selected yet. The unpaid test is the same one
                        // refreshWelfare and refreshPayBar use.
                        if (autoSelectWelfare
                                && selectedWelfare == null
                                && "wait_pay".equals(order.state)
                                && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))) {
                            loadWelfare(false);
                        }
                    }

                    @Override
                    public void onError(Response<ResultResponse<JDOrder>> response) {
                    }
                });
    }

    /**
     * Fetches the coupons usable for this order. isShowDialog is true only when the user tapped
     * the coupon row, and onFinish dismisses the wait dialog in either case.
     */
    private void loadWelfare(boolean isShowDialog) {
        if (isShowDialog) {
            showLoadingDialog();
        }
        GetRequest<ResultResponse<List<WelfareBean>>> request = OkGo.<ResultResponse<List<WelfareBean>>>get(ApiUrls.COUPONS_V2);
        request.params("no", orderNo)
                .tag(welfareTag)
                .execute(new JsonCallback<ResultResponse<List<WelfareBean>>>(this) {
                    @Override
                    public void onSuccess(Response<ResultResponse<List<WelfareBean>>> response) {

                        // A fresh list is made on every success, so welfareList is non-null
                        // afterwards even when the server returns no coupons; that switches the
                        // row label from the fetch prompt to a count or to the no-coupon text.
                        welfareList = new ArrayList<>();
                        List<WelfareBean> welfareBeans = response.body().data;
                        if (welfareBeans != null && welfareBeans.size() > 0) {
                            welfareList.addAll(welfareBeans);

                            // The first coupon is auto-picked only when the user has not opted out
                            // and nothing is chosen yet; an existing selection is kept.
                            if (autoSelectWelfare && selectedWelfare == null) {
                                selectedWelfare = welfareList.get(0);
                            }
                        } else {
                            // With no coupons available, any earlier selection is dropped so the
                            // amount falls back to the order total.
                            selectedWelfare = null;
                        }
                        // Welfare must refresh before the pay bar, because refreshWelfare
                        // recalculates amount and refreshPayBar then displays it.
                        refreshWelfare();
                        refreshPayBar();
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

    @Override
    public void onClick(View v) {
        // The back button works even before the order has loaded; every other view needs order and
        // is ignored while it is null.
        if (v.getId() != com.boling.enterprisehouse100.R.id.toolbar_iv_left) {
            if (order == null) {
                return;
            }
        }

        Intent intent;
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                // Builds the menu on demand if it does not exist yet, then shows it anchored to
                // the title bar's right view.
                if (topRightPopup == null) {
                    initTopRightPopup();
                }
                topRightPopup.show(titleBar.rightView, 0, 1);

                break;
            case R.id.order_detail_rl_logistics:
                intent = new Intent(JDOrderDetailActivity.this, JDOrderLogisticsActivity.class);
                intent.putExtra("order_no", order.no);
                startActivity(intent);
                break;
            case R.id.order_detail_rl_bot_welfare:
                // For an unpaid order whose coupons have not been fetched, the first tap loads
                // them behind a loading dialog instead of opening the chooser; a later tap opens
                // the chooser.
                if ("wait_pay".equals(order.state)
                        && welfareList == null) {
                    loadWelfare(true);
                    break;
                }
                intent = new Intent(this, WelfareNewActivity.class);
                intent.putExtra("isChoice", true);
                intent.putExtra("order_id", order.no);
                if (selectedWelfare != null) {
                    intent.putExtra("welfare_id", selectedWelfare.id);
                }
                // Request code 300 routes the chooser's result to the coupon branch of
                // onActivityResult.
                startActivityForResult(intent, 300);
                break;
            case R.id.order_detail_tbv_expense:
                openReimburse();
                break;
            case R.id.order_detail_tbv_pay:
                // A click is accepted only when getRemainingSeconds reports -1 for the last
                // accepted click and a 5000 ms window; otherwise the toast shows the value it
                // returns, and the dialog is not reopened.
                if (DateTimeUtil.getRemainingSeconds(lastPayClickTime, 5000) == -1) {
                    lastPayClickTime = System.currentTimeMillis();

                    // The dialog is created once and reused; later opens only push in the current
                    // amount, which can change after a coupon change.
                    if (payDialog == null) {
                        payDialog = new PayTypeListDialog(this, this, amount);
                    } else {
                        payDialog.setAmount(amount);
                    }
                    payDialog.show();
                } else {
                    ToastUtil.show(JDOrderDetailActivity.this, "请等待" + DateTimeUtil.getRemainingSeconds(lastPayClickTime, 5000) + "秒后再操作");
                }
                break;
        }
    }

    /**
     * Requires at least one product in the order, because the reimbursement subject is taken from
     * the first product's name.
     */
    private void openReimburse() {
        Reimburse reimburse = new Reimburse();
        reimburse.no = order.no;
        reimburse.type = "采购";
        reimburse.type_content = order.service_order.order_products.get(0).product.name;
        reimburse.time = order.created_at;
        reimburse.cost = "¥ " + StringUtil.formatTwoDecimals(order.amount);

        Intent intent = new Intent(JDOrderDetailActivity.this, ReimBurseActivity.class);
        intent.putExtra("Reimburse", reimburse);
        startActivityForResult(intent, 200);
    }

    private void cancelOrder() {
        // Sends a DELETE to the cancel URL for this order. On success the screen closes; on
        // failure it stays open and shows the exception message.
        DeleteRequest<ResultResponse> request = OkGo.delete(ApiUrls.getJdsOrderCancelUrl(orderNo));
        request.tag(cancelTag)
                .execute(new JsonCallback<ResultResponse>(this, "取消订单中...") {
                    @Override
                    public void onSuccess(Response<ResultResponse> response) {
                        ToastUtil.show(JDOrderDetailActivity.this, "取消成功");
                        finish();
                    }

                    @Override
                    public void onError(Response<ResultResponse> response) {
                        ToastUtil.show(JDOrderDetailActivity.this, response.getException().getMessage());
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 200 covers both payment and reimbursement, and either one finishes
        // this screen so the list can reload.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            // Coupon chooser result: the chosen bean arrives under "WelfareBean", and null means
            // the user chose no coupon.
            Bundle extras = data.getExtras();
            WelfareBean welfareBean = (WelfareBean) extras.get("WelfareBean");
            if (welfareBean == null) {
                // Turning off auto-selection keeps a later coupon reload from picking the first
                // coupon again against the user's explicit choice.
                autoSelectWelfare = false;
                selectedWelfare = null;
            } else {
                autoSelectWelfare = true;
                // The returned bean is matched by id against welfareList so that selectedWelfare
                // refers to the list's own entry; if no id matches, the previous selection stays.
                for (int i = 0; i < welfareList.size(); i++) {
                    if (welfareList.get(i).id == welfareBean.id) {
                        selectedWelfare = welfareList.get(i);
                        break;
                    }
                }
            }
            refreshWelfare();
            refreshPayBar();
        } else if (requestCode == 600 && resultCode == RESULT_OK) {
            String remarkUse = data.getStringExtra("remark_use");
            ProjectCenter projectCenter = (ProjectCenter) data.getExtras().get("remark_attri");
            String memoMsg = data.getStringExtra("remark_memo");

            // Storing the memo on the order lets the next enterprise payment attempt pass the
            // required-remark check in onPayTypeSelected without reloading.
            order.memo = memoMsg;

            TextView remarkTV = (TextView) findViewById(R.id.order_detail_tv_remark);
            // The remark text is rebuilt from the usage, the project centre name (empty when there
            // is none) and the memo.
            remarkTV.setText(JDOrder.getRemark(remarkUse, projectCenter == null ? "" : projectCenter.name, memoMsg));

        }
    }

    private void initTopRightPopup() {
        // Only an order waiting for payment offers cancellation; every state offers the question
        // and customer service entries.
        if ("wait_pay".equals(order.state)) {
            topRightOprates.add(new TopRightOprate("取消订单", -1));
            topRightOprates.add(new TopRightOprate("我有疑问", -1));
            topRightOprates.add(new TopRightOprate("联系客服", -1));
        } else {
            topRightOprates.add(new TopRightOprate("我有疑问", -1));
            topRightOprates.add(new TopRightOprate("联系客服", -1));
        }

        View popupView = LayoutInflater.from(this).inflate(R.layout.layout_top_right_oprate, null);
        ListView lvTopRight = (ListView) popupView.findViewById(R.id.lv_top_right);
        lvTopRight.setAdapter(new TopRightOprateAdapter(this, topRightOprates));
        lvTopRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch is by label: cancel sends the cancel request, customer service opens
                // its dialog, and any other entry opens the question screen.
                if ("取消订单".equals(topRightOprates.get(position).name)) {
                    cancelOrder();
                } else {
                    if ("联系客服".equals(topRightOprates.get(position).name)) {
                        new CustomerServiceDialog(JDOrderDetailActivity.this).show();
                    } else {
                        Intent intent = new Intent(JDOrderDetailActivity.this, QuestionActivity.class);
                        startActivity(intent);
                    }
                }
                // The popup closes after every entry, including cancel, whose request keeps
                // running after the popup is gone.
                topRightPopup.dismiss();
            }
        });

        topRightPopup = new PopupBuilder
                .Builder(this, getWindow())
                .setContentView(popupView)
                .setBackground(getResources().getDrawable(R.drawable.shape_rec_bg_gray_c8_border))
                .build();
    }

    /**
     * Each section reads order directly, so this must run only after order is set. Welfare runs
     * before the pay bar so the bar shows the recalculated amount.
     */
    private void refreshViews() {
        refreshStatus();
        refreshAddress();
        refreshLogistics();
        refreshShopList();
        refreshWelfare();
        refreshAmount();
        refreshOrderInfo();
        refreshPayBar();
    }

    /**
     * The pay bar appears only for an unpaid order (state wait_pay with an empty or pending
     * pay_state). It shows amount rather than the order total, so a selected coupon is reflected.
     */
    private void refreshPayBar() {
        View payLayout = findViewById(R.id.order_detail_rl_bottom);
        TextView amountTV = (TextView) findViewById(R.id.order_detail_tv_pay_amount);
        TextBorderView payBut = (TextBorderView) findViewById(R.id.order_detail_tbv_pay);
        if ("wait_pay".equals(order.state) && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))) {
            payLayout.setVisibility(View.VISIBLE);
            amountTV.setText("支付金额 ¥ " + StringUtil.formatTwoDecimals(amount));
            payBut.setOnClickListener(this);
        } else {
            payLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The out-source number row appears only when that value is present.
     */
    private void refreshOrderInfo() {
        TextView orderNoTV = (TextView) findViewById(R.id.order_detail_tv_order_no);
        View outNoLayout = findViewById(R.id.order_detail_rl_out_no);
        TextView outNoTV = (TextView) findViewById(R.id.order_detail_tv_out_no);
        TextView dateTV = (TextView) findViewById(R.id.order_detail_tv_date);
        TextView payStateTV = (TextView) findViewById(R.id.order_detail_tv_pay_state);

        orderNoTV.setText(order.no);
        if (StringUtil.isNotEmpty(order.out_source_no)) {
            outNoLayout.setVisibility(View.VISIBLE);
            outNoTV.setText(order.out_source_no);
        } else {
            outNoLayout.setVisibility(View.GONE);
        }
        dateTV.setText(order.created_at);
        // Cancelled or failed orders read as unpaid whatever their pay_state. Otherwise an empty
        // or pending pay_state means awaiting payment, and any other value means paid.
        if ("canceled".equals(order.state)
                || "failed".equals(order.state)) {
            payStateTV.setText("未支付");
        } else if (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state)) {
            payStateTV.setText("待支付");
        } else {
            payStateTV.setText("已支付");
        }
    }

    /**
     * Before payment, the total row shows total_amount and the pay type row is hidden. After
     * payment, it shows the amount actually paid along with the pay type name.
     */
    private void refreshAmount() {
        TextView productTotalTV = (TextView) findViewById(R.id.order_detail_tv_shop_amount);
        TextView freightTV = (TextView) findViewById(R.id.order_detail_tv_freight);
        View payTypeLayout = findViewById(R.id.order_detail_rl_pay_type);
        TextView payTypeTV = (TextView) findViewById(R.id.order_detail_tv_pay_type);
        TextView totalAmountTV = (TextView) findViewById(R.id.order_detail_tv_total_amount);
        TextView remarkTV = (TextView) findViewById(R.id.order_detail_tv_remark);

        productTotalTV.setText("¥ " + StringUtil.formatTwoDecimals(order.service_order.price));
        freightTV.setText("+ ¥ " + StringUtil.formatTwoDecimals(order.service_order.freight));
        remarkTV.setText(StringUtil.isEmpty(order.memo) ? "暂无" : order.memo);
        if (StringUtil.isEmpty(order.pay_state)
                || "pending".equals(order.pay_state)) {
            payTypeLayout.setVisibility(View.GONE);
            totalAmountTV.setText("¥ " + StringUtil.formatTwoDecimals(order.total_amount));
        } else {
            payTypeLayout.setVisibility(View.VISIBLE);
            payTypeTV.setText(order.pay_type_name);
            totalAmountTV.setText("¥ " + StringUtil.formatTwoDecimals(order.amount));
        }
    }

    /**
     * There are two welfare rows: the bottom one is interactive and used while the order is
     * unpaid, and the top one is read-only and shows the coupon recorded on the order afterwards.
     */
    private void refreshWelfare() {
        View topWelfareLayout = findViewById(R.id.order_detail_rl_top_welfare);
        TextView topWelfarePriceTV = (TextView) findViewById(R.id.order_detail_tv_top_welfare_price);
        TextView topWelfareNameTV = (TextView) findViewById(R.id.order_detail_tv_top_welfare_name);
        View botWelfareLayout = findViewById(R.id.order_detail_rl_bot_welfare);
        TextView botWelfarePriceTV = (TextView) findViewById(R.id.order_detail_tv_bot_welfare_price);
        TextView botWelfareNameTV = (TextView) findViewById(R.id.order_detail_tv_bot_welfare_name);

        if ("wait_pay".equals(order.state) && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))) {
            topWelfareLayout.setVisibility(View.GONE);
            botWelfareLayout.setVisibility(View.VISIBLE);
            botWelfareLayout.setOnClickListener(this);

            // Without a selection, the label reflects the list's state: null means not fetched,
            // empty means none usable, and otherwise it shows the count, so three coupons give "有
            // 3 张可用福利券".
            if (selectedWelfare == null) {
                if (welfareList == null) {
                    botWelfareNameTV.setText("点击获取优惠券");
                } else {
                    if (welfareList.size() == 0) {
                        botWelfareNameTV.setText("无可用福利券");
                    } else {
                        botWelfareNameTV.setText("有 " + welfareList.size() + " 张可用福利券");
                    }
                }
                botWelfarePriceTV.setText("");
                // With no coupon, the full order total is due.
                amount = Double.valueOf(order.total_amount);
            } else {
                botWelfareNameTV.setText(selectedWelfare.name);
                botWelfarePriceTV.setText("- ¥ " + selectedWelfare.price);
                // The payable sum is the total minus the coupon price, floored at zero. A total of
                // 120 with a 20 coupon gives 100, while a 150 coupon on the same order gives 0.
                amount = order.total_amount - selectedWelfare.price <= 0 ? 0 : Double.valueOf(order.total_amount) - Double.valueOf(selectedWelfare.price);
            }
        } else {
            topWelfareLayout.setVisibility(View.VISIBLE);
            // An empty coupon_name means no coupon was used on the order.
            if (StringUtil.isEmpty(order.coupon_name)) {
                topWelfareNameTV.setText("");
                topWelfarePriceTV.setText("未选择");
            } else {
                topWelfareNameTV.setText(order.coupon_name);
                topWelfarePriceTV.setText("- ¥ " + StringUtil.formatTwoDecimals(order.coupon_amount));
            }
            botWelfareLayout.setVisibility(View.GONE);
        }
    }

    private void refreshShopList() {
        ListView shopLV = (ListView) findViewById(R.id.order_detail_lv_shop);
        // A new adapter is built on every refresh from the order's product list.
        CartProductAdapter cartProductAdapter = new CartProductAdapter(this, order.service_order.order_products, false, -1);
        shopLV.setAdapter(cartProductAdapter);
    }

    private void refreshLogistics() {
        View logisticsLayout = findViewById(R.id.order_detail_rl_logistics);
        // Logistics is hidden for unpaid, cancelled and failed orders and is clickable in every
        // other state.
        if ("wait_pay".equals(order.state)
                || "canceled".equals(order.state)
                || "failed".equals(order.state)) {
            logisticsLayout.setVisibility(View.GONE);
        } else {
            logisticsLayout.setVisibility(View.VISIBLE);
            logisticsLayout.setOnClickListener(this);
        }
    }

    private void refreshAddress() {
        TextView nameTV = (TextView) findViewById(R.id.order_detail_tv_address_name);
        TextView placeTV = (TextView) findViewById(R.id.order_detail_tv_address_place);
        // The contact name and mobile are separated by four spaces; an empty mobile leaves only
        // the name followed by those spaces.
        nameTV.setText(order.service_order.contacts + "    " + (StringUtil.isEmpty(order.service_order.mobile) ? "" : order.service_order.mobile));
        placeTV.setText(order.service_order.region + "\n" + order.service_order.address);
    }

    private void refreshStatus() {
        View topLayout = findViewById(R.id.order_detail_rl_top);
        TextView statusTV = (TextView) findViewById(R.id.order_detail_tv_status);
        TextView tipTV = (TextView) findViewById(R.id.order_detail_tv_tip);
        TextBorderView expenseButton = (TextBorderView) findViewById(R.id.order_detail_tbv_expense);

        // Header colour and tip depend on state: red with the 15-minute payment reminder when
        // unpaid, grey for cancelled or failed, blue with the in-transit tip for paid, waiting for
        // delivery or delivered, and plain blue for any other state.
        if ("wait_pay".equals(order.state)) {
            topLayout.setBackgroundColor(getResources().getColor(R.color.background_red));
            tipTV.setText("请在15分钟内完成支付\n超时将自动取消订单");
        } else if ("canceled".equals(order.state)
                || "failed".equals(order.state)) {
            topLayout.setBackgroundColor(getResources().getColor(R.color.background_gray));
            tipTV.setText("");
        } else if ("paid".equals(order.state)
                || "wait_deliver".equals(order.state)
                || "delivered".equals(order.state)) {
            topLayout.setBackgroundColor(getResources().getColor(R.color.background_blue));
            tipTV.setText("您的商品正在途中\n请耐心等候送达");
        } else {
            topLayout.setBackgroundColor(getResources().getColor(R.color.background_blue));
            tipTV.setText("");
        }

        statusTV.setText(order.state_name);

        // A reimbursable order still marked "未报销" offers to apply. A non-reimbursable order with
        // some other non-empty reimburse_state shows that state as the label. Any other
        // combination hides the button, and both visible cases open the same reimbursement screen.
        if (order.can_reimburse
                && StringUtil.isNotEmpty(order.reimburse_state)
                && "未报销".equals(order.reimburse_state)) {
            expenseButton.setOnClickListener(this);
            expenseButton.setVisibility(View.VISIBLE);
            expenseButton.setText("申请报销");
        } else if (!order.can_reimburse
                && StringUtil.isNotEmpty(order.reimburse_state)
                && !"未报销".equals(order.reimburse_state)) {
            expenseButton.setOnClickListener(this);
            expenseButton.setVisibility(View.VISIBLE);
            expenseButton.setText(order.reimburse_state);
        } else {
            expenseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called by the pay type dialog. The two named third-party pay types go straight to the pay
     * screen with modes 1 and 2. Any other type takes the enterprise path, which may first require
     * a remark, skips the rule check when an approval flow id exists, and otherwise checks the
     * company purchase rule.
     */
    @Override
    public void onPayTypeSelected(String type, String payCode) {
        this.payCode = payCode;
        if ("支付宝支付".equals(type)) {
            startPay(1);
        } else if ("微信支付".equals(type)) {
            startPay(2);
        } else {
            // When remarks are required and the memo is empty, the remark screen opens with
            // request code 600 and payment stops here; the user must choose a pay type again after
            // saving the remark.
            if (PreferenceStore.getBooleanPreference(this, "EnterPrise_UserInfo", "WriteNote", false) && StringUtil.isEmpty(order.memo)) { // true为必填 false为非必填
                ToastUtil.show(this, "请先填写备注信息");
                Intent intent = new Intent(this, RemarkActivity.class);
                intent.putExtra("order_no", order.no);
                intent.putExtra("title", "采购备注");
                intent.putExtra("type", 7);
                startActivityForResult(intent, 600);
                return;
            }
            // An order already tied to an approval flow is paid directly, without the company rule
            // check.
            if (StringUtil.isNotEmpty(order.approve_flow_order_id)) {
                // 开始显示支付密码界面
                startPay(0);
                return;
            }

            checkCompanyRule();
        }
    }

    private void checkCompanyRule() {// 查询企业采购标准
        // The current amount is turned into text by string concatenation, so a double of 100 is
        // sent as "100.0".
        GetRequest<ResultResponse<JDCompanyRule>> request = OkGo.<ResultResponse<JDCompanyRule>>get(ApiUrls.getJdRulesUrl(amount + ""));
        request.tag(useCompanyRuleTag)
                .execute(new JsonCallback<ResultResponse<JDCompanyRule>>(this, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse<JDCompanyRule>> response) {
                        JDCompanyRule jdCompanyRule = response.body().data;
                        // Payment proceeds only when the server returns a rule object whose result
                        // is true; a null rule counts as a failed check.
                        if (jdCompanyRule != null && jdCompanyRule.result) {
                            startPay(0);
                        } else {
                            ToastUtil.show(JDOrderDetailActivity.this, "当前采购不符合企业采购规则");
                        }
                    }

                    @Override
                    public void onError(Response<ResultResponse<JDCompanyRule>> response) {
                        ToastUtil.show(JDOrderDetailActivity.this, response.getException().getMessage());
                    }
                });
    }

    /**
     * Every payment mode goes through ConfirmPassActivity with pay_type 7 and the mode in
     * pay_mode; the coupon id is added when a coupon is selected.
     */
    public void startPay(int payType) {// type 0:企业内支付,1:支付宝支付,2:微信支付
        Intent intent = new Intent(this, ConfirmPassActivity.class);
        intent.putExtra("pay_order", order.no);
        intent.putExtra("pay_type", 7);
        intent.putExtra("pay_mode", payType);
        if (selectedWelfare != null) {
            intent.putExtra("coupon_id", selectedWelfare.id);
        }

        // A non-empty code from the dialog is forwarded together with avoid_close set to true.
        if (StringUtil.isNotEmpty(payCode)) {
            intent.putExtra("avoid_close", true);
            intent.putExtra("pay_code", payCode);
        }

        // Request code 200 shares the branch in onActivityResult that finishes this screen.
        startActivityForResult(intent, 200);
    }

    /**
     * index must be a valid position in the order's product list; that entry's product id is
     * passed under "product_id".
     */
    public void openProductDetail(int index) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("product_id", order.service_order.order_products.get(index).product.id);
        startActivity(intent);
    }
}
