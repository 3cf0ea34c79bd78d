/*
 * Lists manual flight orders from ARTIFICAL_ORDERS_INDEX in one request with no paging, with
 * pull-to-refresh. onResume calls onRefresh, which clears the orders list shared with
 * LabourOrderAdapter and calls loadOrders. The loadOrders callback appends the results, sets the
 * empty text and updates the refresh layout. openDetail passes only the order number on to
 * LabourOrderInfoOldActivity. The notLoading flag stops a new load from starting while one is
 * running.
 */
package com.elrevex.enterprisehouse100.flight.labour;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.flight.labour.labour.LabourBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.view.MySwipeRefreshLayout;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class LabourOrderOldActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TitleBar titleBar;
    private MySwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;
    private LabourOrderAdapter adapter;
    public final String requestTag = this.getClass().getSimpleName() + "_get_data";
    /**
     * Shared with LabourOrderAdapter, and cleared and refilled in place, so notifyDataSetChanged
     * is enough to redraw it.
     */
    private List<LabourBean> orders = new ArrayList<>();
    private boolean notLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labour_order);
        // Nothing is loaded here; the first fetch happens in onResume, which runs after onCreate.
        initViews();
    }

    private void initViews() {

        titleBar = new TitleBar(this);
        // The title bar has only a back icon, with no history icon.
        titleBar.initTitle("机票人工订单",this);

        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.labour_srl);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        listView = (ListView) findViewById(R.id.labour_lv);
        refreshLayout.setOnRefreshListener(this);
        // No load-more listener is set, so only pull-to-refresh and onResume start loads.
        emptyView = (TextView) findViewById(R.id.labour_tv_empty);
        adapter = new LabourOrderAdapter(this, orders);
        listView.setAdapter(adapter);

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
    protected void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (notLoading){
            refreshLayout.setRefreshing(true);
            // Clearing before the request empties the list on screen at once. The callback only
            // appends.
            orders.clear();
            adapter.notifyDataSetChanged();
            loadOrders();
        }
    }

    public void loadOrders() {
        notLoading = false;
        // A single request with no page parameter.
        GetRequest<ResultResponse<List<LabourBean>>> request = (GetRequest) HttpRequests.get(ApiUrls.ARTIFICAL_ORDERS_INDEX).tag(requestTag);
        request.execute(new JsonCallback<ResultResponse<List<LabourBean>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<LabourBean>>> response) {
                ResultResponse<List<LabourBean>> result = response.body();
                List<LabourBean> list = result.data;
                if (list != null && list.size() > 0) {
                    orders.addAll(list);
                }
                notLoading = true;
                if (orders == null || orders.size() == 0) {
                    emptyView.setText("查询不到订单哦(⊙﹏⊙)");
                    emptyView.setVisibility(View.VISIBLE);
                } else
                    emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // The third argument is true only when the response had 20 or more items. The
                // fourth is true when any orders are shown.
                refreshLayout.setLoadState(false, false, (list != null && list.size() >= 20), orders != null && orders.size() > 0);
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<LabourBean>>> response) {
                // Status 200 in onError shows the no-orders text; any other code shows the
                // network-error text.
                if (response.code() == 200) {
                    emptyView.setText("查询不到订单哦(⊙﹏⊙)");
                } else {
                    emptyView.setText("网络出错了ಥ_ಥ");
                }
                emptyView.setVisibility(View.VISIBLE);
                notLoading = true;
                refreshLayout.setLoadState(false, false, false, false);
            }
        });
    }

    public void openDetail(LabourBean bean) {
        Intent intent = new Intent(this, LabourOrderInfoOldActivity.class);
        // Only the order number is passed, and the detail screen fetches the rest itself.
        intent.putExtra("labourOrderNum", bean.order_no);
        startActivity(intent);
    }
}
