/*
 * Collects a 12306 account and password, checks that neither is empty, then sends both encrypted
 * in a JSON body with an HTTP PUT. On success the returned account goes into the result intent and
 * the screen closes with RESULT_OK. On failure the exception message is shown in a dialog and the
 * fields keep their text, so the user can correct them and tap again. The forgot link opens the
 * reset screen instead.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.train.bean.Login12306;
import com.elrevex.enterprisehouse100.util.CertUtils;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：登录12306账号. The account and password are sent encrypted as the order screen sends them
 * back (CertUtils, two layers); the linked account comes back to the caller as extra "login".
 */
public class Login12306Activity extends BaseActivity implements View.OnClickListener {

    /**
     * The tag is built from the class name, so requests from this activity class carry a distinct
     * tag.
     */
    public final String loginTag = getClass().getSimpleName() + "_login_12306";

    private TitleBar titleBar;
    private EditText accountEdit, passwordEdit;
    private TextBorderView loginButton;
    private View forgetView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_12306);
        titleBar = new TitleBar(this);
        titleBar.setTitle("登录12306账号", this);
        accountEdit = (EditText) findViewById(R.id.login_12306_et_account);
        passwordEdit = (EditText) findViewById(R.id.login_12306_et_password);
        loginButton = (TextBorderView) findViewById(R.id.login_12306_tbv_login);
        forgetView = findViewById(R.id.login_12306_tv_forget);
        // The title bar was also given this activity as its listener, so the back icon, the login
        // button and the forgot link all arrive in onClick below.
        loginButton.setOnClickListener(this);
        forgetView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.login_12306_tv_forget:
                startActivity(new Intent(this, Reset12306Activity.class));
                break;
            case R.id.login_12306_tbv_login:
                // The account is checked first, so with both fields empty only the account prompt
                // shows, and login() runs only when both fields hold text.
                if (StringUtil.isEmpty(accountEdit.getText().toString())) {
                    ToastUtil.showToast(this, "请填写12306账号");
                } else if (StringUtil.isEmpty(passwordEdit.getText().toString())) {
                    ToastUtil.showToast(this, "请填写密码");
                } else {
                    login();
                }
                break;
            default:
                break;
        }
    }

    private void login() {
        JSONObject body = new JSONObject();
        try {
            body.put("account", CertUtils.encrypt(CertUtils.encrypt(this, accountEdit.getText().toString())));
            body.put("password", CertUtils.encrypt(CertUtils.encrypt(this, passwordEdit.getText().toString())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request is tagged with loginTag and its data is parsed as a Login12306; the activity
        // stays open until one of the two callbacks runs.
        HttpRequests.put(ApiUrls.TRAIN_OFFICIAL_ACCOUNT)
                .tag(loginTag)
                .upJson(body.toString())
                .execute(new JsonCallback<ResultResponse<Login12306>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<Login12306>> response) {
                        // setResult must come before finish so the caller receives RESULT_OK
                        // together with the account data.
                        Intent intent = new Intent();
                        intent.putExtra("login", response.body().data);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<Login12306>> response) {
                        // The dialog shows only the exception's message, and nothing is returned
                        // to the caller, so the caller sees no result until a later login
                        // succeeds.
                        DialogUtil.showMessage(Login12306Activity.this, response.getException().getMessage());
                    }
                });
    }
}
