/*
 * Searches people by keyword as the user types and returns the tapped person to the caller as
 * approver. Text changes reach searchPersons through a 200 ms throttle kept in lastSearchTime. A
 * change that arrives too soon posts a delayed rerun on the input view, and empty input clears the
 * results instead. Each response replaces the shared results list that the adapter shows. A tapped
 * item is sent back under the "ApprovalPerson" extra with RESULT_OK, unless it carries the
 * signed-in user's name.
 */
package com.elrevex.enterprisehouse100.approval;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 审批搜索
 */
public class ApprovalSearchActivity extends BaseActivity implements View.OnClickListener {

    // 返回
    private ImageView backIcon;

    // 输入框
    private EditText keywordInput;

    // 清除按钮
    private ImageView clearIcon;

    // 空布局
    private TextView emptyView;

    // 搜索结果
    private ListView resultListView;

    // 搜索结果适配器
    private ApprovalPersonAdapter adapter;

    // 搜索结果
    private List<ApprovalPerson> results = new ArrayList<ApprovalPerson>();

    // 自己的用户信息
    private UserInfo currentUser;

    // 网络请求标签
    public final String requestTag = getClass().getSimpleName() + "_get_data";

    // 上次搜索时间
    private long lastSearchTime = 0;

    // 上次搜索内容
    private String lastKeyword = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_search);
        currentUser = UserInfo.getUserInfo(this);
        // bindListeners must follow initViews, since it attaches to views that initViews looks up.
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        backIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);

        keywordInput.addTextChangedListener(new TextWatcher() {
            // A change made inside the window is searched once the window has passed.
            private final Runnable pendingSearch = () -> afterTextChanged(keywordInput.getText());

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancels any queued rerun first, so at most one is pending, and clearing the text
                // drops it too.
                keywordInput.removeCallbacks(pendingSearch);
                if (StringUtil.isNotEmpty(s.toString())) {
                    showClearButton();
                    // Because lastSearchTime starts at 0, the first non-empty text searches at
                    // once. If a search ran at t=1000 and a key arrives at t=1100, the gap of 100
                    // is not over 200, so a rerun is queued for about t=1300. That rerun reads the
                    // current text, and its gap of about 300 lets the search go through.
                    long currentTime = System.currentTimeMillis();
                    // Throttles requests: text entered within 200 ms of the last search is
                    // searched once that window has passed.
                    if (currentTime - lastSearchTime > 200) {
                        lastKeyword = s.toString();
                        lastSearchTime = currentTime;
                        searchPersons(lastKeyword);
                    } else {
                        keywordInput.postDelayed(pendingSearch, 200);
                    }
                } else {
                    // Empty input clears the results and the clear icon without any request.
                    resetSearch();
                }
            }
        });

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Search results are not filtered, so the self check happens here by comparing
                // names with the signed-in user.
                if (currentUser.name.equals(results.get(position).name)) {
                    ToastUtil.showToast(ApprovalSearchActivity.this, "不能选择自己作为审批人");
                } else {
                    Intent intent = new Intent();
                    // Uses the same extra key as ApprovalPersonActivity, so a caller can read
                    // either screen's result the same way.
                    intent.putExtra("ApprovalPerson", (Serializable) results.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    // 初始化View
    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.approval_searcht_iv_back);
        keywordInput = (EditText) findViewById(R.id.approval_searcht_et_context);
        clearIcon = (ImageView) findViewById(R.id.approval_searcht_iv_clear);
        emptyView = (TextView) findViewById(R.id.approval_searcht_tv_empty);
        resultListView = (ListView) findViewById(R.id.approval_searcht_lv_search);

        adapter = new ApprovalPersonAdapter(this, results);
        resultListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.approval_searcht_iv_back:
                finish();
                break;
            case R.id.approval_searcht_iv_clear:
                // Setting empty text also fires afterTextChanged, which resets as well;
                // lastKeyword is cleared along with the text.
                lastKeyword = "";
                keywordInput.setText("");
                resetSearch();
                break;
        }
    }

    // 显示清除按钮
    private void showClearButton() {
        clearIcon.setVisibility(View.VISIBLE);
    }

    // 重置搜索
    private void resetSearch() {
        // Hides the clear icon and the empty view and empties the list that the adapter shares.
        clearIcon.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        results.clear();
        adapter.notifyDataSetChanged();
    }

    // 搜索
    private void searchPersons(final String keyword) {
        ((GetRequest)HttpRequests.get(ApiUrls.USER_ORGANIZATION_SEARCH + keyword).tag(requestTag)).execute(new JsonCallback<ResultResponse<ApprovalSearchResult>>(this) {
            // The keyword is appended to the search URL, and the request carries requestTag.
            @Override
            public void onSuccess(HttpResponse<ResultResponse<ApprovalSearchResult>> httpResponse) {
                // Each response replaces the whole list, so a null or empty users list leaves it
                // empty.
                results.clear();
                ApprovalSearchResult result = httpResponse.body().data;
                if (result != null && result.users != null && result.users.size() > 0) {
                    results.addAll(result.users);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<ApprovalSearchResult>> response) {
                // On failure the previous results stay on screen and a toast shows the exception
                // message.
                ToastUtil.showToast(ApprovalSearchActivity.this, response.getException().getMessage());
            }
        });
    }

}
