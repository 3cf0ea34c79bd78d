/*
 * Lists express orders in two tabs, ongoing (status "2") and all (status "1"), with
 * pull-to-refresh and paged load-more. The page field holds the next page number to request: a
 * page-1 load replaces the list and sets it to 2, and each later load appends and increments it.
 * Tab switches, refresh, the empty view and a completed cancel all reload page 1 of the current
 * status. openOrderInfo and showCancelDialog each act on a single order from the list.
 */
package com.elrevex.enterprisehouse100.express.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.app.StatusFlags;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.express.adapter.ExpressOrderListAdapter;
import com.elrevex.enterprisehouse100.express.bean.ExpressOrderListBean;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.dialog.CancelOrderDialog;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ExpressOrderListActivity extends BaseActivity implements OnLoadMoreListener, OnRefreshListener {
    public final String requestTag = this.getClass().getSimpleName() + "_get_order_list";
    private TitleBar titleBar;
    private TabLayout tabLayout;
    private ExpressOrderListAdapter orderAdapter;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;

    private CancelOrderDialog cancelDialog;
    /**
     * Next page to fetch on load-more; set to 2 after every successful page-1 load.
     */
    private int page = 1;
    /**
     * "2" selects ongoing orders, which matches the first tab.
     */
    private String orderStatus = "2";
    /**
     * Backing list handed to the adapter; each load clears it or appends to it in place.
     */
    private List<ExpressOrderListBean.DataBean> orders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_order_list);
        initViews();
        loadOrders(orderStatus, 1);
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setup("快递订单", R.mipmap.icon_back, this);
        titleBar.leftView.setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tab_express_order_list);
        // Tags 0 and 1 are set here, but the listener below switches on tab position.
        tabLayout.addTab(tabLayout.newTab().setText("进行中").setTag(0));
        tabLayout.addTab(tabLayout.newTab().setText("所有订单").setTag(1));
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.text_main_black), ContextCompat.getColor(this,R.color.text_main_blue));
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.text_main_blue));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Switching tabs resets paging and reloads the first page for the new status;
                // reselecting the current tab does nothing.
                switch (tab.getPosition()) {
                    case 0:
                        page = 1;
                        orderStatus = "2";
                        loadOrders(orderStatus, 1);
                        break;
                    case 1:
                        page = 1;
                        orderStatus = "1";
                        loadOrders(orderStatus, 1);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.express_smart_refresh);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycle_express_orderlist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderAdapter = new ExpressOrderListAdapter(this, R.layout.item_express_order_list, orders);
        recyclerView.setAdapter(orderAdapter);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
        // Inflated against the recycler's parent only for its layout params, without attaching it.
        // It is shown through setEmptyView when a load leaves the list empty.
        emptyView = getLayoutInflater().inflate(R.layout.empty_view_order, (ViewGroup) recyclerView.getParent(), false);
        // Tapping the empty view retries page 1 of the current status.
        emptyView.setOnClickListener(v -> {
            loadOrders(orderStatus, 1);
        });
    }

    /**
     * Only the title bar's back icon is handled here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadOrders(orderStatus, 1);
    }

    @Override
    public void onLoadMore(RefreshLayout refreshlayout) {
        // Requests the page stored by the last successful load: 2 after the first page, then 3,
        // and so on.
        loadOrders(orderStatus, page);
    }

    /**
     * 请求订单列表
     *
     * @param status 订单状态，2:进行中 1：所有订单
     * @param page   页码，从1开始
     */
    private void loadOrders(String status, int page) {
        // The page parameter shadows the field. Inside the callback, page is the number that was
        // requested, while ExpressOrderListActivity.this.page is the next one to request. A page-1
        // response replaces the list and clears the no-more-data state with resetNoMoreData; any
        // other page appends and ends the load-more animation.
        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.getExpressOrdersUrl(status, page))
                .tag(requestTag);
        request.execute(new JsonCallback<ExpressOrderListBean>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ExpressOrderListBean> response) {
                if (response.body().getCode().equals(StatusFlags.successCode)) {
                    List<ExpressOrderListBean.DataBean> newOrderList = response.body().getData();
                    if (page == 1) {
                        // The next load-more asks for page 2, whatever value the field held
                        // before.
                        ExpressOrderListActivity.this.page = 2;
                        orders.clear();
                        orders.addAll(newOrderList);
                        orderAdapter.notifyDataSetChanged();
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                    } else {
                        // Each appended page moves the cursor forward; after page 2 loads it
                        // becomes 3.
                        ExpressOrderListActivity.this.page++;
                        orders.addAll(newOrderList);
                        orderAdapter.notifyDataSetChanged();
                        refreshLayout.finishLoadMore();
                    }
                    // An empty result shows the empty view. After appends this happens only if the
                    // list is still empty overall.
                    if (orders.size() == 0) {
                        orderAdapter.setEmptyView(emptyView);
                        orderAdapter.notifyDataSetChanged();
                    }
                } else {
                    String message = response.body().getMessage();
                    ToastUtil.showToast(ExpressOrderListActivity.this.context, message);
                    // Both animations are stopped because the request may have come from either a
                    // refresh or a load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            /**
             * 网络请求加载出错回调
             */
            @Override
            public void onError(HttpResponse<ExpressOrderListBean> response) {
                // The refresh and load-more animations are stopped on error.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Transport errors go to a dialog. The page field stays unchanged, so the next
                // load-more asks for the same page again.
                DialogUtil.showMessageDialog(ExpressOrderListActivity.this, response.exception().getMessage(), "我知道了");
            }
        });
    }

    /**
     * 打开订单详情Activity
     *
     * @param order 订单数据
     */
    public void openOrderInfo(ExpressOrderListBean.DataBean order) {
        Intent intent = new Intent(this, ExpressOrderInfoActivity.class);
        // The number goes in the "orderNo" extra that ExpressOrderInfoActivity reads to build its
        // request URL.
        intent.putExtra("orderNo", order.getNo());
        startActivity(intent);
    }

    /**
     * 取消订单弹窗
     *
     * @param order 订单数据
     */
    public void showCancelDialog(ExpressOrderListBean.DataBean order) {
        // The dialog is created once and then reused. Its callback, fixed at creation, reloads
        // page 1 through onRefresh; later calls only swap in the new order number.
        if (cancelDialog == null) {
            cancelDialog = new CancelOrderDialog(ExpressOrderListActivity.this, order.getNo(), () -> onRefresh(refreshLayout)
            );
        } else
            cancelDialog.setOrderNo(order.getNo());
        cancelDialog.show();
    }
}
