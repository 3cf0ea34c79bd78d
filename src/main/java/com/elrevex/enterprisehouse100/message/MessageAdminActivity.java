/*
 * Lists the entries of the category carried by the incoming "Message" extra, fetched from
 * ApiUrls.NOTIFICATION_CATEGORY with that category appended, and shows them through
 * AdminMessageAdapter on the activity_message_category layout. The first fetch starts in onCreate;
 * later ones come from pull-to-refresh, guarded by canRefresh, which is cleared when a request
 * starts and set again in onSuccess and onError.
 */
package com.elrevex.enterprisehouse100.message;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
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
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 站内通知页面
 */

public class MessageAdminActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TitleBar titleBar;

    /**
     * Evaluates to "MessageAdminActivity_get_category", distinct from MessageCategoryActivity's
     * tag because the simple class name differs.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_category";
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private ListView listView;
    private AdminMessageAdapter adapter;
    private List<MessageCategory> categories = new ArrayList<>();

    private boolean canRefresh = true;

    /**
     * Read once in onCreate; its category is appended to the URL on every fetch, so it must be set
     * before requestCategories runs.
     */
    private Message message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_category);
        // The intent must carry a "Message" extra, as MessageActivity.openMessage supplies; with
        // no extras at all getExtras() returns null and this line throws.
        message = (Message) getIntent().getExtras().get("Message");
        initViews();
        showLoadingDialog();
        // Unlike MessageActivity, this screen fetches once here and has no onResume refresh, so
        // returning to it keeps the old list.
        requestCategories();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.initTitle("站内通知", this);
        emptyView = (TextView) findViewById(R.id.message_category_tv_empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_category_srl);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.message_category_lv);
        adapter = new AdminMessageAdapter(this, categories);
        listView.setAdapter(adapter);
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
            // The swipe itself turns the spinner on, so only the request starts here; while
            // canRefresh is false the spinner stays until the running request ends.
            requestCategories();
        }
    }

    private void requestCategories() {
        canRefresh = false;
        // For an inbox message, "inbox" is appended directly to NOTIFICATION_CATEGORY with no
        // separator added here.
        GetRequest request = (GetRequest) OkGo.get(ApiUrls.NOTIFICATION_CATEGORY + message.category).tag(requestTag);
        request.execute(new JsonCallback<ResultResponse<List<MessageCategory>>>(this) {
            @Override
            public void onSuccess(Response<ResultResponse<List<MessageCategory>>> response) {
                categories.clear();
                List<MessageCategory> data = response.body().data;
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
                // Status 200 in onError shows the no-messages text, any other the network error
                // text; the list is emptied and canRefresh reset in both cases.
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
}
