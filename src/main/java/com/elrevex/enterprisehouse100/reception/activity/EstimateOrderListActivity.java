/*
 * Paged list of pickup and drop-off orders with a "waiting" tab and an "all" tab, pull-to-refresh
 * and load-more. Refresh and load-more start a request only while idle is true, so user actions
 * run one request at a time. Each request also takes a new requestSeq, so a response arriving
 * after a newer request started is dropped. Pages hold 20 orders, and pageNumber counts the pages
 * received. openOrderDetail and showOrderActions open the detail screen or the cancel dialog for a
 * given order.
 */
package com.elrevex.enterprisehouse100.reception.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.reception.adapter.EstimateOrderListAdapter;
import com.elrevex.enterprisehouse100.reception.bean.Reception;
import com.elrevex.enterprisehouse100.unified.dialog.CancelOrderDialog;
import com.elrevex.enterprisehouse100.view.MySwipeRefreshLayout;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 接送机/站订单列表页
 *
 */

public class EstimateOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MySwipeRefreshLayout.OnLoadListener {
    private TitleBar dialogHelper;
    private TextView waitTab, allTab;
    private MySwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyText;
    private EstimateOrderListAdapter adapter;
    /**
     * The one list instance the adapter was built with; it is cleared and appended in place, never
     * replaced.
     */
    private List<Reception> orders = new ArrayList<>();

    /**
     * Pages received so far. 0 means the next successful response replaces the list instead of
     * extending it.
     */
    private int pageNumber = 0;
    /**
     * True when no list request started by refresh or load-more is pending.
     */
    private boolean idle = true;
    /**
     * Raised by each new request; a response whose number is no longer the latest is ignored.
     */
    private int requestSeq = 0;
    /**
     * Selects which orders the URL asks for; true matches the waiting tab being highlighted on
     * start.
     */
    private boolean waitingOnly=true;
    private CancelOrderDialog orderActionHelper;

    /**
     * Tag attached to every list request, e.g. "EstimateOrderListActivity_get_order_list".
     */
    public final String getOrderListTag = getClass().getSimpleName() + "_get_order_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate_order_list);
        initViews();
        refreshLayout.setup();
        // onResume also calls onRefresh right after this. Because idle is already false, that
        // second call does nothing while the first load is pending.
        onRefresh();
    }

    private void initViews() {
        dialogHelper = new TitleBar(this);
        dialogHelper.initTitle("接送机订单", this);

        waitTab = (TextView) findViewById(R.id.order_list_tv_wait);
        allTab = (TextView) findViewById(R.id.order_list_tv_all);
        waitTab.setOnClickListener(this);
        allTab.setOnClickListener(this);

        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.order_list_srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        listView = (ListView) findViewById(R.id.order_list_lv_train);
        emptyText = (TextView) findViewById(R.id.order_list_tv_empty);

        adapter = new EstimateOrderListAdapter(this, orders);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.order_list_tv_wait:
                // Tapping the tab that is already selected does nothing.
                if(!waitingOnly){
                    selectTab(true);
                }
                break;
            case R.id.order_list_tv_all:
                if(waitingOnly){
                    selectTab(false);
                }
                break;
        }
    }

    /**
     * Restyles the two tabs, records the filter and reloads from page 1.
     */
    private void selectTab(boolean isWaiting) {
        waitingOnly=isWaiting;
        if (isWaiting){
            waitTab.setTextColor(getResources().getColor(R.color.text_main_blue));
            allTab.setTextColor(getResources().getColor(R.color.text_main_black));
            waitTab.setBackgroundResource(R.drawable.shape_bottom_blue_line_3);
            allTab.setBackgroundResource(R.drawable.shape_bg_white_bottom_gray_line_x4);
        }else {
            waitTab.setTextColor(getResources().getColor(R.color.text_main_black));
            allTab.setTextColor(getResources().getColor(R.color.text_main_blue));
            waitTab.setBackgroundResource(R.drawable.shape_bg_white_bottom_gray_line_x4);
            allTab.setBackgroundResource(R.drawable.shape_bottom_blue_line_3);
        }
        // Forcing idle lets the reload start even while a load is pending. The older response then
        // fails the requestSeq check and is ignored.
        idle = true;
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 on every return to the screen, for example after the detail screen
        // or a cancel.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Resets the list and the page count, shows the spinner and asks for page 1. It is ignored
        // while a request is pending unless a tab switch forced idle.
        if (idle) {
            idle = false;
            refreshLayout.setRefreshing(true);
            pageNumber = 0;
            orders.clear();
            adapter.setData(orders);
            loadOrders(1);
        }
    }

    @Override
    public void onLoadMore() {
        if (idle) {
            idle = false;
            // Asks for the page after the last one received, e.g. page 3 after two pages.
            loadOrders(pageNumber + 1);
        }
    }


    private void loadOrders(int pageIdx) {
        // Each call takes a fresh number; the callbacks compare it with requestSeq to tell stale
        // responses apart.
        final int seq = ++requestSeq;
        // The page size here, 20, must match the full-page check in onSuccess.
        GetRequest<ResultResponse<List<Reception>>> request = (GetRequest<ResultResponse<List<Reception>>>) HttpRequests.get(ApiUrls.getCarOrdersUrl(waitingOnly,pageIdx,20)).tag(getOrderListTag);
        request.execute(new JsonCallback<ResultResponse<List<Reception>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<Reception>>> response) {
                if (seq != requestSeq) {
                    return;
                }
                List<Reception> receptionList = response.body().data;
                // Clears again on the first page so nothing added between the reset and the
                // response is kept.
                if (pageNumber == 0) orders.clear();
                pageNumber++;
                if (receptionList != null && receptionList.size() > 0) {
                    orders.addAll(receptionList);
                    adapter.setData(orders);
                }
                idle = true;
                // Passes whether the page came back full (20 or more, hinting that more may
                // follow) and whether the list holds any orders.
                refreshLayout.finishLoad(false, false, (receptionList != null && receptionList.size() >= 20), (orders != null && orders.size() > 0));
                if (orders==null||orders.size()==0){
                    emptyText.setText("查询不到订单哦(⊙﹏⊙)");
                    emptyText.setVisibility(View.VISIBLE);
                }else {
                    emptyText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<Reception>>> response) {
                if (seq != requestSeq) {
                    return;
                }
                // A failure with HTTP code 200 is shown as "no orders"; any other code shows the
                // network error text.
                if (response.code()==200){
                    emptyText.setText("查询不到订单哦(⊙﹏⊙)");
                }else {
                    emptyText.setText("网络出错了ಥ_ಥ");
                }
                emptyText.setVisibility(View.VISIBLE);
                idle = true;
                refreshLayout.finishLoad(false, false, false, false);
            }
        });
    }


    public void openOrderDetail(Reception order) {
        Intent intent = new Intent(EstimateOrderListActivity.this, EstimateOrderDetailActivity.class);
        intent.putExtra("order_no", order.no);
        startActivity(intent);
    }

    public void showOrderActions(Reception order) {
        if (orderActionHelper == null) {
            // The dialog is built once and reused with each new order number. Its callback
            // refreshes the list after it is triggered.
            orderActionHelper = new CancelOrderDialog(EstimateOrderListActivity.this, order.no, () -> onRefresh());
        } else {
            orderActionHelper.setOrderNo(order.no);
        }
        orderActionHelper.show();
    }
}
