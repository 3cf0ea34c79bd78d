/*
 * Shows one purchase order: its address, state, products, prices, order number, time, remark and
 * coupon. onCreate reads the order id from the "wait_order_id" extra, and loadOrderDetail fetches
 * the detail. bindOrderDetail then fills the views, and the state text decides which panels are
 * visible. Three named states each have their own branch, and any other state falls to a last
 * branch. Clicks close the screen, open a phone dialog, or open the logistics screen with the
 * order id returned by the server.
 */
package com.elrevex.enterprisehouse100.purchase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.purchase.adapter.PurchaseProductAdapter;
import com.elrevex.enterprisehouse100.purchase.bean.PurchaseHistoryOrderDetailBean;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.MyListView;

public class PurchaseOrderInfoWaitActivity extends BaseActivity {
    /**
     * Evaluates to "PurchaseOrderInfoWaitActivity_get_data" and tags the detail request.
     */
    public final String requestTag = this.getClass().getSimpleName() + "_get_data";

    //头部
    private TextView titleView, stateView, commitView;
    private LinearLayout titleLayout, otherLayout, waitPayLayout;
    private ImageView backButton, arrowIcon;
    private RelativeLayout bottomLayout, welfareLayout;

    //地址:
    private TextView addressView, contactPhoneView, contactNameView;

    //商品:
    private TextView productTotalView, expressPriceView, totalPriceView;
    private TextView payTotalView, payExpressView, billTotalView;
    private TextView billNoView, billTimeView;
    private TextView customerServiceView, logisticStateView, remarkView, welfareView;
    private RelativeLayout checkExpressLayout;
    private MyListView productListView;

    //优惠金额:
    private TextView promotePriceView;

    //参数:
    private String orderIdArg;
    /**
     * Read from the "cart_" extra with a default of -1; only the value 1 changes the layout, by
     * hiding the title area.
     */
    private int cartFlag;

