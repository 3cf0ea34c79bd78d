/*
 * Shows the user's train orders twenty at a time, filtered by a tab (currentTab 1 or 2) and, on
 * tab 1, by two toggle flags sent with each request. onRefresh empties the list, resets
 * loadedPages and asks for page 1, while onLoadMore asks for loadedPages + 1. Both are gated by
 * canRequest, which requestOrders clears and each callback sets again. requestSerial lets only the
 * newest request's callbacks touch the shared list and views. A reload starts from autoRefresh in
 * onCreate, on every onResume, on a tab or filter change, and after an order is cancelled through
 * the dialog.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.Intent;
import android.graphics.Paint;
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
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.train.adapter.TrainOrderListAdapter;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.unified.dialog.CancelOrderDialog;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.view.MySwipeRefreshLayout;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class TrainOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {

    private TextView emptyText;
    private ListView orderListView;
    private MySwipeRefreshLayout refreshLayout;
    private ImageView personIcon;
    private ImageView disuseIcon;
    private View bottomLayout;
    private TextView allTab;
    private TextView waitTab;

    /**
     * Attached to every list request this activity makes, so all of them share one tag.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_order_list";

    /**
     * The same instance is handed to the adapter in findView, so it is only cleared and filled in
     * place, never reassigned, and each change needs notifyDataSetChanged.
     */
    private List<TrainOrderList> orders = new ArrayList<>();
    private TrainOrderListAdapter adapter;
    /**
     * Pages appended since the last refresh. At 0 the next successful answer replaces the list;
     * after page 1 arrives it is 1, so the next load-more asks for page 2.
     */
    private int loadedPages = 0;
    /**
     * False while a list request is in flight; onRefresh and onLoadMore do nothing until a
     * callback sets it back.
     */
    private boolean canRequest = true;
    /**
     * Number of the most recent list request; responses carrying an older number are ignored.
     */
    private int requestSerial = 0;
    /**
     * 1 is the tab bound to order_list_tv_all and 2 the one bound to order_list_tv_wait; the
     * number goes into the request URL as is.
     */
    private int currentTab = 1;
    private TitleBar titleBar;
    /**
     * Sent with every request together with personChecked; each is flipped by its own icon in
     * onClick.
     */
    private boolean disuseChecked;
    private boolean personChecked;
    /**
     * Built on first use and then reused, with only its order number swapped.
     */
    private CancelOrderDialog actionDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_order_list);

        // Must run before initTip and autoRefresh, because it creates the adapter and registers
        // this activity as the refresh and load listener.
        findView();

        //小提示
        initTip();

        refreshLayout.autoRefresh();
    }

    private void findView() {
        titleBar = new TitleBar(this);
        // This activity is passed as the listener for both title icons, so their taps arrive in
        // onClick under the toolbar ids.
        titleBar.initTitle("火车票订单", R.mipmap.icon_back, this, R.mipmap.train_order_icon_search, this);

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
        emptyText = (TextView) findViewById(R.id.order_list_tv_empty);
        adapter = new TrainOrderListAdapter(this, orders);
        orderListView.setAdapter(adapter);

        disuseIcon.setOnClickListener(this);
        personIcon.setOnClickListener(this);
        waitTab.setOnClickListener(this);
        allTab.setOnClickListener(this);

    }

    //新用户提示
    private TextView tipKnowText;
    private View topTipLayout;

    /**
     * The tip shows until the user taps the underlined text, which stores false under the same
     * preference key; the default of true makes it show on a first start.
     */
    private void initTip() {
        topTipLayout = findViewById(R.id.order_list_ll_top_tip);
        tipKnowText = (TextView) findViewById(R.id.order_list_tv_tip_know);
        // Paint.setFlags replaces the whole flag set, leaving only the underline flag on this
        // text.
        tipKnowText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        if (PreferenceStore.getBooleanPreference(this, "EnterPrise_first_start", "TrainHistoryTip", true) == false) {
            topTipLayout.setVisibility(View.GONE);
        } else {
            topTipLayout.setVisibility(View.VISIBLE);
        }
        tipKnowText.setOnClickListener(this);
        topTipLayout.setOnClickListener(this);
    }

    /**
     * Filter toggles and tab switches both end in a reload from page 1; the tip, search and back
     * icons open other screens or close this one.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_list_iv_disuse:
                // Flipping the flag changes the icon first; onRefresh then sends the new value,
                // unless a request is still in flight.
                disuseChecked = !disuseChecked;
                if (disuseChecked) {
                    disuseIcon.setImageResource(R.mipmap.approval_person_icon_select);
                } else {
                    disuseIcon.setImageResource(R.mipmap.approval_person_icon_unselect);
                }
                onRefresh();
                break;
            case R.id.order_list_iv_person:
                personChecked = !personChecked;
                if (personChecked) {
                    personIcon.setImageResource(R.mipmap.approval_person_icon_select);
                } else {
                    personIcon.setImageResource(R.mipmap.approval_person_icon_unselect);
                }
                onRefresh();
                break;
            case R.id.order_list_tv_all:
                // Choosing the tab already shown does nothing; the bottom filter bar is visible
                // only on tab 1.
                if (currentTab != 1) {
                    bottomLayout.setVisibility(View.VISIBLE);
                    selectTab(1);
                }
                break;
            case R.id.order_list_tv_wait:
                if (currentTab != 2) {
                    bottomLayout.setVisibility(View.GONE);
                    selectTab(2);
                }
                break;
            case R.id.order_list_ll_top_tip: // 历史订单
                startActivity(new Intent(this, TrainOldOrderListActivity.class));
                break;
            case R.id.order_list_tv_tip_know:
                // Storing false makes initTip hide the tip on later starts.
                PreferenceStore.putBooleanPreference(this, "EnterPrise_first_start", "TrainHistoryTip", false);
                topTipLayout.setVisibility(View.GONE);
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                startActivity(new Intent(this, TrainOrderListSearchActivity.class));
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }

    }

    /**
     * canRequest is forced back to true before onRefresh, so a tab change starts a request even
     * while an older one runs; the raised requestSerial then makes the older answer be ignored.
     */
    private void selectTab(int tabNum) {
        currentTab = tabNum;
        if (tabNum == 1) {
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
        // Clearing here empties the screen at once instead of leaving the other tab's rows until
        // the answer comes.
        orders.clear();
        adapter.notifyDataSetChanged();
        canRequest = true;
        onRefresh();
    }

    /**
     * Raises requestSerial and keeps its own copy, so only the newest request's callbacks act.
     * Pages hold 20 rows, the same number the success callback compares against.
     */
    private void requestOrders(int pageIndex) {
        canRequest = false;
        final int serial = ++requestSerial;
        ((GetRequest) OkGo.get(ApiUrls.getTrainOrdersUrl(currentTab, "", pageIndex, 20, disuseChecked, personChecked)).tag(requestTag))
                .execute(new JsonCallback<ResultResponse<List<TrainOrderList>>>(this) {

                    @Override
                    public void onSuccess(Response<ResultResponse<List<TrainOrderList>>> response) {
                        // A stale answer returns without touching the list, the page count or
                        // canRequest.
                        if (serial != requestSerial) return;
                        List<TrainOrderList> orderList = response.body().data;
                        // loadedPages of 0 means this answer is page 1 after a refresh, so it
                        // replaces the list rather than appending to it.
                        if (loadedPages == 0) {
                            orders.clear();
                        }
                        loadedPages++;
                        if (orderList != null && orderList.size() > 0) {
                            orders.addAll(orderList);
                        }
                        canRequest = true;
                        // Load-more stays enabled only when this page came back full: 20 rows
                        // allow page loadedPages + 1, while 13 rows end paging. The last argument
                        // says whether the list holds any row.
                        refreshLayout.setLoadState(false, false, (orderList != null && orderList.size() >= 20), (orders != null && orders.size() > 0));
                        if (orders == null || orders.size() == 0) {
                            emptyText.setText("查询不到订单哦(⊙﹏⊙)");
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<ResultResponse<List<TrainOrderList>>> response) {
                        if (serial != requestSerial) return;
                        // A failure that still has status 200 shows the no-orders text, and any
                        // other status shows the network-error text. Rows already shown stay, and
                        // loadedPages is unchanged, so a later load-more asks for the same page
                        // again.
                        if (response.code() == 200) {
                            emptyText.setText("查询不到订单哦(⊙﹏⊙)");
                        } else {
                            emptyText.setText("网络出错了ಥ_ಥ");
                        }
                        emptyText.setVisibility(View.VISIBLE);
                        canRequest = true;
                        refreshLayout.setLoadState(false, false, false, false);
                    }

                });
    }

    /**
     * A type 2 order whose state is not "issued" opens TrainRobDetailActivity, and every other
     * order opens TrainOrderDetailNewActivity; both get only the order number.
     */
    public void openOrderDetail(TrainOrderList order) {
        if (order.service_order.order_type == 2 && !"issued".equals(order.state)) {
            Intent intent = new Intent(this, TrainRobDetailActivity.class);
            intent.putExtra("order_no", order.no);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, TrainOrderDetailNewActivity.class);
            intent.putExtra("order_no", order.no);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to this screen, so changes made on a detail or search screen
        // show up; while a request is in flight the call is dropped.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (canRequest) {
            refreshLayout.setRefreshing(true);
            orders.clear();
            adapter.notifyDataSetChanged();
            loadedPages = 0;
            requestOrders(1);
        }
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded; it is ignored while a request is in flight.
        if (canRequest)
            requestOrders(loadedPages + 1);
    }


    /**
     * The cancel callback is bound when the dialog is first built and always reloads from page 1,
     * whichever order was cancelled.
     */
    public void showActionDialog(final TrainOrderList order) {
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
