/*
 * Shows the user's grab-ticket orders in a pull-to-refresh list with load-more paging. Every
 * request goes through requestOrders, which fetches one page of 20 and keeps only orders whose
 * service order type is 2. It appends them, or replaces the list first when loadedPages is 0.
 * canRequest blocks a new request while one is pending, and onResume starts a full reload each
 * time the screen shows, which also performs the first load.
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
import com.elrevex.enterprisehouse100.train.adapter.TrainRobListAdapter;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.view.MySwipeRefreshLayout;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢票列表: the user's grab-ticket orders, 20 a page; a row opens the grab order's detail.
 */
public class TrainRobListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {

    public final String requestTag = getClass().getSimpleName() + "_get_rob_list";

    private TitleBar titleBar;
    private MySwipeRefreshLayout refreshLayout;
    private ListView orderListView;
    private TextView emptyText;

    /**
     * The backing list is shared with the adapter by reference; it is changed in place and then
     * notifyDataSetChanged is called.
     */
    private List<TrainOrderList> orders = new ArrayList<>();
    private TrainRobListAdapter adapter;
    /**
     * Pages loaded so far; 0 means the next answer replaces the list.
     */
    private int loadedPages = 0;
    /**
     * False from the moment a request is sent until its success or error callback runs; refresh
     * and load-more are ignored meanwhile, so two pages are never requested at once.
     */
    private boolean canRequest = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_rob_list);

        titleBar = new TitleBar(this);
        titleBar.initTitle("抢票列表", this);
        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.order_list_srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        orderListView = (ListView) findViewById(R.id.order_list_lv_train);
        emptyText = (TextView) findViewById(R.id.order_list_tv_empty);
        adapter = new TrainRobListAdapter(this, orders);
        orderListView.setAdapter(adapter);
    }

    /**
     * Reloads whenever the screen shows again, as grab orders change state while it is away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // A refresh while a page is still loading is dropped, including the one triggered by
        // onResume.
        if (canRequest) {
            refreshLayout.setRefreshing(true);
            // Resetting to 0 makes the next successful answer clear the old rows before adding
            // page 1.
            loadedPages = 0;
            requestOrders(1);
        }
    }

    @Override
    public void onLoadMore() {
        if (canRequest) {
            // The next page is the number of pages loaded plus one.
            requestOrders(loadedPages + 1);
        }
    }

    private void requestOrders(int page) {
        canRequest = false;
        HttpRequests.get(ApiUrls.TRAIN_GRAB_TICKET)
                .tag(requestTag)
                .params("page", page)
                .params("per_page", 20)
                .execute(new JsonCallback<ResultResponse<List<TrainOrderList>>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<TrainOrderList>>> response) {
                        List<TrainOrderList> orderList = response.body().data;
                        // loadedPages counts successful answers, not rows: a refresh sets it to 0,
                        // the answer clears the list and makes it 1, and load-more then asks for
                        // page 2.
                        if (loadedPages == 0) {
                            orders.clear();
                        }
                        loadedPages++;
                        // A null data list adds nothing but still counts as a loaded page.
                        for (int i = 0; orderList != null && i < orderList.size(); i++) {
                            // order type 2: a grab order
                            if (orderList.get(i).service_order != null && orderList.get(i).service_order.order_type == 2) {
                                orders.add(orderList.get(i));
                            }
                        }
                        canRequest = true;
                        // The third flag is true only when the raw page held 20 or more orders,
                        // counted before the type filter, so a full page whose orders were all
                        // filtered out still reports a full page; the fourth flag is whether any
                        // rows are shown.
                        refreshLayout.setLoadState(false, false, orderList != null && orderList.size() >= 20, orders.size() > 0);
                        if (orders.size() == 0) {
                            emptyText.setText("查询不到订单哦(⊙﹏⊙)");
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<TrainOrderList>>> response) {
                        // An HTTP 200 that still ends in error is shown as no orders, and any
                        // other code as a network error. loadedPages is left unchanged, so after a
                        // failed refresh the next success still replaces the list.
                        emptyText.setText(response.code() == 200 ? "查询不到订单哦(⊙﹏⊙)" : "网络出错了ಥ_ಥ");
                        emptyText.setVisibility(View.VISIBLE);
                        canRequest = true;
                        refreshLayout.setLoadState(false, false, false, false);
                    }
                });
    }

    /**
     * Only the order number is passed to the detail screen, as extra "order_no".
     */
    public void openRobDetail(TrainOrderList order) {
        Intent intent = new Intent(this, TrainRobDetailActivity.class);
        intent.putExtra("order_no", order.no);
        startActivity(intent);
    }
}
