/*
 * Lets the user edit their name. The field is prefilled from stored UserInfo, and the save action
 * trims the input and posts it. On success the screen broadcasts a user-info update, returns
 * RESULT_OK and closes; MyProfileActivity starts it with request code 100 and reloads the profile
 * when that result arrives.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class MyProfileNameActivity extends BaseActivity implements View.OnClickListener {

    private EditText nameEdit;
    private ImageView clearButton;
    private TitleBar titleBar;

    /**
     * Tag for the save request, built from the runtime class name.
     */
    public final String modifyInfoTag = getClass().getSimpleName() + "_modify_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile_name);
        initViews();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitleWithActions("修改姓名", R.mipmap.icon_back, this, "保存", this);
        clearButton = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.iv_clear);
        nameEdit = (EditText) findViewById(R.id.et_name);
        clearButton.setOnClickListener(this);

        // The prefill comes from the locally saved profile, not from the server.
        String userName = UserInfo.getUserInfo(this).name;
        nameEdit.setText(StringUtil.isEmpty(userName) ? "" : userName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.iv_clear:
                nameEdit.setText("");
                break;
            // Save is refused for input that is empty after trimming, so "   " shows the toast
            // instead; the trimmed text is what gets sent.
            case R.id.toolbar_tv_right:
                if (StringUtil.isNotEmpty(nameEdit.getText().toString().trim())) {
                    saveName(nameEdit.getText().toString().trim());
                } else {
                    ToastUtil.showToast(context, "姓名不能为空");
                }
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the name as the form field user[name]. RESULT_OK is set only on success, so backing
     * out or a failed request leaves the caller without a reload. Errors show the exception
     * message in a dialog and keep the screen open for another try.
     */
    private void saveName(String name) {
        HttpRequests.post(ApiUrls.MODIFY_USER_INFO)
                .tag(modifyInfoTag)
                .params("user[name]", name)
                .execute(new JsonCallback<ResultResponse>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse> response) {
                        LocalBroadcastManager.getInstance(MyProfileNameActivity.this).sendBroadcast(new Intent("com.elrevex.enterprisehouse100.update.user.info"));
                        ToastUtil.showToast(MyProfileNameActivity.this, "修改成功");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse> response) {
                        DialogUtil.showDialog(MyProfileNameActivity.this, response.getException().getMessage(), "");
                    }
                });
    }

}
