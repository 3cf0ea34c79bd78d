/*
 * Searches train orders by keyword while the user types, twenty rows per page, with load-more for
 * further pages. afterTextChanged throttles the search: it starts at once when more than 200 ms
 * have passed since the last search began, and otherwise one delayed re-run is scheduled in place
 * of any earlier one. requestOrders clears canRequest, and refreshUi redraws the list, shows or
 * hides the empty text and sets it back. The pageIndex field holds the last page loaded for the
 * current keyword, and cancelling an order through the dialog reloads page 1.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TrainOrderListSearchActivity extends BaseActivity implements View.OnClickListener, MySwipeRefreshLayout.OnLoadListener {

    private ImageView backIcon;
    private ImageView clearIcon;
    private EditText searchEdit;
    private MySwipeRefreshLayout refreshLayout;
    private ListView orderListView;
    private TextView emptyText;

    private CancelOrderDialog actionDialog;

    /**
     * Attached to every search request made here.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_search_list";
    /**
     * Shared with the adapter, so it is cleared and filled in place and then redrawn through
     * refreshUi.
     */
    private List<TrainOrderList> orders = new ArrayList<>();
    private TrainOrderListAdapter adapter;
    private String keyword;
    /**
     * Time the last immediate search began; a change within 200 ms of it is put off instead of
     * searched.
     */
    private long lastSearchTime = 0;
    /**
     * Pages loaded for the current keyword; an answer to page 1 replaces the list.
     */
    private int pageIndex = 0;
    /**
     * False from the start of a request until refreshUi runs in its callback; onLoadMore checks
     * it.
     */
    private boolean canRequest = true;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_order_list_search);

        initViews();
    }

    private void initViews() {
        backIcon = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        clearIcon = (ImageView) findViewById(R.id.toolbar_iv_clear);
        searchEdit = (EditText) findViewById(R.id.toolbar_tv_search);

        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.order_list_srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnLoadListener(this);
        orderListView = (ListView) findViewById(R.id.order_list_lv_train);
        emptyText = (TextView) findViewById(R.id.order_list_tv_empty);
        adapter = new TrainOrderListAdapter(this, orders);
        orderListView.setAdapter(adapter);

        backIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            // A change made inside the window is searched once the window has passed.
            private final Runnable pendingSearch = () -> afterTextChanged(searchEdit.getText());

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Dropping the earlier pending run keeps at most one delayed search queued.
                searchEdit.removeCallbacks(pendingSearch);
                if (StringUtil.isNotEmpty(s.toString())) {
                    keyword = s.toString();
                    pageIndex = 0;
                    clearIcon.setVisibility(View.VISIBLE);
                    // Example: a search starts at 0 ms and a key at 120 ms is put off to 320 ms,
                    // where 320 - 0 > 200 lets it run.
                    long currentTime = System.currentTimeMillis();
                    // a change within 200 ms of the previous search is searched once that window
                    // has passed
                    if ((currentTime - lastSearchTime) > 200) {
                        lastSearchTime = currentTime;
                        requestOrders(1);
                    } else {
                        searchEdit.postDelayed(pendingSearch, 200);
                    }
                } else {
                    // Emptying the field only hides the clear icon; the list, the keyword and any
                    // request in flight are left as they are.
                    clearIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.toolbar_iv_clear:
                // setText("") runs afterTextChanged with empty text, which cancels any pending
                // search and hides the clear icon before the list is emptied.
                searchEdit.setText("");
                pageIndex = 0;
                orders.clear();
                refreshUi();
                break;
        }

    }

    /**
     * The parameter hides the field of the same name: the callback tests and stores the page that
     * was asked for, and a page-1 answer replaces the list.
     */
    private void requestOrders(int pageIndex) {
        canRequest = false;
        ((GetRequest) OkGo.get(ApiUrls.getTrainKeywordOrdersUrl(keyword, pageIndex)).tag(requestTag))
                .execute(new JsonCallback<ResultResponse<List<TrainOrderList>>>(this) {

                    @Override
                    public void onSuccess(Response<ResultResponse<List<TrainOrderList>>> response) {
                        List<TrainOrderList> orderList = response.body().data;
                        if (pageIndex == 1) {
                            orders.clear();
                        }
                        // Written through the outer instance so the field, not the parameter,
                        // records the page just loaded.
                        TrainOrderListSearchActivity.this.pageIndex = pageIndex;
                        if (orderList != null && orderList.size() > 0) {
                            orders.addAll(orderList);
                        }
                        refreshUi();
                        // Set after refreshUi, which resets it: a full page of twenty lets the next page load.
                        refreshLayout.setLoadState(false, false, (orderList != null && orderList.size() >= 20), (orders != null && orders.size() > 0));
                    }

                    @Override
                    public void onError(Response<ResultResponse<List<TrainOrderList>>> response) {
                        // refreshUi shows the no-orders text whenever the list is empty, and a
                        // status other than 200 then swaps in the network-error text; pageIndex is
                        // left as it was, so load-more retries the same page.
                        refreshUi();
                        if (response.code() != 200) {
                            emptyText.setText("网络出错了ಥ_ಥ");
                        }
                    }

                });
    }

    @Override public void onLoadMore() {
        if (canRequest)
            requestOrders(pageIndex + 1);
    }

    /**
     * Turns load-more off; a caller that wants it on must call setLoadState again afterwards, as
     * onSuccess does.
     */
    private void refreshUi() {
        adapter.notifyDataSetChanged();
        refreshLayout.setLoadState(false, false, false, false);
        if (orders.size() == 0) {
            emptyText.setText("查询不到订单哦(⊙﹏⊙)");
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
        canRequest = true;
    }

    /**
     * Every result opens TrainOrderDetailNewActivity, whatever the order type.
     */
    public void openOrderDetail(TrainOrderList order) {
        Intent intent = new Intent(this, TrainOrderDetailNewActivity.class);
        intent.putExtra("order_no", order.no);
        startActivity(intent);
    }

    public void showActionDialog(final TrainOrderList order) {
        if (actionDialog == null) {
            actionDialog = new CancelOrderDialog(this, order.no, new CancelOrderDialog.CancelOrderCallback() {
                @Override
                public void onCanceled() {
                    // Reloads page 1 for the current keyword without checking canRequest.
                    pageIndex = 0;
                    requestOrders(1);
                }
            });
        } else {
            actionDialog.setOrderNo(order.no);
        }
        actionDialog.show();
    }

}
