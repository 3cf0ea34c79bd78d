/*
 * Sets or changes the transaction pay code. The update extra chooses the mode: 0 for first-time
 * setup, 1 for change. Change mode reveals the old-code field and relabels the button. The
 * validated form is posted as user[...] fields. On success a user-info update broadcast is sent,
 * and once the user taps the confirmation dialog's button the activity returns RESULT_OK to its
 * caller.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.AvoidClose;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.HashMap;

public class SetPayCodeActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private EditText oldPwdEdit, newPwdEdit, confirmPwdEdit;
    private Button confirmButton;
    /**
     * 0 means set a new code and 1 means change an existing one. It is read from the update extra,
     * defaulting to 0.
     */
    private int mode;

    public final String payCodeTag = getClass().getSimpleName() + "_set_pay_code";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_code);
        mode = getIntent().getIntExtra("update", 0);
        initViews();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        if (mode == 0) {
            titleBar.initTitle("交易密码设置", this);
        } else {
            titleBar.initTitle("交易密码修改", this);
        }

        oldPwdEdit = (EditText) findViewById(R.id.et_input_old_pwd);
        newPwdEdit = (EditText) findViewById(R.id.et_input_new_pwd);
        confirmPwdEdit = (EditText) findViewById(R.id.et_input_re_new_pwd);
        confirmButton = (Button) findViewById(R.id.btn_confirm_update);
        confirmButton.setOnClickListener(this);

        // Only mode 1 shows the old-code field here. submitForm likewise requires the old code
        // only for mode 1.
        if (mode == 1) {
            oldPwdEdit.setVisibility(View.VISIBLE);
            confirmButton.setText("确认修改");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_update:
                submitForm();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }

    private void submitForm() {
        String oldPwd = oldPwdEdit.getText().toString().trim();
        String newPwd = newPwdEdit.getText().toString().trim();
        String confirmPwd = confirmPwdEdit.getText().toString().trim();
        // Validation stops at the first failure: missing old code (mode 1 only), empty new code,
        // empty confirmation, fewer than 6 characters after trimming, then a mismatch. For
        // example, "12345" fails the length check even when both fields match.
        if (mode == 1 && StringUtil.isEmpty(oldPwd)) {
            DialogUtil.showAlertDialog(this, "请输入原密码","我知道了");
        } else if (StringUtil.isEmpty(newPwd)) {
            DialogUtil.showAlertDialog(this, "请输入新密码","我知道了");
        } else if (StringUtil.isEmpty(confirmPwd)) {
            DialogUtil.showAlertDialog(this, "请重复新密码","我知道了");
        } else if(newPwd.length()<6){
            DialogUtil.showAlertDialog(this, "密码长度不应小于6位","我知道了");
        } else if(!newPwd.equals(confirmPwd) ){
            DialogUtil.showAlertDialog(this, "两次密码输入不一致","我知道了");
        } else {
            setPayCode(oldPwd, newPwd);
        }
    }

    private void setPayCode(String oldPwd, String newPwd) {
        HashMap<String, String> map = new HashMap<>();
        // Mode 0 sends only user[pay_code]; any other mode also sends user[old_pay_code].
        if (mode == 0) {
            map.put("user[pay_code]", newPwd);
        } else {
            map.put("user[old_pay_code]", oldPwd);
            map.put("user[pay_code]", newPwd);
        }

        PostRequest request = HttpRequests.<ResultResponse<AvoidClose>>post(ApiUrls.SET_PAY_CODE)
                .tag(payCodeTag)
                .params(map);

        request.execute(new JsonCallback<ResultResponse<AvoidClose>>(this,"") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<AvoidClose>> response) {
                // The update broadcast goes out immediately, while setResult and finish wait for
                // the dialog button.
                LocalBroadcastManager.getInstance(SetPayCodeActivity.this).
                        sendBroadcast(new Intent("com.elrevex.enterprisehouse100.update.user.info"));
                DialogUtil.showConfirmDialog(SetPayCodeActivity.this
                        , "交易密码设置成功", "我知道了", false, false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // RESULT_OK lets SecuritySetActivity, which opened this with
                                // request 300, reload its pay-code status.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
            }

            @Override
            public void onError(HttpResponse<ResultResponse<AvoidClose>> response) {
                // On error the server message is shown and the form stays filled, so the user can
                // retry.
                DialogUtil.showMessage(SetPayCodeActivity.this,response.getException().getMessage());
            }
        });
    }

}
