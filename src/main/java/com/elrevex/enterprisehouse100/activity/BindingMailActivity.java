/*
 * Lets the user bind an email address, prefilled from the stored UserInfo. The right toolbar
 * action trims and checks the input, then posts it as user[email]. Success sends a local user-info
 * update broadcast and shows a confirm dialog whose button finishes the screen. Failures show the
 * exception message in a dialog.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ValidateUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class BindingMailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * BaseActivity's cancellation on destroy matches only the bare class name, so onDestroy
     * cancels this suffixed tag itself.
     */
    public final String requestTag = getClass().getSimpleName() + "_build_mail";
    private TitleBar toolbar;
    private TextView verifyMailView;
    private EditText emailInput;

    /**
     * Written on each confirm tap and read by submitEmail, so the request carries the value
     * checked just before it.
     */
    private String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_mail);
        initViews();
    }

    @Override
    protected void onDestroy() {
        HttpRequests.getInstance().cancelTag(requestTag);
        super.onDestroy();
    }

    private void initViews() {
        toolbar = new TitleBar(this);
        // Both the back icon and the "确认" text report to onClick; the text arrives as
        // toolbar_tv_right.
        toolbar.showTitleWithRight("绑定邮箱", R.mipmap.icon_back, this
                , "确认", this);
        verifyMailView = (TextView) findViewById(R.id.tv_verify_mail);
        emailInput = (EditText) findViewById(R.id.et_email);

        verifyMailView.setOnClickListener(this);
        UserInfo userInfo = UserInfo.getUserInfo(this);
        // A null or empty stored email leaves the field blank instead of showing a placeholder
        // value.
        emailInput.setText(StringUtil.isEmpty(userInfo.email) ? "" : userInfo.email);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.toolbar_tv_right:
                // Trimmed first, so input made only of spaces counts as empty.
                email = emailInput.getText().toString().trim();
                // The empty check runs before the format check, so blank input gets its own
                // message; either failure breaks out without sending a request.
                if (StringUtil.isEmpty(email)) {
                    ToastUtil.show(this, "输入邮箱不能为空");
                    break;
                }

                if (!ValidateUtil.isValidEmail(email)) {
                    ToastUtil.show(this, "邮箱格式不正确");
                    break;
                }

                submitEmail();
                break;
            default:
                break;
        }
    }

    private void submitEmail() {
        HttpRequests.post(ApiUrls.MODIFY_USER_INFO)
                .tag(requestTag)
                .params("user[email]", email)
                .execute(new JsonCallback<ResultResponse>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse> response) {
                        // Notifies receivers in this process that user info changed, before the
                        // dialog shows.
                        LocalBroadcastManager.getInstance(context)
                                .sendBroadcast(new Intent("com.elrevex.enterprisehouse100.update.user.info"));
                        DialogUtil.showConfirmDialog(context,
                                "绑定邮箱成功！", "我知道了", false, false, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The screen closes only when the user taps the dialog
                                        // button, not at once on success.
                                        BindingMailActivity.this.finish();
                                    }
                                });
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse> response) {
                        // Leaves the screen open with the typed email so the user can retry.
                        DialogUtil.showMessageDialog(context, response.getException().getMessage());
                    }
                });
    }
}
