/*
 * Shows one express order, fetched by the number passed in the "orderNo" extra, and lets the user
 * reload it, cancel it, order again or open related screens. onCreate looks up the views before
 * the first GET, so the response callback has views to fill. Pull-to-refresh repeats the same GET.
 * bindOrder maps the order state to the banner colour, section visibility and the cancellable
 * flag, which the title bar menu reads when it opens to decide whether cancelling is offered.
 * Cancelling sends a DELETE to the same order URL and closes the screen on success.
 */
package com.elrevex.enterprisehouse100.express.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.app.StatusFlags;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.express.adapter.ExpressOrderInfoNoAdapter;
import com.elrevex.enterprisehouse100.express.bean.ExpressOrderDetailBean;
import com.elrevex.enterprisehouse100.express.wight.ServiceMenuPopup;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ExpressOrderInfoActivity extends BaseActivity {
    /**
     * Tag set on both the detail GET and the cancel DELETE issued from this screen, so the two
     * requests share one tag.
     */
    public final String requestTag = this.getClass().getSimpleName() + "_express_order_info";
    private TitleBar titleBar;
    private SmartRefreshLayout refreshLayout;
    //订单号
    private String orderNo;
    private RelativeLayout statusBanner;
    private RelativeLayout logisticsInfoLayout;
    private LinearLayout inTransitLayout, detailRoleLayout;
    private TextView orderPriceText, paymentMethodText, remarkText, actualPayText, startNameAndCellText, orderMessageText,
            startAddressText, endNameAndCellText, endAddressText, cargoNameText, parcelQuantityText,
            expressTypeText, priceText, estimatedFreightText, payTypeText, orderNumberText,
            orderStateText, createdAtText, payStatusText;
    private Button orderAgainButton;
    private RecyclerView transportNoRecycler;
    /**
     * Holds the waybill numbers shown in transportNoRecycler. bindOrder clears and refills this
     * same list object, which was handed to the adapter, instead of assigning a new list.
     */
    private List<String> transportNos = new ArrayList<>();
    private ExpressOrderInfoNoAdapter transportNoAdapter;
    //是否可以取消订单
    private boolean cancellable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_order_info);
        // Read before loadOrderDetail because the request URL is built from it; the same value is
        // forwarded to LogisticsInfoActivity.
        orderNo = getIntent().getStringExtra("orderNo");
        // initViews must come first: the GET callback calls refreshLayout.finishRefresh, and
        // bindOrder writes into the views that initViews looks up.
        initViews();
        loadOrderDetail();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setup("订单详情", R.mipmap.icon_back, this, R.mipmap.icon_more, this);
        titleBar.leftView.setOnClickListener(this);
        titleBar.rightView.setOnClickListener(this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.express_smart_refresh);
        statusBanner = (RelativeLayout) findViewById(R.id.order_status_rl);
        logisticsInfoLayout = (RelativeLayout) findViewById(R.id.rl_wuliu_xinxi);
        inTransitLayout = (LinearLayout) findViewById(R.id.ll_jingxingzhong);
        detailRoleLayout = (LinearLayout) findViewById(R.id.ll_detail_role);
        orderPriceText = (TextView) findViewById(R.id.tv_dingdan_jiage);
        paymentMethodText = (TextView) findViewById(R.id.tv_zhifufangshi);
        remarkText = (TextView) findViewById(R.id.tv_remark);
        actualPayText = (TextView) findViewById(R.id.tv_shifu);
        startNameAndCellText = (TextView) findViewById(R.id.tv_start_nama_and_cell);
        orderAgainButton = (Button) findViewById(R.id.order_again_btn);
        orderMessageText = (TextView) findViewById(R.id.tv_order_messgae);
        payStatusText = (TextView) findViewById(R.id.tv_order_detail_pay_status);
        startAddressText = (TextView) findViewById(R.id.tv_start_address);
        endNameAndCellText = (TextView) findViewById(R.id.tv_end_nama_and_cell);
        endAddressText = (TextView) findViewById(R.id.tv_end_address);
        cargoNameText = (TextView) findViewById(R.id.tv_order_wupin);
        parcelQuantityText = (TextView) findViewById(R.id.tv_order_jianshu);
        expressTypeText = (TextView) findViewById(R.id.tv_order_kuaijianleixing);
        priceText = (TextView) findViewById(R.id.tv_order_baojia);
        estimatedFreightText = (TextView) findViewById(R.id.tv_order_yuguyunfei);
        payTypeText = (TextView) findViewById(R.id.tv_order_paytype);
        orderNumberText = (TextView) findViewById(R.id.tv_order_dingdanhao);
        orderStateText = (TextView) findViewById(R.id.tv_order_state);
        createdAtText = (TextView) findViewById(R.id.tv_xiadan_riqi);
        transportNoRecycler = (RecyclerView) findViewById(R.id.recycle_yundanhao);
        transportNoRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives transportNos itself, so changing that list and then calling
        // notifyDataSetChanged updates the rows.
        transportNoAdapter = new ExpressOrderInfoNoAdapter(R.layout.item_express_order_no, transportNos);
        transportNoRecycler.setAdapter(transportNoAdapter);

        orderAgainButton.setOnClickListener(this);
        logisticsInfoLayout.setOnClickListener(this);
        detailRoleLayout.setOnClickListener(this);
        // Only pull-to-refresh is enabled, since a single order has nothing to page through; each
        // refresh reruns the full detail GET.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(layout -> {
            loadOrderDetail();
        });
    }

    /**
     * Fills every detail view from one order response and picks the visible controls from the
     * state string. Canceled or failed orders get a grey banner and a visible reorder button.
     * Pending or pending_pay orders get a blue banner and can be cancelled. Delivering or
     * completed orders also show the logistics and in-transit sections. A state outside these six
     * leaves the banner, the visibility settings and cancellable as they were.
     */
    public void bindOrder(ExpressOrderDetailBean.DataBean data) {
        //订单状态
        if ("canceled".equals(data.getState()) || "failed".equals(data.getState())) {
            statusBanner.setBackgroundResource(R.mipmap.img_status_grey);
            orderAgainButton.setVisibility(View.VISIBLE);
            logisticsInfoLayout.setVisibility(View.GONE);
            inTransitLayout.setVisibility(View.GONE);
            // cancellable becomes true only in the pending branch; the title bar menu passes its
            // current value to ServiceMenuPopup each time it opens.
            cancellable = false;
        } else if ("pending".equals(data.getState()) || "pending_pay".equals(data.getState())) {
            statusBanner.setBackgroundResource(R.mipmap.img_status_blue);
            // INVISIBLE hides the reorder button but keeps its space in the layout, unlike GONE.
            orderAgainButton.setVisibility(View.INVISIBLE);
            logisticsInfoLayout.setVisibility(View.GONE);
            inTransitLayout.setVisibility(View.GONE);
            cancellable = true;
        } else if ("delivering".equals(data.getState()) || "completed".equals(data.getState())) {
            statusBanner.setBackgroundResource(R.mipmap.img_status_blue);
            orderAgainButton.setVisibility(View.INVISIBLE);
            // The logistics row is made visible in this branch only; tapping it opens
            // LogisticsInfoActivity with this order number.
            logisticsInfoLayout.setVisibility(View.VISIBLE);
            inTransitLayout.setVisibility(View.VISIBLE);
            cancellable = false;
        }

        //订单详情
        startNameAndCellText.setText(data.getService_order().getSender() + "  " + data.getService_order().getSender_mobile());
        // The state name appears twice: here in the pay status field and again in orderStateText
        // below.
        payStatusText.setText(data.getState_name());
        startAddressText.setText(data.getService_order().getSender_address());
        endNameAndCellText.setText(data.getService_order().getReceiver() + "  " + data.getService_order().getReceiver_mobile());
        endAddressText.setText(data.getService_order().getReceiver_address());
        cargoNameText.setText(data.getService_order().getCargo_name());
        // Appending an empty string turns the quantity into a String. If the getter returns an
        // int, passing it bare would select TextView.setText(int), the resource-id overload.
        parcelQuantityText.setText(data.getService_order().getParcel_quantity() + "");
        expressTypeText.setText(data.getService_order().getExpress_type_name());
        estimatedFreightText.setText("￥" + data.getService_order().getEstimate_price());
        // The declared value arrives as a string. When it is present it drives the insurance fee
        // shown in priceText; when it is empty the field reads 无.
        String callDeclaredValue = data.getService_order().getDeclared_value(); //声明价值
        if (StringUtil.isNotEmpty(callDeclaredValue)) {
            // Premium tiers: a value at or below 0 costs 0, above 0 up to 500 costs 1, above 500
            // up to 1000 costs 2, and above 1000 costs five per thousand, rounded up. For example,
            // 1500 gives 1500*5/1000 = 7.5, shown as 8, while 2000 gives exactly 10.
            Float callPrice = Float.valueOf(callDeclaredValue);
            int callPremium = 0;
            if (callPrice <= 0.00) {
                callPremium = 0;
            }
            if (callPrice > 0.00 && callPrice <= 500) {
                callPremium = 1;
            }
            if (callPrice > 500.00 && callPrice <= 1000) {
                callPremium = 2;
            }
            if (callPrice > 1000.00) {
                // Math.ceil rounds the fractional fee up before the int cast, so 1001 gives 5.005,
                // which becomes 6.
                callPremium = (int) Math.ceil((callPrice * 5) / 1000.0F);
            }
            // Shows the premium followed by the declared value in parentheses; a declared "1500"
            // displays ¥8 and then ¥1500 after 保值.
            priceText.setText("\u00a5" + callPremium + "(保值:\u00a5" + callDeclaredValue + ")");
        } else {
            priceText.setText("无");
        }
        payTypeText.setText(data.getPay_type_name());
        orderNumberText.setText(data.getNo());
        orderStateText.setText(data.getState_name());
        createdAtText.setText(data.getCreated_at());
        // The order amount and the amount actually paid are shown separately, each prefixed with
        // the yuan sign.
        orderPriceText.setText("￥" + data.getOrder_amount());
        paymentMethodText.setText(data.getPay_type_name());
        actualPayText.setText("￥" + data.getAmount());
        // A static helper builds the remark from the memo category, project name and memo
        // together.
        String remark = ExpressOrderDetailBean.DataBean.getRemark(data.getMemo_category(), data.getProject_name(), data.getMemo());
        remarkText.setText(remark);

        //运单号
        String[] wayBillNoList = data.getService_order().getTransport_no().split(",");
        // The comma split turns a value such as "A1,B2" into two rows. The old entries are cleared
        // first, so a refresh replaces the rows instead of appending to them.
        transportNos.clear();
        for (int i = 0; i < wayBillNoList.length; i++) {
            transportNos.add(wayBillNoList[i]);
        }
        // Needed because the list was changed in place; without this call the recycler keeps
        // showing the previous rows.
        transportNoAdapter.notifyDataSetChanged();
    }

    /**
     * Handles clicks from both title bar icons and the three sections registered in initViews; the
     * base class handler runs first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.order_again_btn:
                // Ordering again starts a fresh ExpressActivity and leaves this screen on the back
                // stack.
                startActivity(new Intent(this, ExpressActivity.class));
                break;
            case R.id.rl_wuliu_xinxi:
                Intent intent = new Intent(this, LogisticsInfoActivity.class);
                intent.putExtra("orderNo", orderNo);
                startActivity(intent);
                break;
            case R.id.ll_detail_role:
                // The rules section shows a static image through TipActivity, passed as a drawable
                // resource id in the "image" extra.
                startActivity(new Intent(this, TipActivity.class).putExtra("image", R.mipmap.kuaidiguize));
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                // A new popup is built on every tap, so it picks up the cancellable value set by
                // the latest bindOrder; its cancel action calls cancelOrder.
                ServiceMenuPopup servoceMenuPopup = new ServiceMenuPopup(this, cancellable);
                servoceMenuPopup.setCancelListener(() -> cancelOrder());
                servoceMenuPopup.toggle(titleBar.rightView);
                break;
        }
    }

    /**
     * 获取订单详情
     */
    public void loadOrderDetail() {
        // Fetches the order by number and hands a non-null payload to bindOrder. Both callbacks
        // stop the refresh animation, so the pull-to-refresh spinner stops on success and on error
        // alike.
        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.getExpressOrderUrl(orderNo))
                .tag(requestTag);
        request.execute(new JsonCallback<ExpressOrderDetailBean>(this) {
            @Override
            public void onSuccess(HttpResponse<ExpressOrderDetailBean> response) {
                refreshLayout.finishRefresh();
                // Any other code shows the server's message.
                if (response.body().getCode().equals(StatusFlags.successCode)) {
                    ExpressOrderDetailBean.DataBean data = response.body().getData();
                    if (data != null)
                        bindOrder(data);
                    else
                        Log.d("111", "data == null");
                } else {
                    String message = response.body().getMessage();
                    ToastUtil.showToast(ExpressOrderInfoActivity.this.context, message);
                }
            }

            @Override
            public void onError(HttpResponse<ExpressOrderDetailBean> response) {
                refreshLayout.finishRefresh();
                // Transport errors show the exception message in a dialog with a single
                // acknowledge button, while server error codes are only toasted.
                DialogUtil.showMessageDialog(ExpressOrderInfoActivity.this, response.exception().getMessage(), "我知道了");
            }
        });
    }

    /**
     * 取消订单
     */
    public void cancelOrder() {
        // Sends a DELETE to the same URL the detail GET reads from. Unlike the detail request, the
        // callback also gets the text 取消订单中....
        DeleteRequest request = (DeleteRequest) HttpRequests.delete(ApiUrls.getExpressOrderUrl(orderNo))
                .tag(requestTag);
        request.execute(new JsonCallback<ResultResponse>(this, "取消订单中...") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                // Any successful HTTP response shows the confirmation toast and finishes this
                // activity, returning the user to the screen that opened it.
                ToastUtil.showToast(ExpressOrderInfoActivity.this, "取消订单成功");
                ExpressOrderInfoActivity.this.finish();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                // A failure only toasts the exception message and keeps the screen open with its
                // current data.
                ToastUtil.showToast(ExpressOrderInfoActivity.this, response.exception().getMessage());
            }
        });
    }
}
