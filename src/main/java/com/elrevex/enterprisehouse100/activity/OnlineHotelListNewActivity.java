/*
 * Lists the user's current hotel orders page by page, with pull-to-refresh and load-more handled
 * by SmartRefreshLayout. Both gestures, and a successful cancellation, call loadOrders. Page 1
 * replaces the shared hotels list and resets the pageNo cursor to 2. Any later page is appended
 * and advances the cursor, and a page shorter than 10 rows marks the end of the data. The title
 * bar's right icon opens the order-history screen. openDetail converts the selected row into the
 * OnlineHotel form before starting the detail activity.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.OnlineHotelNewAdapter;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.OnlineHotel;
import com.elrevex.enterprisehouse100.bean.OnlineHotelNew;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.dialog.CancelOrderDialog;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 铂涛订单列表
 */
public class OnlineHotelListNewActivity extends BaseActivity implements View.OnClickListener {
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;
    private OnlineHotelNewAdapter adapter;
    private CancelOrderDialog cancelDialog;
    /**
     * The adapter is built with this list, and loadOrders replaces or extends this same instance
     * in place before notifying the adapter.
     */
    private List<OnlineHotelNew> hotels = new ArrayList<>();
    /**
     * The next page to request when loading more. It is advanced only after a later page loads
     * successfully, and set back to 2 when the first page loads.
     */
    private int pageNo = 2;
    /**
     * Built from the runtime class name, giving "OnlineHotelListNewActivity_get_data" here.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_hotel_list_new);
        initViews();

        // The blocking wait dialog appears only for this first load. Its dismissal in onFinish
        // runs after every request and has no effect when no dialog is showing.
        showWaitDialog("获取订单中...");
        loadOrders(1);
    }

    private void initViews() {
        TitleBar titleBar = new TitleBar(this);
        // Both icons route clicks to onClick, which tells them apart by view id.
        titleBar.setTitleWithIcons("铂涛订单", R.mipmap.icon_back, this, R.mipmap.train_order_icon_history, this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.online_hotel_list_srl_refresh);
        listView = (ListView) findViewById(R.id.online_hotel_list_lv_train);
        emptyView = (TextView) findViewById(R.id.online_hotel_list_tv_empty);

        adapter = new OnlineHotelNewAdapter(this, hotels);
        listView.setAdapter(adapter);

        // A refresh always asks for page 1. A load-more asks for whatever the pageNo field holds
        // at the moment of the gesture.
        refreshLayout.setOnRefreshListener(layout -> loadOrders(1));
        refreshLayout.setOnLoadMoreListener(layout -> loadOrders(pageNo));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                startActivity(new Intent(this, OnlineHotelListHistoryActivity.class));
                break;
        }
    }

    /**
     * The parameter shadows the pageNo field, so the callback reads the page that was requested
     * and writes the cursor through the outer-class reference.
     */
    private void loadOrders(final int pageNo) {
        GetRequest request = HttpRequests.get(ApiUrls.getBotaoOrdersUrl(pageNo));

        request.tag(requestTag).execute(new JsonCallback<ResultResponse<List<OnlineHotelNew>>>(this) {
            @Override
            public void onSuccess(final HttpResponse<ResultResponse<List<OnlineHotelNew>>> response) {
                List<OnlineHotelNew> data = response.body().data;
                // Page 1 means a fresh list. Resetting the cursor to 2 makes the next load-more
                // continue from the start, even after earlier pages moved it further.
                if (pageNo == 1) {
                    OnlineHotelListNewActivity.this.pageNo = 2;
                    // The list is cleared before the data check, so an empty first page removes
                    // the old rows and shows the empty-state text.
                    hotels.clear();

                    if (data != null) {
                        if (data != null && data.size() > 0) {
                            hotels.addAll(data);
                        }
                    }

                    if (hotels.size() == 0) {
                        emptyView.setText("查询不到铂涛订单哦(⊙﹏⊙)");
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }

                    adapter.notifyDataSetChanged();

                    refreshLayout.finishRefresh();
                    // resetNoMoreData re-enables load-more in case a previous short page had
                    // switched it off.
                    refreshLayout.resetNoMoreData();
                } else {
                    // The cursor only moves forward after a later page succeeds, so a failed
                    // load-more retries the same page. For example, loading page 2 moves the
                    // cursor to 3.
                    OnlineHotelListNewActivity.this.pageNo++;
                    hotels.addAll(data);
                    adapter.notifyDataSetChanged();

                    // The code treats 10 rows as a full page. If page 3 returns 7 rows, load-more
                    // is turned off until the next page-1 load calls resetNoMoreData.
                    if (data.size() < 10) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<OnlineHotelNew>>> response) {
                ToastUtil.showToast(OnlineHotelListNewActivity.this, response.getException().getMessage());
                // Both indicators are stopped because the failed request could have come from
                // either gesture.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                emptyView.setVisibility(View.VISIBLE);
                // A failure that still carries status 200 shows the no-orders text. Any other
                // status code shows the network-error text. Rows already in the list stay in
                // place.
                if (response.code() == 200) {
                    emptyView.setText("查询不到铂涛订单哦(⊙﹏⊙)");
                } else {
                    emptyView.setText("网络出错了ಥ_ಥ");
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitDialog();
            }
        });
    }

    public void openDetail(OnlineHotelNew ohn) {
        // The detail screen receives an OnlineHotel under the "OnlineHotel" key, so the nested
        // service order is converted first.
        OnlineHotel hotel = toOnlineHotel(ohn.getService_order());
        Intent intent = new Intent(this, OnlineHotelDetailActivity.class);
        intent.putExtra("OnlineHotel", hotel);
        startActivity(intent);
    }

    public void showCancelDialog(OnlineHotelNew ohn) {
        if (cancelDialog == null) {
            // The dialog is created once. Its callback reloads page 1 after a successful
            // cancellation, and later calls only change the order number.
            cancelDialog = new CancelOrderDialog(this, ohn.getNo(), () -> loadOrders(1));
        } else {
            cancelDialog.setOrderNumber(ohn.getNo());
        }
        cancelDialog.show();
    }

    private OnlineHotel toOnlineHotel(OnlineHotelNew.ServiceOrderBean bean) {
        OnlineHotel hotel = new OnlineHotel();
        // Integer.decode turns text such as "42" into 42. It throws NumberFormatException for
        // null-free but non-numeric text, and that would stop the navigation.
        hotel.id = Integer.decode(bean.getId());
        hotel.order_number = bean.getOrder_number();
        hotel.user_id = bean.getUser_id();
        hotel.hotel_name = bean.getHotel_name();
        hotel.check_in_time = bean.getCheck_in_time();
        hotel.check_out_time = bean.getCheck_out_time();
        hotel.people_num = Integer.decode(bean.getPeople_num());
        hotel.room_unm = Integer.decode(bean.getRoom_unm());
        // Double.valueOf parses the price text, so "199.5" becomes 199.5. Malformed text throws
        // NumberFormatException.
        hotel.total_price = Double.valueOf(bean.getTotal_price());
        hotel.status = bean.getStatus();
        hotel.operated_by = bean.getOperated_by();
        hotel.created_at = bean.getCreated_at();
        hotel.updated_at = bean.getUpdated_at();
        hotel.user_name = bean.getUser_name();
        hotel.organization_name = bean.getOrganization_name();
        hotel.cell = bean.getCell();

        return hotel;
    }
}
