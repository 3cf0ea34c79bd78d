/*
 * Lists bus ticket orders fetched from the server page by page, 20 rows per page, filtered by the
 * chosen tab (all or awaiting use) and by two toggle flags. Tab and filter changes,
 * pull-to-refresh, each return to the foreground and the order dialog's callback all go through
 * onRefresh, which empties the list and loads page 1. The refresh layout's load-more callback
 * calls onLoadMore for the next page. The fields canLoad and requestSeq are shared by these paths
 * and by the response callbacks: canLoad keeps loads from overlapping, and requestSeq makes late
 * responses from a replaced request get dropped. Rows live in orders, which the adapter shares and
 * redraws after each change.
 */
package com.elrevex.enterprisehouse100.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bus.adapter.BusOrderAdapter;
import com.elrevex.enterprisehouse100.bus.bean.create.BusOrder;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.dialog.CancelOrderDialog;
import com.elrevex.enterprisehouse100.view.MySwipeRefreshLayout;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BusOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener { //汽车票订单列表

    private TitleBar titleBar;//标题栏
    private TextView waitTab, allTab;//待使用、全部
    private View bottomLayout;//底部选项栏
    private ImageView disuseIcon, personIcon;//作废订单、本人订单
    private MySwipeRefreshLayout refreshLayout;//刷新
    private ListView orderListView;//订单列表
    private TextView emptyView;//列表为空时提示

    private BusOrderAdapter orderAdapter;//订单列表适配器
    /**
     * Both start false. Their values are sent with every list request, so flipping one only takes
     * effect through the reload that onClick starts.
     */
    private boolean disuseChecked, personChecked;//作废、本人订单选框是否打钩
    private List<BusOrder> orders = new ArrayList<>();//订单列表
    /**
     * Counts the pages received since the last refresh. A value of 0 means the next response is
     * page 1 and replaces the list, and onLoadMore asks for this count plus one.
     */
    private int loadedPages = 0;//已加载的页数
    /**
     * Set false while a request is in flight and set back to true in both callbacks. onRefresh and
     * onLoadMore start nothing while it is false.
     */
    private boolean canLoad = true;//是否可以加载数据
    /**
     * Raised by each new request; a response whose number is no longer the latest is ignored.
     */
    private int requestSeq = 0;
    private int orderStatus = 1;//订单状态1.全部 2.待使用
    private CancelOrderDialog orderActionDialog;//订单操作

    /**
     * Tag attached to every order-list request sent by loadOrders.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_order_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_order_list);
        initViews();
        refreshLayout.autoRefresh();
    }

    private void initViews() {

        titleBar = new TitleBar(this);//标题栏
        titleBar.initTitle("汽车票订单", this);

        waitTab = (TextView) findViewById(R.id.order_list_tv_wait);
        allTab = (TextView) findViewById(R.id.order_list_tv_all);
        bottomLayout = findViewById(R.id.order_list_ll_bottom);
        disuseIcon = (ImageView) findViewById(R.id.order_list_iv_disuse);
        personIcon = (ImageView) findViewById(R.id.order_list_iv_person);
        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.order_list_srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        orderListView = (ListView) findViewById(R.id.order_list_lv_train);
        emptyView = (TextView) findViewById(R.id.order_list_tv_empty);
        disuseIcon.setOnClickListener(this);
        personIcon.setOnClickListener(this);
        waitTab.setOnClickListener(this);
        allTab.setOnClickListener(this);

        // The adapter holds this same list object, which the loads fill and clear, so each change
        // only needs notifyDataSetChanged. Assigning a new list to orders would cut it off from
        // the adapter.
        orderAdapter = new BusOrderAdapter(this, orders);//设置列表适配器
        orderListView.setAdapter(orderAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.order_list_iv_disuse: //是否显示作废订单
                disuseChecked = !disuseChecked;
                if (disuseChecked)
                    disuseIcon.setImageResource(R.mipmap.approval_person_icon_select);
                else
                    disuseIcon.setImageResource(R.mipmap.approval_person_icon_unselect);
                // Reloads from page 1 with the new flag value. The icon only mirrors the flag.
                onRefresh();
                break;
            case R.id.order_list_iv_person: //仅显示本人的订单
                personChecked = !personChecked;
                if (personChecked)
                    personIcon.setImageResource(R.mipmap.approval_person_icon_select);
                else
                    personIcon.setImageResource(R.mipmap.approval_person_icon_unselect);
                onRefresh();
                break;

            case R.id.order_list_tv_all:
                // Tapping the tab that is already shown does nothing, so no reload is made.
                if (orderStatus != 1) {//切换到全部
                    // The bottom bar is visible only on the all tab and is hidden on the
                    // awaiting-use tab.
                    bottomLayout.setVisibility(View.VISIBLE);//显示底部栏
                    selectTab(1);
                }
                break;
            case R.id.order_list_tv_wait:
                if (orderStatus != 2) {//切换到待使用
                    bottomLayout.setVisibility(View.GONE);//隐藏底部栏
                    selectTab(2);
                }
                break;

            case com.boling.enterprisehouse100.R.id.toolbar_iv_left: //关闭页面
                finish();
                break;

        }
    }

    //切换订单列表
    private void selectTab(int tab) {
        // Stored before onRefresh runs, so the reload's URL carries the new status.
        orderStatus = tab;
        if (orderStatus == 1) {//切换到全部
            waitTab.setTextColor(getResources().getColor(R.color.text_main_black));
            allTab.setTextColor(getResources().getColor(R.color.text_main_blue));
            waitTab.setBackgroundResource(R.drawable.shape_bg_white_bottom_gray_line_x4);
            allTab.setBackgroundResource(R.drawable.shape_bottom_blue_line_3);
        } else {
            waitTab.setTextColor(getResources().getColor(R.color.text_main_blue));
            allTab.setTextColor(getResources().getColor(R.color.text_main_black));
            waitTab.setBackgroundResource(R.drawable.shape_bottom_blue_line_3);
            allTab.setBackgroundResource(R.drawable.shape_bg_white_bottom_gray_line_x4);
        }
        // Clears the list at once so rows from the old tab are not shown; a load still running
        // for the old tab is superseded.
        orders.clear();
        orderAdapter.notifyDataSetChanged();
        // Forces onRefresh to run even while a load is in flight. The new requestSeq value it
        // takes makes the old load's callbacks return early.
        canLoad = true;
        onRefresh();
    }

    //刷新获取订单列表数据
    private void loadOrders(final int page) {
        // Cleared before the request goes out, so no second refresh or load-more can start until a
        // callback sets it back.
        canLoad = false;
        // Each request keeps its own number in seq; the request sends status, an empty string, the
        // page, a page size of 20 and both flags. For example, a tab change while request 3 runs
        // sends request 4, and request 3's callbacks then see 3 != 4 and discard their data.
        final int seq = ++requestSeq;
        ((GetRequest) HttpRequests.get(ApiUrls.getBusOrdersUrl(orderStatus, "", page, 20, disuseChecked, personChecked))
                .tag(requestTag))
                .execute(new JsonCallback<ResultResponse<List<BusOrder>>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<BusOrder>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        List<BusOrder> orderList = response.body().data;
                        // On the first page after a refresh the list is cleared again, so page 1
                        // replaces whatever is held instead of being added to it.
                        if (loadedPages == 0) //清空列表
                            orders.clear();
                        loadedPages++;
                        if (orderList != null && orderList.size() > 0) //添加数据
                            orders.addAll(orderList);
                        canLoad = true; //更新是否可以加载数据
                        // The third argument is true only when a full page came back: 20 rows
                        // gives true, 7 rows gives false, so a short page marks the end. The
                        // fourth argument tells whether any rows are held.
                        refreshLayout.updateState(false, false, orderList != null && orderList.size() >= 20, orders != null && orders.size() > 0);
                        if (orders == null || orders.size() == 0) { //显示列表为空时的提示
                            emptyView.setText("查询不到订单哦(⊙﹏⊙)");
                            emptyView.setVisibility(View.VISIBLE);
                        } else
                            emptyView.setVisibility(View.GONE);
                        orderAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<BusOrder>>> response) {
                        if (seq != requestSeq) {
                            return;
                        }
                        if (response.code() == 200) //列表加载为空
                            emptyView.setText("查询不到订单哦(⊙﹏⊙)");
                        else
                            //加载失败
                            emptyView.setText("网络出错了ಥ_ಥ");
                        emptyView.setVisibility(View.VISIBLE);
                        canLoad = true; //更新是否可以加载数据
                        // Every state flag is passed as false. The rows already held and
                        // loadedPages are left unchanged, so a later onLoadMore asks for the same
                        // page again.
                        refreshLayout.updateState(false, false, false, false);
                    }
                });
    }

    //跳转至汽车票订单详情
    public void openOrderDetail(BusOrder order) {
        Intent intent = new Intent(this, BusOrderDetailActivity.class);
        // The detail screen receives the order number and a flag marking that it was opened from
        // this list.
        intent.putExtra("order_no", order.no);
        intent.putExtra("isOrderList", true);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground, including the first one after onCreate, asks for page 1
        // again unless a load is running.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // A refresh asked for while a load is running is ignored, not queued, so a filter change
        // made during a load will not reload the list (a tab change supersedes the load).
        if (canLoad) {
            refreshLayout.setRefreshing(true);
            orders.clear();
            orderAdapter.notifyDataSetChanged();
            // Reset so the response to page 1 clears the list and later load-more calls count on
            // from page 2.
            loadedPages = 0;
            loadOrders(1);
        }
    }

    @Override
    public void onLoadMore() {
        // For example, with 3 pages loaded this asks for page 4. It is ignored while a load is
        // running.
        if (canLoad)
            loadOrders(loadedPages + 1);
    }

    //打开订单操作
    public void showOrderMenu(BusOrder order) {
        // One dialog is built on first use and then reused, with later calls only swapping in the
        // order number. Its callback reloads the list through onRefresh.
        if (orderActionDialog == null)
            orderActionDialog = new CancelOrderDialog(this, order.no, () -> onRefresh());
        else
            orderActionDialog.setOrderNo(order.no);
        orderActionDialog.showDialog();
    }
}
