/*
 * Lists the user's current hotel orders, ten per page, with pull-to-refresh, load-more on scroll,
 * and links to order details, cancellation and order history. loadOrders fetches one page, and its
 * callback updates the shared page counter, hasMore and loading flags, which onRefresh and the
 * scroll handlers read. onResume refreshes every time the screen returns, so changes made in the
 * detail screen or by cancelling show up. The row adapter receives this activity, and
 * openOrderInfo and showCancelDialog are public entry points for row actions.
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
import com.elrevex.enterprisehouse100.app.StatusFlags;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelOrderListAdapter;
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderListBean;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.dialog.CancelOrderDialog;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class HotelOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private ImageView emptyView;
    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerState;
    private HotelOrderListAdapter adapter;

    /**
     * Tag attached to every page request from this screen.
     */
    public final String requestTag = getClass().getSimpleName() + "_hotel_order_list";
    /**
     * The same list instance is given to the adapter and changed in place, so it must not be
     * reassigned.
     */
    private List<HotelOrderListBean.DataBean> orderList = new ArrayList<>();
    private boolean hasMore = false;

    private int orderCancelCode = -1;

    /**
     * Written by onScroll and read by onScrollStateChanged, because the idle event carries no
     * position of its own.
     */
    private int lastVisibleIndex, totalItemCount;
    /**
     * The next page number to request, advanced only when a page returns rows.
     */
    private int page = 1;
    /**
     * Guards against overlapping requests and is cleared in every callback branch.
     */
    private boolean loading = false;
    /**
     * Created on first use and reused for later orders.
     */
    private CancelOrderDialog cancelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.button_normal_black));
            window.setNavigationBarColor(this.getResources().getColor(R.color.button_normal_black));
        }

        setContentView(R.layout.activity_hotel_order_list);

        Intent intent = getIntent();
        orderCancelCode = intent.getIntExtra("order_cancel", -1);

        initViews();

        // If this first request is still running when onResume calls onRefresh, the loading flag
        // turns that refresh into a no-op.
        loadOrders(5, 1);
    }

    private void initViews() {
        // This activity is the click listener for both title bar icons, and their clicks arrive in
        // onClick.
        new TitleBar(this).setTitleWithIcons("酒店订单", R.mipmap.icon_back, this, R.mipmap.train_order_icon_history, this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.order_list_srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.order_list_lv_train);
        emptyView = (ImageView) findViewById(R.id.order_list_tv_empty);

        footerView = LayoutInflater.from(this).inflate(R.layout.layout_footer, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_pb_progress);
        // The spinner stays hidden until a page request updates the footer.
        footerProgress.setVisibility(View.GONE);
        footerState = (TextView) footerView.findViewById(R.id.footer_tv_state);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);

        adapter = new HotelOrderListAdapter(this, orderList);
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
            // The right title icon opens the order history screen.
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                Intent orderHistoryIntent = new Intent(this, HotelOrderHistoryActivity.class);
                startActivity(orderHistoryIntent);
                break;
        }
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume reloads page 1 after returning from any other screen.
        super.onResume();
        onRefresh();
    }

    // loadType 5 reloads from the first page, other values append the next page
    private void loadOrders(final int loadType, int page) {
        loading = true;
        // The URL is the page constant followed by the page number and fixed filters. For example,
        // page 2 ends in "2&per_page=10&in_processing=false".
        GetRequest request = OkGo.get(ApiUrls.HOTEL_ORDERS_PAGE + page + "&per_page=10&in_processing=false");
        request.tag(requestTag).execute(new JsonCallback<HotelOrderListBean>(this, "") {
            @Override
            public void onSuccess(Response<HotelOrderListBean> response) {
                // Any other code shows the server message.
                if (response.body().getCode().equals(StatusFlags.successCode)) {
                    // A full reload empties the list and resets the page counter only after a
                    // successful reply, so a failure keeps the old rows.
                    if (loadType == 5) {
                        HotelOrderListActivity.this.orderList.clear();
                        HotelOrderListActivity.this.page = 1;
                    }
                    List<HotelOrderListBean.DataBean> dataBeanList = response.body().getData();
                    if (dataBeanList != null && dataBeanList.size() > 0) {
                        // Example: the first page returns 10 rows, so page becomes 2 for the next
                        // load.
                        HotelOrderListActivity.this.page += 1;
                        HotelOrderListActivity.this.orderList.addAll(dataBeanList);
                        HotelOrderListActivity.this.hasMore = true;
                    } else {
                        hasMore = false;
                        HotelOrderListActivity.this.emptyView.setVisibility(View.VISIBLE);
                    }

                    HotelOrderListActivity.this.loading = false;
                    refreshLayout.setRefreshing(false);
                    // The empty image and the footer depend on the accumulated list, not on the
                    // page just received.
                    if (HotelOrderListActivity.this.orderList == null || HotelOrderListActivity.this.orderList.size() == 0) {
                        HotelOrderListActivity.this.emptyView.setVisibility(View.VISIBLE);
                        HotelOrderListActivity.this.footerView.setVisibility(View.GONE);
                    } else {
                        HotelOrderListActivity.this.emptyView.setVisibility(View.GONE);
                        HotelOrderListActivity.this.footerView.setVisibility(View.VISIBLE);
                        if (hasMore) {
                            footerProgress.setVisibility(View.VISIBLE);
                            footerState.setText("加载中...");

                            // 10 matches per_page in the URL, so a shorter page is shown as the
                            // last one.
                            if (dataBeanList.size() < 10) {
                                footerProgress.setVisibility(View.GONE);
                                footerState.setText("已加载全部");
                            }
                        } else {
                            footerProgress.setVisibility(View.GONE);
                            footerState.setText("已加载全部");
                        }
                    }
                    HotelOrderListActivity.this.adapter.notifyDataSetChanged();
                } else {
                    // A non-success code clears the loading state and shows the server message,
                    // and leaves the list unchanged.
                    loading = false;
                    String message = response.body().getMessage();
                    ToastUtil.showToast(context, message);
                    refreshLayout.setRefreshing(false);
                    footerProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<HotelOrderListBean> response) {
                // Clearing both indicators on failure lets the user retry with a swipe.
                loading = false;
                refreshLayout.setRefreshing(false);
                DialogUtil.showDialog(HotelOrderListActivity.this, response.getException().getMessage(), "我知道了");
            }
        });
    }

    /**
     * Passes the order number and the arrival and departure dates, parsed by CalendarDate, to the
     * detail screen. It starts that screen with request code 100 so onActivityResult can react to
     * its result.
     */
    public void openOrderInfo(HotelOrderListBean.DataBean orderItem) {
        Intent intent = new Intent(this, HotelOrderInfoActivity.class);
        intent.putExtra("order_no", orderItem.getNo());

        HotelOrderListBean.DataBean.ServiceOrderBean serviceOrder = orderItem.getService_order();
        intent.putExtra("start_calendar", CalendarDate.parseDate(serviceOrder.getArrival_date()));
        intent.putExtra("end_calendar", CalendarDate.parseDate(serviceOrder.getDeparture_date()));
        startActivityForResult(intent, 100);
    }

    /**
     * The first call builds the dialog with a callback that refreshes the list after a
     * cancellation. Later calls reuse it and only replace the order number.
     */
    public void showCancelDialog(HotelOrderListBean.DataBean dataBean) {
        if (cancelDialog == null) {
            cancelDialog = new CancelOrderDialog(this, dataBean.getNo(), () -> {
                onRefresh();
            });
        } else {
            cancelDialog.setOrderNo(dataBean.getNo());
        }
        cancelDialog.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the detail screen returns RESULT_OK for request 100, this list closes too.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // Called by the swipe gesture, by onResume and by the cancel dialog callback, and skipped
        // while a request is running.
        if (!loading) {
            loadOrders(5, 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The next page loads only once scrolling stops with the footer row visible. For example,
        // 11 orders plus the footer give a total of 12, and lastVisibleIndex 12 triggers the load.
        if (lastVisibleIndex == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!loading) {
                this.loadOrders(10, page);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The first visible index plus the visible count gives the position just past the last
        // visible row, which equals totalItemCount at the bottom.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }
}
