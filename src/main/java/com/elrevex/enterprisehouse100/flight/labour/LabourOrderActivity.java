/*
 * Shows a paged, pull-to-refresh list of manual flight orders. Orders are fetched 20 per page into
 * planeList, which is the same list LabourPlaneAdapter reads. onRefresh resets the list and the
 * page counter and requests page 1, while onLoadMore requests the page after the last one loaded.
 * Both go through loadPage, whose callback appends the results, advances page and updates the
 * empty view and the refresh layout. The notLoading flag stops a second request from starting
 * while one is in flight, and rows call back into openDetail and showCancelDialog.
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
import com.elrevex.enterprisehouse100.flight.labour.labour.LabourPlaneList;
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

public class LabourOrderActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {

    private MySwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;
    private LabourPlaneAdapter adapter;
    /**
     * Tag put on every list request, built from the class name plus "_get_data".
     */
    public final String requestTag = this.getClass().getSimpleName() + "_get_data";
    /**
     * This is the same list instance handed to the adapter in initViews. It is changed in place
     * and never reassigned, so calling notifyDataSetChanged is enough to redraw it.
     */
    private List<LabourPlaneList> planeList = new ArrayList<>();
    private CancelOrderDialog cancelDialog;
    /**
     * Number of the last page loaded successfully, where 0 means nothing has loaded since the last
     * refresh. Only loadPage's success callback increments it.
     */
    private int page = 0;
    /**
     * False while a request is in flight. onRefresh and onLoadMore do nothing until a callback
     * sets it back to true.
     */
    private boolean notLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labour_order);
        initViews();
        // 开始刷新
        refreshLayout.startRefresh();
    }

    private void initViews() {
        TitleBar titleBar = new TitleBar(this);
        // Both the back icon and the history icon send their clicks to this activity's onClick.
        titleBar.initTitleWithIcons("机票人工订单",R.mipmap.icon_back,this, R.mipmap.train_order_icon_history,this);

        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.labour_srl);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        listView = (ListView) findViewById(R.id.labour_lv);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        emptyView = (TextView) findViewById(R.id.labour_tv_empty);
        adapter = new LabourPlaneAdapter(this, planeList);
        listView.setAdapter(adapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                // The right-hand history icon opens LabourOrderOldActivity.
                startActivity(new Intent(this,LabourOrderOldActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again each time the activity comes to the foreground. If a request
        // is still running, onRefresh returns without doing anything.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if(notLoading) {
            refreshLayout.setRefreshing(true);
            // Clearing and notifying before the request empties the list on screen at once.
            // Resetting page makes the callback treat the response as the first page.
            planeList.clear();
            adapter.notifyDataSetChanged();
            page = 0;
            loadPage(1);
        }
    }

    @Override
    public void onLoadMore() {
        if(notLoading) {
            // With page 1 loaded this asks for page 2. A failed request leaves page unchanged, so
            // the next load asks for the same page again.
            loadPage(page+1);
        }
    }

    public void loadPage(int tempPage) {
        notLoading = false;
        // Page size is fixed at 20 here, and the full-page check in the callback uses the same
        // number.
        GetRequest<ResultResponse<List<LabourPlaneList>>> request = (GetRequest) HttpRequests.get(ApiUrls.getNewArtificalOrdersUrl(tempPage, 20)).tag(requestTag);
        request.execute(new JsonCallback<ResultResponse<List<LabourPlaneList>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<LabourPlaneList>>> response) {
                ResultResponse<List<LabourPlaneList>> result = response.body();
                List<LabourPlaneList> list = result.data;
                // A response while page is still 0 replaces whatever the list holds, instead of
                // appending to it.
                if(page == 0)
                    planeList.clear();
                page ++;
                if(list!=null && list.size()>0)
                    planeList.addAll(list);
                notLoading = true;
                // The third argument is true only for a full page: 20 items gives true and 7 gives
                // false. The fourth is true when any rows are shown.
                refreshLayout.setLoadState(false,false,(list !=null && list.size()>=20),planeList!=null && planeList.size()>0);
                if (planeList == null || planeList.size() == 0) {
                    emptyView.setText("查询不到订单哦(⊙﹏⊙)");
                    emptyView.setVisibility(View.VISIBLE);
                } else
                    emptyView.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<LabourPlaneList>>> response) {
                // If onError is reached with status 200, the empty view gets the no-orders text.
                // Any other code gets the network-error text.
                if(response.code() == 200){
                    emptyView.setText("查询不到订单哦(⊙﹏⊙)");
                }else {
                    emptyView.setText("网络出错了ಥ_ಥ");
                }
                emptyView.setVisibility(View.VISIBLE);
                notLoading = true;
                // On error, rows already in planeList stay, and page is not advanced.
                refreshLayout.setLoadState(false,false,false,false);
            }
        });
    }

    public void openDetail(LabourPlaneList planeList) {
        Intent detail = new Intent(this, LabourOrderInfoActivity.class);
        detail.putExtra("LabourPlaneList", planeList);
        startActivity(detail);
    }

    /**
     * The dialog is built once and captures the first order number. Later calls swap the number in
     * with setOrderNo and show the same dialog. A completed cancel calls onRefresh, so the list
     * reloads from page 1.
     */
    public void showCancelDialog(final LabourPlaneList planeList) {
        if (cancelDialog == null) {
            cancelDialog = new CancelOrderDialog(this, planeList.no, new CancelOrderDialog.CancelOrderCallback() {
                @Override
                public void onCanceled() {
                    onRefresh();
                }
            });
        }else{
            cancelDialog.setOrderNo(planeList.no);
        }
        cancelDialog.show();
    }
}
