/*
 * Shows the user's group-room orders in a paged list with pull-to-refresh and load-more on scroll.
 * loadOrders fetches one page of 10, either replacing the list (type 5) or appending to it (type
 * 10), and then updates the empty text, the footer state and the adapter. The loading flag is set
 * before each request and cleared in every callback, so a refresh or a scroll is ignored while a
 * request is in flight. page holds the next page number to ask for. Rows call back into
 * openOrderInfo and showCancelDialog. When the activity resumes it reloads from page 1.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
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
import com.elrevex.enterprisehouse100.hotel.adapter.TuanFangOrderAdapter;
import com.elrevex.enterprisehouse100.hotel.bean.TuanFangBean;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.base.Request;
import com.elrevex.enterprisehouse100.unified.dialog.CancelOrderDialog;
import com.elrevex.enterprisehouse100.util.NetworkUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 团房订单列表
 */

public class TuanFangOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AbsListView.OnScrollListener{

    public static final String TAG = TuanFangOrderListActivity.class.getSimpleName();

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;
    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerState;

    private TuanFangOrderAdapter adapter;
    /**
     * scrollEnd and totalItemCount are written by onScroll and compared in onScrollStateChanged to
     * tell when the list bottom is visible.
     */
    private int scrollEnd;
    private int totalItemCount;
    private CancelOrderDialog cancelDialog;
    /**
     * Attached to every order request.
     */
    public final String requestTag = this.getClass().getSimpleName() + "_tuanfang_order_list";
    /**
     * Handed to the adapter at setup and never reassigned; it is only cleared or appended to
     * before notifyDataSetChanged.
     */
    private List<TuanFangBean.DataBean> dataList = new ArrayList<>();
    /**
     * True after a page came back non-empty and false after an empty one; it chooses the footer
     * text.
     */
    private boolean hasMore = false;
    private int orderCancel = -1;//为800时返回前打开酒店预订页
    /**
     * The next page to request. It is reset to 1 on refresh and incremented after each non-empty
     * page: a refresh returning 10 orders leaves it at 2, so the next scroll to the bottom asks
     * for page 2.
     */
    private int page = 1;
    private boolean loading = false;//是否正在加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.button_normal_black));
            window.setNavigationBarColor(getResources().getColor(R.color.button_normal_black));
        }
        setContentView(R.layout.activity_tuanfang_order_list);
        // Defaults to -1 when the starting intent carries no "order_cancel" extra.
        orderCancel = getIntent().getIntExtra("order_cancel", -1);
        initViews();
        showWaitDialog("获取订单中...");
        // This first load sets loading to true, so the onRefresh that onResume runs right after is
        // skipped rather than sending a second request.
        loadOrders(5, 1);
    }

    private void initViews() {
        ImageView toolbarIvLeft = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.order_list_srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.order_list_lv_train);
        emptyView = (TextView) findViewById(R.id.order_list_tv_empty);
        // The footer is inflated with no parent and added before setAdapter; on older Android
        // versions addFooterView must be called before the adapter is set.
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_footer, null);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.footer_pb_progress);
        footerProgress.setVisibility(View.GONE);
        footerState = (TextView) footerView.findViewById(R.id.footer_tv_state);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        adapter = new TuanFangOrderAdapter(this, dataList);
        listView.setAdapter(adapter);
        toolbarIvLeft.setOnClickListener(this);
        new TitleBar(this).initTitle("团房订单", this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                // Only the value 800 opens the hotel booking screen; the activity finishes either
                // way.
                if (orderCancel == 800) {
                    Intent intent = new Intent(this, HotelBookActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after an order's details, so the
        // list is reloaded from page 1.
        onRefresh();
    }

    /**
     * 获取订单数据
     *
     * @param type 加载方式，5为刷新，10为加载更多
     * @param pag  页码
     */
    private void loadOrders(int type, int pag) {
        // Without a network, loading is left as it was and only the error text is shown; the list
        // keeps its old rows.
        if (NetworkUtil.isNetworkConnected(this)) {
            loading = true;
            // The page number is appended to ApiUrls.SIKES_ORDERS_PAGE with a fixed page size of
            // 10; for example pag 3 gives the constant followed by "3&per_page=10".
            GetRequest<TuanFangBean> request = HttpRequests.<TuanFangBean>get(ApiUrls.SIKES_ORDERS_PAGE + pag + "&per_page=10").tag(requestTag);
            request.execute(new JsonCallback<TuanFangBean>(this) {
                @Override
                public void onStart(Request<TuanFangBean, ? extends Request> request) {
                    super.onStart(request);
                    Log.e(TAG, "request url:" + request.getUrl());
                }

                @Override
                public void onSuccess(HttpResponse<TuanFangBean> response) {
                    dismissWaitDialog();
                    // Any other code takes the failure branch, which keeps the current list.
                    if (response.body().getCode().equals(StatusFlags.successCode)) {
                        //刷新时清空原来的订单列表
                        if (type == 5) {
                            dataList.clear();
                            // page goes back to 1 so that the increment below makes it 2 after a
                            // refresh that returned data.
                            page = 1;
                        }
                        List<TuanFangBean.DataBean> datas = response.body().getData();
                        // An empty or null page leaves page unchanged and sets hasMore to false,
                        // which stops the footer from showing the spinner.
                        if (datas != null && datas.size() > 0) {
                            page++;
                            dataList.addAll(datas);
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                        //加载成功
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        // dataList is never null here; the empty message replaces the list only
                        // when no orders are held at all.
                        if (dataList == null || dataList.size() == 0) {
                            emptyView.setText("查询不到订单哦(⊙﹏⊙)");
                            emptyView.setVisibility(View.VISIBLE);
                            footerView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            footerView.setVisibility(View.VISIBLE);
                            if (hasMore) {
                                footerProgress.setVisibility(View.VISIBLE);
                                footerState.setText("加载中...");
                                // A short page, for example 7 orders, shows "all loaded" while
                                // hasMore stays true, so reaching the bottom still asks for the
                                // next page; an empty reply then sets hasMore to false.
                                if(datas.size()<10){
                                    footerProgress.setVisibility(View.GONE);
                                    footerState.setText("已加载全部");
                                }
                            } else {
                                footerProgress.setVisibility(View.GONE);
                                footerState.setText("已加载全部");
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        //加载失败
                        loading = false;
                        refreshLayout.setRefreshing(false);
                        // A failed reply only stops the spinner; the footer text stays as it was
                        // and no message is shown.
                        footerProgress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onError(HttpResponse<TuanFangBean> response) {
                    dismissWaitDialog();
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    // The error dialog shows the exception message, so this relies on the response
                    // carrying an exception.
                    DialogUtil.showDialog(TuanFangOrderListActivity.this, response.getException().getMessage(), "我知道了");
                }


            });
        } else {
            // The wait dialog and the refresh spinner are cleared here as well, because no
            // callback will run.
            dismissWaitDialog();
            refreshLayout.setRefreshing(false);
            emptyView.setText("网络出错了ಥ_ಥ");
            emptyView.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 100 and RESULT_OK closes this list too.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onRefresh() {
        // A skipped refresh leaves the pull-to-refresh spinner running until the load in flight
        // reaches its callback, which stops it.
        if (!loading) {//没有正在加载时
            loadOrders(5, 1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // The counts include the footer. For example, with 10 orders plus the footer, first
        // visible 5 and 6 visible, scrollEnd is 11 and equals the total of 11, so an idle scroll
        // at that point loads the next page.
        if (scrollEnd == totalItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//判断是否是最后一个（加载更多）和停止滚动
            if (!loading) {//没有正在加载时
                loadOrders(10, page);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Index one past the last visible row; onScrollStateChanged compares it with the total
        // item count.
        scrollEnd = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * 打开订单详情
     *
     * @param tuanFangBean 订单
     */
    public void openOrderInfo(TuanFangBean.DataBean tuanFangBean) {
        Intent intent = new Intent(this, TuanFangOrderInfoActivity.class);
        // The detail screen receives the whole order under the key "dataBean".
        intent.putExtra("dataBean", tuanFangBean);
        startActivity(intent);
    }

    /**
     * 取消订单对话框
     *
     * @param flightOrdersBean 订单
     */
    public void showCancelDialog(TuanFangBean.DataBean flightOrdersBean) {
        // The dialog is created once and reused; later calls only swap in the new order number,
        // and the callback given at creation refreshes the list when the dialog invokes it.
        if (cancelDialog == null) {
            cancelDialog = new CancelOrderDialog(this, flightOrdersBean.getNo(), () -> onRefresh());
        } else {
            cancelDialog.setOrderNo(flightOrdersBean.getNo());
        }
        cancelDialog.showDialog();
    }

}