    private PurchaseHistoryOrderDetailBean orderDetail;
    private PurchaseProductAdapter productAdapter;
    /**
     * Both are filled only by bindOrderDetail. Until a detail arrives they stay null, so a tap on
     * the logistics entry before then passes a null order id.
     */
    private String orderState, currentOrderId;
    /**
     * Parsed from the server's total_price string. Two branches print it raw after "¥ ", and the
     * wait-pay branch also prints it with two decimals.
     */
    private double totalPrice;//总金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_order_info_wait);
        initViews();
        // Must follow initViews, which reads orderIdArg from the intent; otherwise the request
        // would carry a null order_id.
        loadOrderDetail();
    }

    private void initViews() {
        orderIdArg = getIntent().getStringExtra("wait_order_id");
        cartFlag = getIntent().getIntExtra("cart_", -1);

        //头部
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        stateView = (TextView) findViewById(R.id.tv_order_state);
        titleLayout = (LinearLayout) findViewById(R.id.wait_title_);
        otherLayout = (LinearLayout) findViewById(R.id.ll_other_);
        waitPayLayout = (LinearLayout) findViewById(R.id.ll_wait_pay);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom_wait);

        //地址:
        addressView = (TextView) findViewById(R.id.tv_address_detail);
        contactPhoneView = (TextView) findViewById(R.id.tv_contact_phone);
        contactNameView = (TextView) findViewById(R.id.tv_contact_name);

        //商品:
        productTotalView = (TextView) findViewById(R.id.tv_product_total_price);
        expressPriceView = (TextView) findViewById(R.id.tv_express_price);
        totalPriceView = (TextView) findViewById(R.id.tv_total_price);
        checkExpressLayout = (RelativeLayout) findViewById(R.id.rl_check_express);
        payTotalView = (TextView) findViewById(R.id.tv_pay_bill_total_price);
        payExpressView = (TextView) findViewById(R.id.tv_pay_bill_express_price);
        billTotalView = (TextView) findViewById(R.id.tv_bill_total_price);
        customerServiceView = (TextView) findViewById(R.id.tv_customer_service_);
        logisticStateView = (TextView) findViewById(R.id.tv_logistic_state_);
        billNoView = (TextView) findViewById(R.id.tv_bill_no);
        billTimeView = (TextView) findViewById(R.id.tv_bill_time);
        productListView = (MyListView) findViewById(R.id.lv_wait_pay_list);
        welfareLayout = (RelativeLayout) findViewById(R.id.rl_welfare);
        welfareView = (TextView) findViewById(R.id.tv_welfare_);
        promotePriceView = (TextView) findViewById(R.id.et_pay_bill_promote_price);
        arrowIcon = (ImageView) findViewById(R.id.iv_icon_right);

        backButton.setVisibility(View.VISIBLE);
        titleView.setText("订单信息");
        commitView = (TextView) findViewById(R.id.tv_commit);
        remarkView = (TextView) findViewById(R.id.tv_remark_content);

        backButton.setOnClickListener(this);
        commitView.setOnClickListener(this);
        customerServiceView.setOnClickListener(this);
        logisticStateView.setOnClickListener(this);
        welfareLayout.setOnClickListener(this);

        // Only an exact 1 hides the header; the missing-extra default of -1 and any other value
        // show it.
        if (cartFlag == 1) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_customer_service_:
                // The number and label are fixed, so this dialog does not depend on the loaded
                // order.
                DialogUtil.showPhoneDialog(context, "400-000-0000", "400-000-0000", "京东售后");
                break;
            case R.id.tv_logistic_state_:
                intent = new Intent(this, PurchaseLogisticsActivity.class);
                // Uses the id from the loaded detail rather than orderIdArg, under the "orderid"
                // key that the logistics screen reads.
                intent.putExtra("orderid", currentOrderId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void loadOrderDetail() {

        GetRequest<ResultResponse<PurchaseHistoryOrderDetailBean>> request = HttpRequests.get(ApiUrls
                .JDS_ORDER_DETAIL);
        request.tag(requestTag).params("order_id", orderIdArg).execute(new JsonCallback<ResultResponse<PurchaseHistoryOrderDetailBean>>(this,
                "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<PurchaseHistoryOrderDetailBean>> response) {
                // The data may be null; bindOrderDetail checks for that before touching any view.
                orderDetail = response.body().data;
                bindOrderDetail();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<PurchaseHistoryOrderDetailBean>> response) {
                DialogUtil.showMessage(PurchaseOrderInfoWaitActivity.this, response.getException().getMessage());
            }
        });
    }

    private void bindOrderDetail() {
        // When the detail is null, every view keeps its inflated content.
        if (orderDetail != null) {
            if (orderDetail.getAddress() != null) {
                // Region and address are joined with no separator: region "AB" and address "12"
                // display as "AB12".
                addressView.setText(orderDetail.getAddress().getRegion() + orderDetail.getAddress().getAddress());
                contactPhoneView.setText(orderDetail.getAddress().getCell());
                contactNameView.setText(orderDetail.getAddress().getName());
            }

            //订单状态:
            orderState = orderDetail.getState();
            // The same raw string is shown to the user and matched by the branches below, so any
            // server text other than the three literals goes to the last branch.
            stateView.setText(orderState);

            //订单商品列表:
            productAdapter = new PurchaseProductAdapter(PurchaseOrderInfoWaitActivity.this, orderDetail.getProducts());
            productListView.setAdapter(productAdapter);

            //订单Id
            currentOrderId = orderDetail.getOrder_id();

            //总金额:
            totalPrice = Double.valueOf(orderDetail.getTotal_price());

            //备注:
            if (StringUtil.isNotEmpty(orderDetail.note)) {
                remarkView.setText(orderDetail.note);
            }


            //等待支付:
            if ("等待支付".equals(orderState)) {
                // This is the only branch that makes the coupon row visible on purpose; the other
                // branches either leave it as inflated or hide it.
                welfareLayout.setVisibility(View.VISIBLE);
                waitPayLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                otherLayout.setVisibility(View.VISIBLE);
                checkExpressLayout.setVisibility(View.GONE);

                //总金额:
                payTotalView.setText("¥ " + orderDetail.getOrder_price());
                payExpressView.setText("¥ " + orderDetail.getFreight_price());
                // The double is concatenated as is, so 158.5 shows as "¥ 158.5", while the total
                // line below is formatted to two decimals.
                billTotalView.setText("¥ " + totalPrice);
                billNoView.setText(orderDetail.getOrder_no());
                if (StringUtil.isNotEmpty(orderDetail.getOrder_time())) {
                    // order_time holds seconds, and the multiply happens in long arithmetic to
                    // give milliseconds: "1500000000" becomes 1500000000000.
                    billTimeView.setText(DateTimeUtil.formatMillis(Long.valueOf(orderDetail.getOrder_time()) * 1000, "yyyy-MM-dd HH:mm"));
                } else {
                    billTimeView.setText("");
                }
                // Formats the parsed double to two decimals and adds a fixed note after three
                // spaces.
                totalPriceView.setText(StringUtil.formatTwoDecimals(totalPrice) + "   (满150包邮)");
            } else if ("订单生成".equals(orderState)) {
                waitPayLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                otherLayout.setVisibility(View.VISIBLE);
                checkExpressLayout.setVisibility(View.GONE);

                //总金额:
                payTotalView.setText("¥ " + orderDetail.getOrder_price());
                payExpressView.setText("¥ " + orderDetail.getFreight_price());
                billTotalView.setText("¥ " + totalPrice);
                billNoView.setText(orderDetail.getOrder_no());
                if (StringUtil.isNotEmpty(orderDetail.getOrder_time())) {
                    billTimeView.setText(DateTimeUtil.formatMillis(Long.valueOf(orderDetail.getOrder_time()) * 1000, "yyyy-MM-dd HH:mm"));
                } else {
                    billTimeView.setText("");
                }
                // Unlike the wait-pay branch, this formats the original total_price string rather
                // than the parsed double.
                totalPriceView.setText(StringUtil.formatTwoDecimalString(orderDetail.getTotal_price()) + "   (满150包邮)");
            } else if ("订单取消".equals(orderState)) {//订单取消

                //优惠券:
                if (StringUtil.isNotEmpty(orderDetail.getCoupon_name())) {
                    welfareView.setText(orderDetail.getCoupon_name());
                    welfareLayout.setClickable(false);
                } else {
                    welfareLayout.setVisibility(View.GONE);
                }

                waitPayLayout.setVisibility(View.GONE);
                // The bottom bar is hidden for cancelled orders and in the last branch, and shown
                // in the first two.
                bottomLayout.setVisibility(View.GONE);
                otherLayout.setVisibility(View.VISIBLE);
                checkExpressLayout.setVisibility(View.GONE);

                //总金额:
                payTotalView.setText("¥ " + orderDetail.getOrder_price());
                payExpressView.setText("¥ " + orderDetail.getFreight_price());
                billTotalView.setText("¥ " + totalPrice);
                billNoView.setText(orderDetail.getOrder_no());

                if (StringUtil.isNotEmpty(orderDetail.getOrder_time())) {
                    billTimeView.setText(DateTimeUtil.formatMillis(Long.valueOf(orderDetail.getOrder_time()) * 1000, "yyyy-MM-dd HH:mm"));
                } else {
                    billTimeView.setText("");
                }

            } else {

                //优惠券:
                if (StringUtil.isNotEmpty(orderDetail.getCoupon_name())) {
                    welfareView.setText(orderDetail.getCoupon_name());
                    welfareLayout.setClickable(false);
                } else {
                    welfareLayout.setVisibility(View.GONE);
                }

                waitPayLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                otherLayout.setVisibility(View.VISIBLE);
                // Only this branch hides the arrow icon. It also leaves checkExpressLayout as
                // inflated, where the other three branches hide it.
                arrowIcon.setVisibility(View.INVISIBLE);

                //总金额:
                payTotalView.setText("¥ " + orderDetail.getOrder_price());
                payExpressView.setText("¥ " + orderDetail.getFreight_price());
                billTotalView.setText("¥ " + totalPrice);
                billNoView.setText(orderDetail.getOrder_no());
                if (StringUtil.isNotEmpty(orderDetail.getOrder_time())) {
                    billTimeView.setText(DateTimeUtil.formatMillis(Long.valueOf(orderDetail.getOrder_time()) * 1000, "yyyy-MM-dd HH:mm"));
                } else {
                    billTimeView.setText("");
                }
            }

            // Runs after every branch. In the wait-pay and order-generated states, this is the
            // only place the coupon name is written.
            if (StringUtil.isNotEmpty(orderDetail.getCoupon_name())) {
                welfareView.setText(orderDetail.getCoupon_name());
            }
        }
    }

}
