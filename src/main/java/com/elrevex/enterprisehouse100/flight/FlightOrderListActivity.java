/*
 * Shows the user's flight orders in one RecyclerView that switches between a domestic list and an
 * international list. Domestic orders are fetched in pages of 20, with the selected tab's status
 * sent as an order_type filter, then appended into inlandOrderList and shown through
 * inlandAdapter. International orders arrive in one request, are split locally into all, ticketed,
 * unpaid and refund/change lists, and the selected tab copies one of them into intlDisplayOrders.
 * listType decides which loader runs on pull-to-refresh, load-more, tab changes and the dialog
 * callback, and the header buttons change it and swap the adapter. Each adapter is built over its
 * display list, which is only cleared and refilled in place before notifyDataSetChanged.
 */
package com.elrevex.enterprisehouse100.flight;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneOrderPayActivity;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneOrderListAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDoubleInfoActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightInfoActivity;
import com.elrevex.enterprisehouse100.flight.international.adapter.FlightListAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.unified.dialog.CancelOrderDialog;
import com.elrevex.enterprisehouse100.util.NetworkUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the back button and the two list-type headers. listType 0 means domestic and
 * 1 means international.
 */
public class FlightOrderListActivity extends BaseActivity implements View.OnClickListener {
    //国内订单的请求页码
    private int inlandPage = 1;
    //国际订单的请求页码
    private int intlPage = 1;

    private ImageView backView;
    private TextView inlandOrderTab;
    private TextView intlOrderTab;
    private ImageView networkErrorView;
    //没有订单界面
    private ImageView noOrderView;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    //当前列表类型 默认为国内列表
    private int listType;

    private TabLayout tabLayout;
    //订单分类：全部，待出行，待支付，退改签
    private String[] tabTitles = new String[]{"全部", "待出行", "待支付", "退改签"};

    private List<PlaneInfoBean> inlandOrderCache = new ArrayList<>();
    private List<PlaneInfoBean> inlandOrderBuffer = new ArrayList<>();
    private List<PlaneInfoBean> inlandOrderBackup = new ArrayList<>();
    private List<PlaneInfoBean> inlandOrderExtra = new ArrayList<>();
    //国内的显示列表数据
    private List<PlaneInfoBean> inlandOrderList = new ArrayList<>();
    //国内订单adapter
    private PlaneOrderListAdapter inlandAdapter;

