/*
 * Fetches the purchase order history with a GET request and shows it in a pull-to-refresh list,
 * with an empty-state label when the list is empty. Every resume and every pull goes through
 * onRefresh, and the canRefresh flag lets only one load run at a time. The success and error
 * callbacks both reopen that flag and stop the spinner, and onFinish closes the loading dialog.
 * Tapping a row opens the order detail screen with that row's order id.
 */
package com.elrevex.enterprisehouse100.purchase.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.elrevex.enterprisehouse100.purchase.adapter.PurchaseOrderAdapter;
import com.elrevex.enterprisehouse100.purchase.bean.PurchaseHistoryOrderListBean;

import java.util.List;

/**
 * 历史采购订单
 */
public class PurchaseHistoryOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Built from the runtime class name, so here it is
     * "PurchaseHistoryOrderListActivity_get_data"; each load request carries it as its tag.
     */
    public final String requestTag = this.getClass().getSimpleName() + "_get_data";
    //头部
    private TextView titleView, emptyView;
    private ImageView backButton;
    //列表
    private ListView orderListView;
    private PurchaseOrderAdapter adapter;
    /**
     * Replaced whole on each successful load and handed to a new adapter, so a clicked position
     * indexes the same list the adapter shows.
     */
    private List<PurchaseHistoryOrderListBean> orders;
    private SwipeRefreshLayout refreshLayout;//刷新布局
    /**
     * True while no load is in flight: onRefresh clears it before a request, and onSuccess or
     * onError sets it back.
     */
    private boolean canRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history_order_list);
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("采购订单");

        emptyView = (TextView) findViewById(R.id.tv_empty);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.order_list_srl_refresh);
        // The same color is given three times, so the spinner keeps one color through its whole
        // cycle.
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);

        orderListView = (ListView) findViewById(R.id.lv_purchase_order_list);
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PurchaseHistoryOrderListActivity.this, PurchaseOrderInfoWaitActivity.class);
                // The extra key "wait_order_id" must match the key the detail screen reads in its
                // initViews.
                intent.putExtra("wait_order_id", orders.get(position).getOrder_id());
                startActivity(intent);
            }
        });

        backButton.setOnClickListener(this);

        showLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, including the first one after onCreate, so the list
        // is reloaded each time the screen is shown again.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // While a load is pending, a pull or resume is dropped; the pending callback is what stops
        // the spinner afterwards.
        if (canRefresh) {
            canRefresh = false;
            loadOrders();
        }
    }


    private void loadOrders() {
        showLoadingDialog();
        GetRequest<ResultResponse<List<PurchaseHistoryOrderListBean>>> request = HttpRequests.get(ApiUrls.JDS_HISTORY_ORDERS);
        request.tag(requestTag).execute(new JsonCallback<ResultResponse<List<PurchaseHistoryOrderListBean>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<PurchaseHistoryOrderListBean>>> response) {
                // The size check below reads this list directly, so this path expects the response
                // to carry a list, which may be empty.
                orders = response.body().data;
                if (orders.size() > 0) {
                    // INVISIBLE keeps the label's space in the layout, where GONE would remove it.
                    emptyView.setVisibility(View.INVISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                adapter = new PurchaseOrderAdapter(PurchaseHistoryOrderListActivity.this, orders);
                orderListView.setAdapter(adapter);
                canRefresh = true;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<PurchaseHistoryOrderListBean>>> response) {
                // The earlier list stays on screen; only the exception message is shown in a
                // dialog.
                DialogUtil.showMessage(PurchaseHistoryOrderListActivity.this, response.getException().getMessage());
                canRefresh = true;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after either outcome, so the loading dialog shown in loadOrders closes in
                // both cases.
                dismissWaitDialog();
            }
        });
    }

}
