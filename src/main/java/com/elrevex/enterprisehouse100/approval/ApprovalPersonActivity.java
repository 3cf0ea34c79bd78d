/*
 * Lists the members of one department so the user can pick one as approver, and returns that
 * choice to the caller. onCreate reads the department and an optional earlier pick from the
 * intent, builds the views and adapter, and then requests the department's users. The response
 * refills the list that the adapter shares and refreshes the view. The adapter tracks the
 * selection, and the confirm button returns adapter.selectedPerson under the "ApprovalPerson"
 * extra with RESULT_OK.
 */
package com.elrevex.enterprisehouse100.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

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
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 选人
 * 选择具体某个人
 */
public class ApprovalPersonActivity extends BaseActivity implements View.OnClickListener {

    // 标题
    private TitleBar titleBar;

    // 列表
    private ListView personListView;

    // 底部
    private TextBorderView sureButton;

    // 部门
    private ApprovalDepart department;

    // 当前选中的用户
    private ApprovalPerson selectedPerson;

    // 用户信息
    private UserInfo currentUser;

    // 适配器
    private ApprovalPersonSelectAdapter adapter;

    // 数据
    private List<ApprovalPerson> persons = new ArrayList<ApprovalPerson>();

    // 网络请求标签
    public final String requestTag = getClass().getSimpleName() + "_get_person_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_person);
        // The intent must carry extras and an "ApprovalDepart" value, because department.name and
        // department.id are read later without null checks.
        department = (ApprovalDepart) getIntent().getExtras().get("ApprovalDepart");
        // Handed to the adapter as its starting selection.
        selectedPerson = (ApprovalPerson) getIntent().getExtras().get("ApprovalPerson");
        currentUser = UserInfo.getUserInfo(this);
        initViews();
        // Must run after initViews, because the response handler calls
        // adapter.notifyDataSetChanged.
        loadPersons();
    }

    // 初始化VIew
    private void initViews() {
        titleBar = new TitleBar(this);
        // Adds 部门 only when it is missing: a name 财务 becomes 财务部门, while 财务部门 stays unchanged.
        if (!department.name.endsWith("部门")) {
            titleBar.setTitle(department.name + "部门", this);
        } else {
            titleBar.setTitle(department.name, this);
        }

        personListView = (ListView) findViewById(R.id.approval_person_lv_person);

        sureButton = (TextBorderView) findViewById(R.id.approval_person_tbv_sure);
        sureButton.setOnClickListener(this);

        // The adapter gets the persons list itself, so refilling that list and notifying is enough
        // to redraw.
        adapter = new ApprovalPersonSelectAdapter(this, persons, selectedPerson);
        personListView.setAdapter(adapter);
    }

    // 加载数据
    private void loadPersons() {
        ((GetRequest) HttpRequests.get(ApiUrls.ORGANIZATION_DEPARTMENT + department.id).tag(requestTag))
                .execute(new JsonCallback<ResultResponse<ApprovalPersonResult>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<ApprovalPersonResult>> httpResponse) {
                        // Cleared first so that a repeated load replaces the list rather than
                        // appending to it.
                        persons.clear();
                        ApprovalPersonResult result = httpResponse.body().data;
                        if (result != null && result.users != null && result.users.size() > 0) {
                            for (int i = 0; i < result.users.size(); i++) {
                                // Skips users with empty names and anyone whose name equals the
                                // signed-in user's, so the user cannot pick themselves from this
                                // list. The match is by name, not by id.
                                if (StringUtil.isNotEmpty(result.users.get(i).name) && !StringUtil.equalsOrBothEmpty(result.users.get(i).name, currentUser.name)) {
                                    persons.add(result.users.get(i));
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<ApprovalPersonResult>> response) {
                        // On failure the list keeps its previous contents and only a toast with
                        // the exception message appears.
                        ToastUtil.showToast(ApprovalPersonActivity.this, response.getException().getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's left icon closes the screen without setting a result.
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.approval_person_tbv_sure:
                // The self check is repeated here because a selection preset from the intent
                // bypasses the name filter in loadPersons.
                if (adapter.selectedPerson == null) {
                    ToastUtil.showToast(this, "请先选择审批人");
                } else if (currentUser.name.equals(adapter.selectedPerson.name)) {
                    ToastUtil.showToast(this, "不能选择自己作为审批人");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("ApprovalPerson", adapter.selectedPerson);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

}
