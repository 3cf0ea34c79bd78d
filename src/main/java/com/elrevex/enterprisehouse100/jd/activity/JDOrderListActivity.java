/*
 * Lists JD orders in two tabs, pending (status 0) and history (status 1), fetched twenty at a time
 * for the current tab and two filter flags. A swipe down calls onRefresh, which empties the list
 * and asks for page 1, and reaching the end calls onLoadMore for the next page; both go through
 * loadOrders. The shared fields pageNo, canLoad and requestSeq coordinate these calls: canLoad
 * stops a second request from starting while one runs, and requestSeq lets a forced reload discard
 * whatever an older request returns later. Tab switches, filter toggles, onResume and a cancelled
 * order all reload from page 1.
 */
package com.elrevex.enterprisehouse100.jd.activity;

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
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.jd.adapter.JDOrderAdapter;
import com.elrevex.enterprisehouse100.jd.bean.JDOrder;
import com.elrevex.enterprisehouse100.purchase.activity.PurchaseHistoryOrderListActivity;
import com.elrevex.enterprisehouse100.unified.dialog.CancelOrderDialog;
import com.elrevex.enterprisehouse100.view.MySwipeRefreshLayout;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class JDOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {

    private TitleBar toolbar;

    private TextView waitTab;
    private TextView historyTab;
    private View bottomLayout;
    private ImageView disuseIcon;
    private ImageView personIcon;
    private MySwipeRefreshLayout refreshLayout;
    private ListView listView;
    private JDOrderAdapter adapter;
    private TextView emptyView;

    /**
     * Filter flags sent with every list request and toggled by the two icons in the bottom bar,
     * which the tab handlers show for history and hide for pending.
     */
    private boolean disuseChecked;
    private boolean personChecked;
    private CancelOrderDialog actionDialog;
    /**
     * Tag attached to each list request built in loadOrders.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_order_list";

    /**
     * Rows for the current tab. They are cleared and refilled in place, and each change is
     * followed by notifyDataSetChanged on the adapter built over this list.
     */
    private List<JDOrder> orders = new ArrayList<JDOrder>();
    /**
     * Number of pages received since the last refresh. 0 means the next success is page 1 and
     * replaces the list.
     */
    private int pageNo = 0;
    /**
     * Cleared when a request starts and set again in both callbacks. While it is false, onRefresh
     * and onLoadMore do nothing.
     */
    private boolean canLoad = true;
    /**
     * Raised by each new request; a response whose number is no longer the latest is ignored.
     */
    private int requestSeq = 0;

    private int orderStatus = 1;    // 0 -- 待处理订单; 1 -- 历史订单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_order_list);
        initViews();
        refreshLayout.autoRefresh();
    }

    private void initViews() {
        toolbar = new TitleBar(this);
        // The right icon opens the purchase orders of the earlier order form.
        toolbar.setup("采购订单", R.mipmap.icon_back, this, R.mipmap.train_order_icon_history, this);

        waitTab = (TextView) findViewById(R.id.jd_order_list_tv_wait);
        historyTab = (TextView) findViewById(R.id.jd_order_list_tv_history);
        bottomLayout = findViewById(R.id.jd_order_list_ll_bottom);
        disuseIcon = (ImageView) findViewById(R.id.jd_order_list_iv_disuse);
        personIcon = (ImageView) findViewById(R.id.jd_order_list_iv_person);

        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.jd_order_list_srl);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue,
                R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        listView = (ListView) findViewById(R.id.jd_order_list_lv);
        emptyView = (TextView) findViewById(R.id.jd_order_list_tv_empty);
        adapter = new JDOrderAdapter(this, orders);
        listView.setAdapter(adapter);

        // These four views and the title bar's icons all report to onClick below.
        waitTab.setOnClickListener(this);
        historyTab.setOnClickListener(this);
        disuseIcon.setOnClickListener(this);
        personIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:  // 返回
                finish();
                break;

            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                startActivity(new Intent(this, PurchaseHistoryOrderListActivity.class));
                break;

            case R.id.jd_order_list_tv_wait:
                // Ignored when this tab is already selected, so tapping it again does not reload.
                if (orderStatus != 0) {
                    // The filter bar is hidden on the pending tab, but the flags keep their values
                    // and are still sent with each request.
                    bottomLayout.setVisibility(View.GONE);
                    switchTab(0);
                }
                break;

            case R.id.jd_order_list_tv_history:
                if (orderStatus != 1) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    switchTab(1);
                }
                break;

            case R.id.jd_order_list_iv_disuse:
                // Each tap flips the flag, swaps the icon to match and reloads from page 1. If a
                // request is still running, onRefresh does nothing and the new flag takes effect
                // only on the next load.
                disuseChecked = !disuseChecked;
                if (disuseChecked) {
                    disuseIcon.setImageResource(R.mipmap.approval_person_icon_select);
                } else {
                    disuseIcon.setImageResource(R.mipmap.approval_person_icon_unselect);
                }
                onRefresh();
                break;

            case R.id.jd_order_list_iv_person:
                personChecked = !personChecked;
                if (personChecked) {
                    personIcon.setImageResource(R.mipmap.approval_person_icon_select);
                } else {
                    personIcon.setImageResource(R.mipmap.approval_person_icon_unselect);
                }
                onRefresh();
                break;
        }
    }

    /**
     * Marks the chosen tab with blue text and the blue-line background and the other tab plain,
     * then reloads. Clearing the list and forcing canLoad back to true make the reload start even
     * while an older request is in flight; that older response is dropped later because its
     * sequence number is stale.
     */
    private void switchTab(int status) {
        orderStatus = status;
        if (orderStatus == 1) {
            waitTab.setTextColor(getResources().getColor(R.color.text_main_black));
            historyTab.setTextColor(getResources().getColor(R.color.text_main_blue));

            waitTab.setBackgroundResource(R.drawable.shape_bg_white_bottom_gray_line_x4);
            historyTab.setBackgroundResource(R.drawable.shape_bottom_blue_line_3);
        } else {
            waitTab.setTextColor(getResources().getColor(R.color.text_main_blue));
            historyTab.setTextColor(getResources().getColor(R.color.text_main_black));

            waitTab.setBackgroundResource(R.drawable.shape_bottom_blue_line_3);
            historyTab.setBackgroundResource(R.drawable.shape_bg_white_bottom_gray_line_x4);
        }
        orders.clear();
        adapter.notifyDataSetChanged();
        canLoad = true;
        onRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads each time the screen comes back to the foreground, for example after a pushed
        // screen closes. It is skipped while a request runs.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (canLoad) {
            refreshLayout.setRefreshing(true);
            orders.clear();
            adapter.notifyDataSetChanged();
            pageNo = 0;
            loadOrders(1);
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one received; with pageNo 3 it asks for page 4.
        if (canLoad) {
            loadOrders(pageNo + 1);
        }
    }

    /**
     * Sends one page request of size 20 for the current tab and filters. canLoad is dropped here
     * and restored in both callbacks, so loading is allowed again once the request finishes either
     * way.
     */
    private void loadOrders(int no) {
        canLoad = false;
        // Example: a refresh takes seq 5 and a tab switch then takes seq 6; when response 5
        // arrives, 5 != 6 and it is discarded.
        final int seq = ++requestSeq;
        GetRequest req = HttpRequests.get(ApiUrls.getJdsOrdersUrl(orderStatus, no, 20, disuseChecked, personChecked))
                .tag(requestTag);

        req.execute(new JsonCallback<ResultResponse<List<JDOrder>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<JDOrder>>> response) {
                if (seq != requestSeq) {
                    return;
                }
                List<JDOrder> data = response.body().data;
                // On the first page after a refresh the list is replaced rather than appended to.
                if (pageNo == 0) {
                    orders.clear();
                }
                // Counted even when the page is empty, so a later onLoadMore asks for the page after
                // it.
                pageNo++;
                if (data != null && data.size() > 0) {
                    orders.addAll(data);
                }
                canLoad = true;
                // Passes whether a full page came back (20 rows gives true, 7 rows gives false)
                // and whether the list now holds any rows.
                refreshLayout.setLoadResult(false, false, (data != null && data.size() >= 20), (orders != null && orders.size() > 0));
                if (orders == null || orders.size() == 0) {
                    emptyView.setText("查询不到订单哦(⊙﹏⊙)");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<JDOrder>>> response) {
                // Stale failures are dropped just like stale successes.
                if (seq != requestSeq) {
                    return;
                }
                // A failure that still carries HTTP 200 shows the no-orders text, and other codes
                // show the network-error text. pageNo and orders are left unchanged, so a failed
                // load-more asks for the same page again next time.
                if (response.code() == 200) {
                    emptyView.setText("查询不到订单哦(⊙﹏⊙)");
                } else {
                    emptyView.setText("网络出错了ಥ_ಥ");
                }
                emptyView.setVisibility(View.VISIBLE);
                canLoad = true;
                refreshLayout.setLoadResult(false, false, false, false);
            }
        });
    }

    /**
     * position indexes the same orders list the adapter shows. The detail screen gets the order
     * number under the key order_no.
     */
    public void openOrderDetail(int position) {
        Intent intent = new Intent(this, JDOrderDetailActivity.class);
        intent.putExtra("order_no", orders.get(position).no);
        startActivity(intent);
    }

    /**
     * One dialog is built on first use and reused, and later calls only point it at the new order
     * number. When the dialog reports a cancellation, the list reloads from page 1.
     */
    public void showOrderDialog(JDOrder order) {
        if (actionDialog == null) {
            actionDialog = new CancelOrderDialog(this, order.no, new CancelOrderDialog.CancelOrderCallback() {
                @Override
                public void onCanceled() {
                    onRefresh();
                }
            });
        } else {
            actionDialog.setOrderNo(order.no);
        }
        actionDialog.show();
    }
}
