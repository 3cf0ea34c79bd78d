/*
 * Shows a paged list of past train orders with pull-to-refresh and load-more, and opens an order's
 * detail screen with its number and change flag. The page field and the isLoadReady flag are
 * shared by onRefresh, onLoadMore and the response callbacks. Refresh resets to page 0 and
 * requests page 1, load-more requests the next page, and each success appends the results and
 * advances page by one. isLoadReady stays false while a request is in flight, so a refresh or
 * load-more started meanwhile is dropped rather than queued.
 */
package com.elrevex.enterprisehouse100.train.activity;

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
import com.elrevex.enterprisehouse100.train.adapter.TrainOldOrderListAdapter;
import com.elrevex.enterprisehouse100.train.bean.old.TrainOrderInfo;
import com.elrevex.enterprisehouse100.view.MySwipeRefreshLayout;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class TrainOldOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, MySwipeRefreshLayout.OnLoadListener {

    private TitleBar titleBar;
    private MySwipeRefreshLayout refreshLayout;
    private ListView orderListView;
    private TextView emptyView;

    private TrainOldOrderListAdapter adapter;

    /**
     * Tag attached to each list request, built from the runtime simple class name.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_order_list";

    /**
     * Holds all pages loaded so far; it is handed to the adapter, and every change here is
     * followed by notifyDataSetChanged.
     */
    private List<TrainOrderInfo> orders = new ArrayList<>();

    /**
     * Count of pages loaded since the last refresh; 0 means none, so the next load-more asks for
     * page 1.
     */
    private int page = 0;
    /**
     * False from the moment a request starts until its success or error callback runs.
     */
    private boolean isLoadReady = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_old_order_list);

        initViews();
        // onCreate's refresh starts a request and clears isLoadReady, so the onRefresh in the
        // following onResume is normally skipped while that request is pending.
        refreshLayout.prepare();
        onRefresh();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setupTitle("历史订单", this);

        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.order_list_srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        orderListView = (ListView) findViewById(R.id.order_list_lv_train);

        emptyView = (TextView) findViewById(R.id.order_list_tv_empty);

        adapter = new TrainOldOrderListAdapter(this, orders);
        orderListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }

    /**
     * 请求订单
     *
     * @param page 订单页数
     */
    private void requestOrders(final int page) {
        // Cleared before the request is sent, so a second trigger arriving during the call sees
        // false and does nothing.
        isLoadReady = false;
        String url = ApiUrls.ORDER_LIST_ORDERS_PLACEHOLDER + "?page=" + page;
        HttpRequests.get(url)
                .tag(requestTag)
                .execute(new JsonCallback<ResultResponse<List<TrainOrderInfo>>>(this) {

                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<TrainOrderInfo>>> response) {
                        //加载完成后设置page
                        if(TrainOldOrderListActivity.this.page == 0) {
                            TrainOldOrderListActivity.this.orders.clear();
                        }
                        // The page counter advances on every success, even when the page came back
                        // empty.
                        TrainOldOrderListActivity.this.page++;
                        List<TrainOrderInfo> tmpTicketOrderInfo = response.body().data;
                        if (tmpTicketOrderInfo != null && tmpTicketOrderInfo.size() > 0) {
                            orders.addAll(tmpTicketOrderInfo);
                        }
                        isLoadReady = true;
                        // The third flag is true only when the body carries page info that reports
                        // a next page; the fourth reports whether any orders are held.
                        refreshLayout.setLoadState(false, false, response != null && response.body().page != null && response.body().page.hasNextPage(), orders != null && orders.size() > 0);
                        if (orders == null || orders.size() == 0) {
                            emptyView.setText("查询不到订单哦(⊙﹏⊙)");
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<TrainOrderInfo>>> response) {
                        // A 200 status that still fails is treated as no orders; any other status
                        // shows the network-error text. Already loaded rows are kept under the
                        // empty view.
                        if (response.code() == 200) {
                            emptyView.setText("查询不到订单哦(⊙﹏⊙)");
                        } else {
                            emptyView.setText("网络出错了ಥ_ಥ");
                        }
                        emptyView.setVisibility(View.VISIBLE);
                        isLoadReady = true;
                        refreshLayout.setLoadState(false, false, false, false);
                    }

                });
    }

    /**
     * The extra keys must match those TrainOldOrderDetailActivity reads in onCreate; isChange
     * selects its change-order endpoint.
     */
    public void openOrderDetail(TrainOrderInfo order){
        Intent intent = new Intent(TrainOldOrderListActivity.this, TrainOldOrderDetailActivity.class);

        intent.putExtra("order_no", order.order_no);
        intent.putExtra("isChange", order.isChange());

        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 on each return to the screen, so changes made on the detail screen
        // show up.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // When a request is already running the refresh is ignored.
        if (isLoadReady) {
            refreshLayout.setRefreshing(true);
            orders.clear();
            adapter.notifyDataSetChanged();
            page = 0;
            // The list is cleared before the request, so it stays empty until the response or
            // error arrives.
            requestOrders(1);
        }
    }

    @Override
    public void onLoadMore() {
        if (isLoadReady) {
            // page + 1 is the page after the last one loaded; after a refresh that loaded page 1,
            // this asks for page 2.
            requestOrders(page + 1);
        }
    }
}