    //国际的所有订单
    private List<FlightOrderBean> intlAllOrders = new ArrayList<>();
    //国际的待出行订单（待出票、出票中、订单完成、出票完成）
    private List<FlightOrderBean> intlTicketedOrders = new ArrayList<>();
    //国际的待支付订单
    private List<FlightOrderBean> intlUnpaidOrders = new ArrayList<>();
    //国际的退改签订单
    private List<FlightOrderBean> intlRefundOrders = new ArrayList<>();
    //国际的显示列表数据
    private List<FlightOrderBean> intlDisplayOrders = new ArrayList<>();
    //国际订单列表的adapter
    private FlightListAdapter intlAdapter;
    //筛选条件 没有的话就是空串
    private String orderTypeFilter = "";
    /**
     * Tag set on every domestic list request.
     */
    public final String listTag = getClass().getSimpleName() + "_flight_order_list";
    /**
     * Tag set on every international list request.
     */
    public final String intlRequestTag = getClass().getSimpleName() + "_intl_get_order_list";
    /**
     * Created on the first showLoading call and reused by every later call.
     */
    private CancelOrderDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_order_list);
        // Comes from the orderType extra and defaults to domestic. Any value other than 0 or 1
        // leaves initViews without an adapter, while reloadCurrentList treats that value as
        // international.
        listType = getIntent().getIntExtra("orderType", 0);
        initViews();
    }

    //上方tab监听器
    private void initTabs() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Domestic tabs start a fresh server query from page 1 with the tab's filter.
                // International tabs only refilter lists already fetched, so they send no request
                // and show no loading dialog.
                switch (listType) {
                    case 0:
                        showLoadingDialog();
                        // Tab position maps to order_type as follows: 0 sends an empty filter, 1
                        // sends used, 2 sends wait and 3 sends refund_change.
                        switch (tabLayout.getSelectedTabPosition()) {
                            case 0:
                                orderTypeFilter = "";
                                break;
                            case 1:
                                orderTypeFilter = "used";
                                break;
                            case 2:
                                orderTypeFilter = "wait";
                                break;
                            case 3:
                                orderTypeFilter = "refund_change";
                                break;
                            default:
                                orderTypeFilter = "";
                                break;
                        }
                        // A successful page 1 clears inlandOrderList, sets the next page back to 2
                        // and resets the no-more-data state.
                        loadInlandOrders(1);
                        break;
                    case 1:
                        // Any position after 2 falls through to the refund/change list.
                        intlDisplayOrders.clear();
                        if (tabLayout.getSelectedTabPosition() == 0) {
                            intlDisplayOrders.addAll(intlAllOrders);
                        } else if (tabLayout.getSelectedTabPosition() == 1) {
                            intlDisplayOrders.addAll(intlTicketedOrders);
                        } else if (tabLayout.getSelectedTabPosition() == 2) {
                            intlDisplayOrders.addAll(intlUnpaidOrders);
                        } else {
                            intlDisplayOrders.addAll(intlRefundOrders);
                        }
                        if (intlDisplayOrders.size() < 1) {
                            noOrderView.setVisibility(View.VISIBLE);
                        } else {
                            noOrderView.setVisibility(View.GONE);
                        }
                        intlAdapter.notifyDataSetChanged();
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
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.order_list_srl_refresh);
        recyclerView = findViewById(R.id.list_view);
        backView = findViewById(R.id.back);
        inlandOrderTab = findViewById(R.id.inland_order);
        intlOrderTab = findViewById(R.id.intl_order);
        networkErrorView = findViewById(R.id.error_network);
        noOrderView = findViewById(R.id.error_no_order);
        tabLayout = findViewById(R.id.tab_layout);

        backView.setOnClickListener(this);
        inlandOrderTab.setOnClickListener(this);
        intlOrderTab.setOnClickListener(this);

        //下拉刷新
        refreshLayout.setOnRefreshListener(layout -> reloadCurrentList());
        //上拉加载更多
        refreshLayout.setOnLoadMoreListener(layout -> {
            // Load-more passes the stored next-page counter. The international loader does not
            // send its page argument, so that branch fetches the whole list again.
            if (listType == 0) {
                loadInlandOrders(inlandPage);
            } else {
                loadIntlOrders(intlPage);
            }
        });

        //初始化国内国际的列表
        inlandAdapter = new PlaneOrderListAdapter(R.layout.item_plane_list_order, inlandOrderList);
        // Both adapters are created up front, so the header buttons can swap them without
        // rebuilding either display list.
        intlAdapter = new FlightListAdapter(R.layout.item_plane_list_order, intlDisplayOrders);
        switch (listType) {
            case 0:
                inlandOrderTab.setTextColor(ContextCompat.getColor(this, R.color.blue));
                recyclerView.setAdapter(inlandAdapter);
                break;
            case 1:
                intlOrderTab.setTextColor(ContextCompat.getColor(this, R.color.blue));
                recyclerView.setAdapter(intlAdapter);
                break;
        }

        // The first load runs before the tabs exist, while orderTypeFilter still holds its initial
        // value, which matches the All tab.
        reloadCurrentList();
        //设置列表展示样式 竖向列表
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        //设置tab标题 包括：全部，待出行，待支付，退改签
        for (int i = 0; i < tabTitles.length; i++) {
            // Each tab's tag is its index, but the listener reads getSelectedTabPosition rather
            // than the tag.
            tabLayout.addTab(tabLayout.newTab().setText(tabTitles[i]).setTag(i));
        }
        // Attached after the tabs are added. TabLayout selects the first added tab automatically,
        // and with no listener yet that selection does not start a second load on top of
        // reloadCurrentList.
        initTabs();
    }

    @Override
    public void onClick(View v) {
        // Switching headers reloads the new type from page 1 but keeps the selected tab. For
        // domestic this reuses the current orderTypeFilter; for international the response is
        // filtered by the tab position.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.inland_order:
                listType = 0;
                inlandOrderTab.setTextColor(ContextCompat.getColor(this, R.color.blue));
                intlOrderTab.setTextColor(ContextCompat.getColor(this, R.color.gray));
                loadInlandOrders(1);
                recyclerView.setAdapter(inlandAdapter);
                break;
            case R.id.intl_order:
                listType = 1;
                intlOrderTab.setTextColor(ContextCompat.getColor(this, R.color.blue));
                inlandOrderTab.setTextColor(ContextCompat.getColor(this, R.color.gray));
                loadIntlOrders(1);
                recyclerView.setAdapter(intlAdapter);
                break;
        }
    }

    /**
     * 加载国内机票订单
     *
     * @param page 页码
     */
    private void loadInlandOrders(final int page) {
        // Without a connection the list is hidden and the error image shown, but the request below
        // is still sent. The next load made with a connection switches the views back.
        if (!NetworkUtil.isNetworkConnected(this)) {
            recyclerView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
        }
        // Sends the page, a fixed per_page of 20 and the current orderTypeFilter.
        HttpRequests.<ResultResponse<List<PlaneInfoBean>>>get(ApiUrls.FLIGHT_ORDERS_INDEX)
                .params("page", page)
                .params("per_page", 20)
                .params("order_type", orderTypeFilter)
                .tag(listTag)
                .execute(new JsonCallback<ResultResponse<List<PlaneInfoBean>>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<PlaneInfoBean>>> response) {
                        // Page 1 replaces the list and sets the next page to 2, and later pages
                        // append and advance the counter. For example, a load-more with inlandPage
                        // 2 that returns 20 items sets the counter to 3 and keeps load-more
                        // enabled. One that returns 7 items also sets it to 3 but marks no more
                        // data.
                        if (page == 1) {
                            inlandOrderList.clear();
                            inlandOrderList.addAll(response.body().data);
                            inlandPage = 2;
                            refreshLayout.finishRefresh();
                            refreshLayout.resetNoMoreData();
                        } else {
                            inlandOrderList.addAll(response.body().data);
                            inlandPage++;
                            if (response.body().data.size() < 20) {
                                refreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        }
                        // The empty-state image follows the accumulated list, not the last page,
                        // so an empty later page still shows the orders already loaded.
                        if (inlandOrderList.size() < 1) {
                            noOrderView.setVisibility(View.VISIBLE);
                        } else {
                            noOrderView.setVisibility(View.GONE);
                        }
                        inlandAdapter.notifyDataSetChanged();
                        // The wait dialog is dismissed after an inland load, whether it succeeds
                        // or fails.
                        FlightOrderListActivity.this.dismissWaitDialog();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<PlaneInfoBean>>> response) {
                        // The list and inlandPage stay unchanged on failure, so the next load-more
                        // requests the same page again.
                        ToastUtil.showToast(FlightOrderListActivity.this, response.getException().getMessage());
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        FlightOrderListActivity.this.dismissWaitDialog();
                    }
                });
    }

    /**
     * 获取国际订单
     *
     * @param page 页
     */
    public void loadIntlOrders(final int page) {
        if (!NetworkUtil.isNetworkConnected(this)) {
            recyclerView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
        }
        // Takes no paging parameters: the whole international order list arrives in one response.
        HttpRequests.<ResultResponse<List<FlightOrderBean>>>get(ApiUrls.INTL_ORDERS_INDEX)
                .tag(intlRequestTag)
                .execute(new JsonCallback<ResultResponse<List<FlightOrderBean>>>(this, "正在获取订单") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<FlightOrderBean>>> response) {
                        refreshLayout.finishRefresh();
                        // Load-more is marked finished with no more data after each success, since
                        // this endpoint never returns a further page.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                        // All four lists are cleared first, so a null or empty response leaves
                        // every tab empty.
                        intlAllOrders.clear();
                        intlTicketedOrders.clear();
                        intlUnpaidOrders.clear();
                        intlRefundOrders.clear();
                        if (response.body().data != null && response.body().data.size() > 0) {
                            intlAllOrders.addAll(response.body().data);
                            if (null != intlAllOrders && intlAllOrders.size() > 0) {
                                intlTicketedOrders.clear();
                                intlUnpaidOrders.clear();
                                intlRefundOrders.clear();
                                // Each order goes into at most one status list according to its
                                // out_source_status. A status that matches none of the three
                                // groups appears only under All.
                                for (int i = 0; i < intlAllOrders.size(); i++) {
                                    if ("待出票".equals(intlAllOrders.get(i).out_source_status)
                                            || "出票中".equals(intlAllOrders.get(i).out_source_status)
                                            || "订单完成".equals(intlAllOrders.get(i).out_source_status)
                                            || "出票完成".equals(intlAllOrders.get(i).out_source_status)) {
                                        intlTicketedOrders.add(intlAllOrders.get(i));
                                    } else if ("待支付".equals(intlAllOrders.get(i).out_source_status)) {
                                        intlUnpaidOrders.add(intlAllOrders.get(i));
                                    } else if ("退款待确认".equals(intlAllOrders.get(i).out_source_status)
                                            || "待退款".equals(intlAllOrders.get(i).out_source_status)
                                            || "退款完成".equals(intlAllOrders.get(i).out_source_status)
                                            || "改签申请中".equals(intlAllOrders.get(i).out_source_status)
                                            || "部分退票".equals(intlAllOrders.get(i).out_source_status)
                                            || "退票完成".equals(intlAllOrders.get(i).out_source_status)
                                            || "改签完成".equals(intlAllOrders.get(i).out_source_status)) {
                                        intlRefundOrders.add(intlAllOrders.get(i));
                                    }
                                }
                            }
                        }
                        // Uses the same tab-to-list selection as the tab listener, so refreshed
                        // data follows the tab already selected.
                        intlDisplayOrders.clear();
                        if (tabLayout.getSelectedTabPosition() == 0) {
                            intlDisplayOrders.addAll(intlAllOrders);
                        } else if (tabLayout.getSelectedTabPosition() == 1) {
                            intlDisplayOrders.addAll(intlTicketedOrders);
                        } else if (tabLayout.getSelectedTabPosition() == 2) {
                            intlDisplayOrders.addAll(intlUnpaidOrders);
                        } else {
                            intlDisplayOrders.addAll(intlRefundOrders);
                        }
                        if (intlDisplayOrders.size() < 1) {
                            noOrderView.setVisibility(View.VISIBLE);
                        } else {
                            noOrderView.setVisibility(View.GONE);
                        }
                        intlAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<FlightOrderBean>>> response) {
                        // The previously split lists are kept on failure, so switching tabs still
                        // shows the last successful result.
                        ToastUtil.showToast(FlightOrderListActivity.this, response.getException().getMessage());
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                });
    }

    /**
     * 重新加载当前列表
     */
    public void reloadCurrentList() {
        // Called at startup, on pull-to-refresh and from the dialog callback, and always restarts
        // the current type at page 1.
        if (listType == 0) {
            loadInlandOrders(1);
        } else {
            loadIntlOrders(1);
        }
    }


    /**
     * 继续付款
     *
     * @param orderNo 要付款的订单
     */
    public void openPlaneOrderPay(PlaneInfoBean orderNo) {
        // Passes only the order's no field, under the order_no extra.
        Intent intent = new Intent(this, PlaneOrderPayActivity.class);
        intent.putExtra("order_no", orderNo.no);
        startActivity(intent);
    }

    /**
     * 打开订单详情
     */
    public void openFlightOrderDetail(FlightOrderBean bean) {
        //order_type 为 2 时打开双程详情页
        if ("2".equals(bean.service_order.order_type)) {
            Intent intent = new Intent(this, FlightDoubleInfoActivity.class);
            // Both detail screens receive the whole bean under OrderData, which putExtra accepts
            // only as a Serializable or Parcelable value.
            intent.putExtra("OrderData", bean);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, FlightInfoActivity.class);
            intent.putExtra("OrderData", bean);
            startActivity(intent);
        }
    }

    /**
     * 显示对话框，回调时重新加载当前列表
     *
     * @param message 显示给用户看的提示信息
     */
    public void showLoading(String message) {
        // The dialog and its reload callback are built once. Later calls only replace the message
        // text through setOrderNumber before showing the dialog again.
        if (loadingDialog == null) {
            // The callback calls reloadCurrentList, which reads listType when it runs, so it
            // reloads whichever list is current at that moment rather than the one current when
            // the dialog was created.
            loadingDialog = new CancelOrderDialog(this, message, ()-> reloadCurrentList());
        } else {
            loadingDialog.setOrderNumber(message);
        }
        loadingDialog.show();
    }
}
