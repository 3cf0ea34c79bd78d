/*
 * Lists the entries of one message category, named by the incoming "Message" extra, and opens
 * matching detail screens. onCreate reads the extra, titles the bar through categoryTitle and
 * fetches ApiUrls.NOTIFICATION_CATEGORY plus the category; pull-to-refresh repeats the fetch while
 * canRefresh prevents overlapping requests. openCategory routes an entry by its category and
 * item_type, passing an order number or approval id, and closes this list after launching a
 * screen.
 */
package com.elrevex.enterprisehouse100.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.bus.activity.BusOrderDetailActivity;
import com.elrevex.enterprisehouse100.car.activity.CarDetailActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneOrderPayActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDoubleInfoActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightInfoActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderInfoActivity;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.reception.activity.EstimateOrderDetailActivity;
import com.elrevex.enterprisehouse100.train.activity.TrainOrderDetailNewActivity;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息分类页面
 */

public class MessageCategoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TitleBar titleBar;

    /**
     * Evaluates to "MessageCategoryActivity_get_category".
     */
    public final String requestTag = getClass().getSimpleName() + "_get_category";
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private ListView listView;
    private MessageCategoryAdapter adapter;
    private List<MessageCategory> categories = new ArrayList<>();

    private boolean canRefresh = true;

    /**
     * Set from the "Message" extra in onCreate before initViews, since both the title and the
     * request URL read its category.
     */
    private Message message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_category);
        // Throws if the intent has no extras; MessageActivity.openMessage puts the "Message" extra
        // in both of its branches.
        message = (Message) getIntent().getExtras().get("Message");
        initViews();
        showLoadingDialog();
        // Fetched once here; there is no onResume refresh, so later reloads come only from the
        // swipe.
        requestCategories();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.initTitle(categoryTitle(message.category), this);
        emptyView = (TextView) findViewById(R.id.message_category_tv_empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_category_srl);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.message_category_lv);
        adapter = new MessageCategoryAdapter(this, categories);
        listView.setAdapter(adapter);
    }

    /**
     * Maps the four known category keys to titles; any other value, including null, leaves the
     * title blank. Calling equals on the literal keeps a null category from throwing.
     */
    private String categoryTitle(String category) {
        String title = "";
        if ("inbox".equals(category)) {
            title = "站内通知";
        } else if ("order_change".equals(category)) {
            title = "订单更新";
        } else if ("approve".equals(category)) {
            title = "审批消息";
        } else if ("reimburse".equals(category)) {
            title = "报销通知";
        }
        return title;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (canRefresh) {
            // The swipe turns the spinner on itself; while a request runs, further swipes start
            // nothing.
            requestCategories();
        }
    }

    private void requestCategories() {
        canRefresh = false;
        // e.g. an "order_change" message fetches NOTIFICATION_CATEGORY with "order_change"
        // appended directly.
        GetRequest request = (GetRequest) OkGo.get(ApiUrls.NOTIFICATION_CATEGORY + message.category).tag(requestTag);
        request.execute(new JsonCallback<ResultResponse<List<MessageCategory>>>(this) {
            @Override
            public void onSuccess(Response<ResultResponse<List<MessageCategory>>> response) {
                categories.clear();
                List<MessageCategory> data = response.body().data;
                // A null or empty data list leaves categories empty, which shows the empty text
                // below.
                if (data != null && data.size() > 0) {
                    categories.addAll(data);
                }
                if (categories.size() == 0) {
                    emptyView.setText("暂无新消息哦(⊙﹏⊙)");
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                canRefresh = true;
            }

            @Override
            public void onError(Response<ResultResponse<List<MessageCategory>>> response) {
                // Status 200 in onError shows the no-messages text; other codes show the network
                // error text.
                if (response.code() == 200) {
                    emptyView.setText("暂无新消息哦(⊙﹏⊙)");
                } else {
                    emptyView.setText("网络出错了ಥ_ಥ");
                }
                emptyView.setVisibility(View.VISIBLE);
                categories.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                canRefresh = true;
            }

            @Override
            public void onFinish() {
                // The loading dialog is closed only here, not in onSuccess or onError.
                dismissWaitDialog();
            }
        });
    }

    /**
     * 点击消息，进入订单详情或审批详情
     */
    public void openCategory(MessageCategory category) {
        // Entries with operable false are ignored entirely.
        if (category.operable) {
            Intent intent = null;
            // Order changes and reimbursement notices both route by item_type and pass order.no as
            // "order_no", so order must be present for these branches.
            if ("order_change".equals(category.category) || "reimburse".equals(category.category)) {
                if ("TaxiOrder".equals(category.item_type)) {
                    intent = new Intent(this, CarDetailActivity.class);
                    intent.putExtra("order_no", category.order.no);
                } else if ("TrainOrder".equals(category.item_type)) {
                    intent = new Intent(this, TrainOrderDetailNewActivity.class);
                    intent.putExtra("order_no", category.order.no);
                } else if ("CarOrder".equals(category.item_type)) {
                    intent = new Intent(this, EstimateOrderDetailActivity.class);
                    intent.putExtra("order_no", category.order.no);
                } else if ("FlightOrder".equals(category.item_type)) {
                    intent = new Intent(this, PlaneOrderPayActivity.class);
                    intent.putExtra("order_no", category.order.no);
                } else if ("InternationalFlightOrder".equals(category.item_type)) {
                    // International flights pick the screen by order_type: "1" opens
                    // FlightInfoActivity, any other value, including null, opens
                    // FlightDoubleInfoActivity; both also get isMessage true.
                    if ("1".equals(category.order.order_type)) {
                        intent = new Intent(this, FlightInfoActivity.class);
                    } else {
                        intent = new Intent(this, FlightDoubleInfoActivity.class);
                    }
                    intent.putExtra("order_no", category.order.no);
                    intent.putExtra("isMessage", true);
                } else if ("BusOrder".equals(category.item_type)) {
                    intent = new Intent(this, BusOrderDetailActivity.class);
                    intent.putExtra("order_no", category.order.no);
                } else if ("HotelOrder".equals(category.item_type)) {
                    intent = new Intent(this, HotelOrderInfoActivity.class);
                    intent.putExtra("order_no", category.order.no);
                }
                // If item_type matches none of the order types, intent is still null and the tap
                // is ignored.
                if (intent != null) {
                    startActivity(intent);
                    // finish() drops this list from the back stack, so leaving the detail screen
                    // returns past it.
                    finish();
                }

            } else if ("approve".equals(category.category)) {
                // Approval entries pass approve.id as "id", so approve must be present; any other
                // category, such as inbox, does nothing.
                Intent intent1 = new Intent(this, ApprovalDetailActivity.class);
                intent1.putExtra("id", category.approve.id);
                startActivity(intent1);
                finish();
            }
        }
    }
}
