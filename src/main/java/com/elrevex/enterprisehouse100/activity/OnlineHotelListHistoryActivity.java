/*
 * Shows the user's past hotel orders in a pull-to-refresh list. onCreate builds the views, shows a
 * wait dialog and fires one GET request. The callback refills the shared hotels list that the
 * adapter renders, switches the empty-state text on or off and stops the refresh spinner, and
 * onFinish closes the wait dialog. The loaded flag makes onRefresh refuse a pull that comes before
 * the first response. openDetail and showCancelDialog are public entry points, and a completed
 * cancellation reloads the list through onRefresh.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.OnlineHotelAdapter;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.OnlineHotel;
import com.elrevex.enterprisehouse100.bean.OnlineHotelResult;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.dialog.CancelOrderDialog;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 铂涛历史订单列表
 */
public class OnlineHotelListHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private TitleBar titleBar;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;
    private OnlineHotelAdapter adapter;
    private CancelOrderDialog cancelDialog;
    /**
     * The adapter is built with this list, and loadHistory clears and refills this same instance
     * before calling notifyDataSetChanged.
     */
    private List<OnlineHotel> hotels = new ArrayList<>();
    /**
     * Starts false and becomes true when the first response arrives, whether it succeeds or fails.
     * It is never set back to false, so after that every pull reloads.
     */
    private boolean loaded = false;
    /**
     * Built from the runtime class name, giving "OnlineHotelListHistoryActivity_get_data" for this
     * class.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_hotel_list);
        initViews();

        // The blocking wait dialog is shown only for this first load, and later pulls rely on the
        // spinner. The dialog is dismissed in onFinish after either outcome.
        showWaitDialog("获取订单中...");
        loadHistory();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("铂涛历史订单", this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.online_hotel_list_srl_refresh);
        // Passing the same color three times makes the spinner cycle through a single color.
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.online_hotel_list_lv_train);
        emptyView = (TextView) findViewById(R.id.online_hotel_list_tv_empty);

        // The adapter and this activity share the hotels list, so the list must exist before the
        // adapter is created.
        adapter = new OnlineHotelAdapter(this, hotels);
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

    private void loadHistory() {
        GetRequest request = HttpRequests.get(ApiUrls.BOTAO_ORDERS_INDEX);

        request.tag(requestTag).execute(new JsonCallback<ResultResponse<OnlineHotelResult>>(this) {
            @Override
            public void onSuccess(final HttpResponse<ResultResponse<OnlineHotelResult>> response) {
                // The list is cleared before the data is checked, so a response without orders
                // empties the list instead of leaving the previous rows visible.
                hotels.clear();
                OnlineHotelResult result_main = response.body().data;
                // Null data, a null result list and an empty result list all leave hotels empty,
                // which leads to the empty-state text below.
                if (result_main != null && result_main.result != null && result_main.result.size() > 0) {
                    hotels.addAll(result_main.result);
                }

                if (hotels.size() == 0) {
                    emptyView.setText("查询不到铂涛订单哦(⊙﹏⊙)");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();

                // Both callbacks set loaded and stop the spinner, so a failed load does not block
                // later refreshes.
                loaded = true;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(HttpResponse<ResultResponse<OnlineHotelResult>> response) {
                ToastUtil.showToast(OnlineHotelListHistoryActivity.this, response.getException().getMessage());
                emptyView.setVisibility(View.VISIBLE);
                // A failure that still carries status 200 shows the no-orders text. Any other
                // status code shows the network-error text.
                if (response.code() == 200) {
                    emptyView.setText("查询不到铂涛订单哦(⊙﹏⊙)");
                } else {
                    emptyView.setText("网络出错了ಥ_ಥ");
                }

                loaded = true;
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitDialog();
            }
        });
    }

    public void openDetail(OnlineHotel hotel) {
        Intent intent = new Intent(this, OnlineHotelDetailActivity.class);
        intent.putExtra("OnlineHotel", hotel);
        startActivity(intent);
    }

    public void showCancelDialog(OnlineHotel hotel) {
        if (cancelDialog == null) {
            // The dialog is created once, with the first order's number and a callback that
            // reloads the list after a cancellation succeeds.
            cancelDialog = new CancelOrderDialog(this, hotel.order_number, new CancelOrderDialog.CancelOrderCallback() {
                @Override
                public void onCanceled() {
                    onRefresh();
                }
            });
        } else {
            // Later calls reuse the same dialog and only swap in the selected order's number.
            cancelDialog.setOrderNumber(hotel.order_number);
        }

        cancelDialog.show();
    }

    @Override
    public void onRefresh() {
        // If the first load has not yet returned, the pull is refused with a toast instead of
        // starting a second request.
        if (loaded) {
            loadHistory();
        } else {
            ToastUtil.showToast(this, "请等待上一次加载完成...");
        }
    }
}
