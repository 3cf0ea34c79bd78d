/*
 * Shows the user's past hotel orders as a paged list, with pull-to-refresh and load-more when
 * scrolled to the bottom. loadOrders fetches one page. Its callback updates the shared page
 * counter, hasMore and loading flags, which onRefresh and onScroll read so that only one request
 * runs at a time. A footer row shows either a progress spinner or an end-of-list text, and an
 * image replaces the list when no orders exist. When opened with cancel code 800, the back icon
 * also opens hotel booking before closing.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelOrderHistoryAdapter;
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderInfo;
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderInfoResult;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HotelOrderHistoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AbsListView.OnScrollListener {
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ImageView emptyView;

    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerState;
    private HotelOrderHistoryAdapter adapter;
    private ImageView backButton;
    /**
     * Tag attached to every page request from this screen.
     */
    public final String requestTag = getClass().getSimpleName() + "_hotel_order_list";

    /**
     * The same list instance is given to the adapter and is changed in place, followed by
     * notifyDataSetChanged, so it must never be reassigned.
     */
    private List<HotelOrderInfo> orderList = new ArrayList<>();
    /**
     * hasMore turns true after any non-empty page and false after an empty one, and scroll loading
     * requires it.
     */
    private boolean hasMore = false;
    /**
     * Stays -1 when the intent carries no "order_cancel" extra, so the back icon then only closes
     * the screen.
     */
    private int orderCancelCode = -1;
    /**
     * The next page number to request, advanced only when a page returns rows.
     */
    private int page = 1;
    /**
     * Set when a request starts and cleared in every callback branch, so refresh and scroll never
     * start a second request.
     */
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.button_normal_black));
            window.setNavigationBarColor(this.getResources().getColor(R.color.button_normal_black));
        }

        setContentView(R.layout.activity_hotel_order_history_list);

        Intent intent = getIntent();
        orderCancelCode = intent.getIntExtra("order_cancel", -1);

        initViews();

        // The first load is a full reload of page 1.
        loadOrders(5, 1);
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.order_list_srl_refresh);
        backButton = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.order_list_lv_train);
        emptyView = (ImageView) findViewById(R.id.order_list_tv_empty);

        // The footer is inflated without a parent and added before setAdapter, because older
        // ListView versions accept footers only before an adapter is set.
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_footer, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_pb_progress);
        // The spinner stays hidden until a load-more starts.
        footerProgress.setVisibility(View.GONE);
        footerState = (TextView) footerView.findViewById(R.id.footer_tv_state);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);

        backButton.setOnClickListener(this);

        adapter = new HotelOrderHistoryAdapter(this, orderList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                // Opened after a cancellation: go back to hotel booking
                if (orderCancelCode == 800) {
                    Intent bookIntent = new Intent(this, HotelBookActivity.class);
                    startActivity(bookIntent);
                }
                finish();
                break;
        }
    }

    // loadType 5 reloads from the first page, other values append the next page
    private void loadOrders(final int loadType, int page) {
        // The flag is raised before the request is sent, so a scroll or swipe arriving meanwhile
        // is ignored.
        loading = true;
        // The page goes in as a query parameter, e.g. "?page=3".
        GetRequest request = OkGo.get(ApiUrls.HOTEL_ORDERS_INDEX + "?page=" + page);
        request.tag(this.requestTag).execute(new JsonCallback<ResultResponse<HotelOrderInfoResult>>(this, "") {
            @Override
            public void onSuccess(Response<ResultResponse<HotelOrderInfoResult>> response) {
                if (response.body().code == 0) {
                    // The list is cleared only after a successful reply, so a failed refresh keeps
                    // the rows already shown.
                    if (loadType == 5) {
                        HotelOrderHistoryActivity.this.orderList.clear();
                        HotelOrderHistoryActivity.this.page = 1;
                    }
                    List<HotelOrderInfo> dataBeanList = response.body().data.result;
                    if (dataBeanList != null && dataBeanList.size() > 0) {
                        // Example: after a refresh that returns rows, page goes from 1 to 2, so
                        // the next scroll load asks for page 2.
                        HotelOrderHistoryActivity.this.page += 1;
                        HotelOrderHistoryActivity.this.orderList.addAll(dataBeanList);
                        HotelOrderHistoryActivity.this.hasMore = true;
                    } else {
                        hasMore = false;
                        // The visibility block below re-checks the whole list, so this empty image
                        // is hidden again when earlier rows exist.
                        HotelOrderHistoryActivity.this.emptyView.setVisibility(View.VISIBLE);
                    }

                    HotelOrderHistoryActivity.this.loading = false;
                    refreshLayout.setRefreshing(false);
                    // The empty image and the footer depend on the accumulated list, not on the
                    // page just received.
                    if (HotelOrderHistoryActivity.this.orderList == null || HotelOrderHistoryActivity.this.orderList.size() == 0) {
                        HotelOrderHistoryActivity.this.emptyView.setVisibility(View.VISIBLE);
                        HotelOrderHistoryActivity.this.footerView.setVisibility(View.GONE);
                    } else {
                        HotelOrderHistoryActivity.this.emptyView.setVisibility(View.GONE);
                        HotelOrderHistoryActivity.this.footerView.setVisibility(View.VISIBLE);
                        if (hasMore) {
                            footerProgress.setVisibility(View.VISIBLE);
                            footerState.setText("加载中...");

                            // A page of fewer than 10 rows shows the end-of-list text with no
                            // spinner, e.g. 7 rows. hasMore stays true, however, so a later scroll
                            // to the bottom still requests the next page.
                            if (dataBeanList.size() < 10) {
                                footerProgress.setVisibility(View.GONE);
                                footerState.setText("已加载全部");
                            }
                        } else {
                            footerProgress.setVisibility(View.GONE);
                            footerState.setText("已加载全部");
                        }
                    }
                    HotelOrderHistoryActivity.this.adapter.notifyDataSetChanged();
                } else {
                    // A non-zero server code clears the loading state and shows the server message
                    // as a toast, and leaves the list unchanged.
                    loading = false;
                    String message = response.body().message;
                    ToastUtil.showToast(context, message);
                    refreshLayout.setRefreshing(false);
                    footerProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<ResultResponse<HotelOrderInfoResult>> response) {
                // Transport failures also clear both loading indicators before showing the dialog,
                // so later refreshes are possible again.
                loading = false;
                refreshLayout.setRefreshing(false);
                DialogUtil.showDialog(HotelOrderHistoryActivity.this, response.getException().getMessage(), "我知道了");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result of RESULT_OK for request code 100 closes this screen as well.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe during a running request starts nothing, and that request's callback stops the
        // refresh spinner.
        if (!loading) {
            loadOrders(5, 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The sum reaches totalItemCount, which includes the footer row, when the footer is on
        // screen. For example, items 10 to 14 visible out of 15 give 10 + 5 = 15. This check fires
        // on every scroll callback, so the hasMore and loading checks below prevent duplicate
        // requests.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (hasMore && !loading) {
                loadOrders(10, page);
                footerProgress.setVisibility(View.VISIBLE);
            }
        }
    }
}
