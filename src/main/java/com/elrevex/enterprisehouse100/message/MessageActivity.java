/*
 * Shows the message summary list: each resume calls onRefresh, which fetches ApiUrls.NOTIFICATIONS
 * and refills the messages list that MessageAdapter displays. The canRefresh flag stops a second
 * request from starting while one is in flight, and both onSuccess and onError reset it and stop
 * the spinner. openMessage opens the inbox category in MessageAdminActivity and any other category
 * in MessageCategoryActivity, passing the Message as the "Message" extra.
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
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */

public class MessageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TitleBar titleBar;

    /**
     * Evaluates to "MessageActivity_get_message"; requestMessages tags its request with it.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_message";
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private ListView listView;
    private MessageAdapter adapter;
    /**
     * Passed to MessageAdapter in initViews and afterwards only cleared and refilled in place,
     * never reassigned, before notifyDataSetChanged.
     */
    private List<Message> messages = new ArrayList<>();

    /**
     * False from the moment a request starts until onSuccess or onError runs; onRefresh does
     * nothing in between.
     */
    private boolean canRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initViews();
        // No request starts here; the first fetch comes from onResume, which runs after onCreate.
        showLoadingDialog();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.initTitle("消息", this);
        emptyView = (TextView) findViewById(R.id.message_tv_empty);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.message_srl);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.message_lv);
        adapter = new MessageAdapter(this, messages);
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
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume reloads the list when returning from a detail screen.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (canRefresh) {
            refreshLayout.setRefreshing(true);
            requestMessages();
        }
    }

    private void requestMessages() {
        canRefresh = false;
        GetRequest request = (GetRequest) OkGo.get(ApiUrls.NOTIFICATIONS).tag(requestTag);
        request.execute(new JsonCallback<ResultResponse<List<Message>>>(this) {
            @Override
            public void onSuccess(Response<ResultResponse<List<Message>>> response) {
                messages.clear();
                List<Message> data = response.body().data;
                // A null or empty data list leaves messages empty, which shows the empty text
                // below.
                if (data != null && data.size() > 0) {
                    messages.addAll(data);
                }
                if (messages.size() == 0) {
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
            public void onError(Response<ResultResponse<List<Message>>> response) {
                // A 200 status that still ends in onError shows the no-messages text; any other
                // code shows the network error text. Either way the list is emptied.
                if (response.code() == 200) {
                    emptyView.setText("暂无新消息哦(⊙﹏⊙)");
                } else {
                    emptyView.setText("网络出错了ಥ_ಥ");
                }
                emptyView.setVisibility(View.VISIBLE);
                messages.clear();
                adapter.notifyDataSetChanged();
                refreshLayout.setRefreshing(false);
                canRefresh = true;
            }

            @Override
            public void onFinish() {
                dismissWaitDialog();
            }
        });
    }

    /**
     * 进入消息明细
     */
    public void openMessage(Message message) {
        // Only "inbox" goes to MessageAdminActivity; every other value, including null, goes to
        // MessageCategoryActivity. Both read the "Message" extra back in onCreate.
        if ("inbox".equals(message.category)) {
            Intent intent = new Intent(this, MessageAdminActivity.class);
            intent.putExtra("Message", message);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MessageCategoryActivity.class);
            intent.putExtra("Message", message);
            startActivity(intent);
        }
    }
}
