/*
 * Lets a user reset the login password by phone verification. The phone field is prefilled from
 * the stored user info. Tapping the get-code view validates the number and posts a signed request
 * for a text code; a successful send starts a 60-second countdown that keeps that view disabled
 * until it ends. Submitting checks all four fields in a fixed order and tests password strength
 * before posting phone, code and new password. On success the session is cleared, a logout
 * broadcast goes out, the login screen opens, and this screen and any SecuritySetActivity are
 * closed.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.util.Md5Util;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.util.ValidateUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class ResetLoginPasswordActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private EditText phoneEdit, codeEdit, newPasswordEdit, confirmPasswordEdit;
    private TextView getCodeView;
    private Button submitButton;
    /**
     * Created once in initViews. The same instance is restarted after every successful code
     * request.
     */
    private CodeCountDownTimer countDownTimer;

    /**
     * Per-request tags built from the runtime class name, e.g.
     * "ResetLoginPasswordActivity_get_code". Each is attached to its matching request.
     */
    public final String getCodeTag = this.getClass().getSimpleName() + "_get_code";
    public final String resetPassTag = this.getClass().getSimpleName() + "_reset_pass";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password_set);
        initViews();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.initTitle("重置登录密码", this);
        phoneEdit = (EditText) findViewById(R.id.et_input_phone);
        codeEdit = (EditText) findViewById(R.id.et_input_code);
        getCodeView = (TextView) findViewById(R.id.tv_getCode);
        newPasswordEdit = (EditText) findViewById(R.id.new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.double_password);
        submitButton = (Button) findViewById(R.id.btn_login_password_set);

        submitButton.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        // 60000 ms in total, ticking every 1000 ms. onTick turns the remaining time into whole
        // seconds.
        countDownTimer = new CodeCountDownTimer(60000, 1000);

        // Prefills the stored cell number, or an empty string when none is stored.
        String cell = UserInfo.getUserInfo(this).cell;
        phoneEdit.setText(StringUtil.isEmpty(cell)?"":cell);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login_password_set:
                submitForm();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.tv_getCode:
                // The trimmed number must be non-empty and pass isValidPhone before any network
                // call. Each failure shows its own alert and stops here.
                String inputPhone = phoneEdit.getText().toString().trim();
                if (StringUtil.isEmpty(inputPhone)) {
                    DialogUtil.showAlertDialog(this, "请输入手机号码", "我知道了");
                }else if (!ValidateUtil.isValidPhone(inputPhone)) {
                    DialogUtil.showAlertDialog(this, "手机号码输入错误", "我知道了");
                }else {
                    requestCode(inputPhone);
                }
                break;
        }
    }

    private void requestCode(String phone) {
        // Seconds since the epoch, e.g. 1234567 ms gives 1234. The same value goes into both the
        // signed string and the timestamp parameter, so the two always match.
        long timestamp = System.currentTimeMillis()/1000;
        // The signed string lists key=value pairs in alphabetical key order, joined by &. app_key
        // appears only in this string and is never sent as a parameter.
        StringBuffer signs = new StringBuffer();
        signs.append("app_key="+Md5Util.signKey)
                .append("&category=text")
                .append("&cell="+phone)
                .append("&style=sign_in")
                .append("&timestamp="+timestamp);

        // The sent parameters mirror the signed string without app_key. The sign parameter is the
        // upper-cased MD5 hex of that string.
        PostRequest request = HttpRequests.<ResultResponse>post(ApiUrls.USER_SEND_CODE)
                .tag(getCodeTag)
                .params("category","text")
                .params("cell",phone)
                .params("style","sign_in")
                .params("timestamp",timestamp)
                .params("sign",Md5Util.md5(signs.toString()).toUpperCase());

        request.execute(new JsonCallback<ResultResponse>(this,"") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                ToastUtil.showLongToast(ResetLoginPasswordActivity.this, "验证码已发送请注意查收");
                // The countdown starts only after the server confirms the send. A failed request
                // leaves the view enabled, so the user can retry at once.
                countDownTimer.start();
                // Disabling blocks repeat requests during the countdown. The label is left alone
                // here because onTick overwrites it every second.
                disableGetCodeButton();
            }
            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                DialogUtil.showMessage(ResetLoginPasswordActivity.this,response.getException().getMessage());
            }
        });
    }

    private void submitForm() {
        String phone = phoneEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText().toString().trim();
        String confirmPassword = confirmPasswordEdit.getText().toString().trim();

        // Checks stop at the first failure, in this order: empty phone, code, new password and
        // confirmation, then phone format, minimum length and equality. So an empty field is
        // reported before a malformed number.
        if (StringUtil.isEmpty(phone)) {
            DialogUtil.showAlertDialog(this, "请输入手机号码", "我知道了");
        }else if (StringUtil.isEmpty(code)) {
            DialogUtil.showAlertDialog(this, "请输入验证码", "我知道了");
        }else if (StringUtil.isEmpty(newPassword)) {
            DialogUtil.showAlertDialog(this, "请输入新密码", "我知道了");
        }else if (StringUtil.isEmpty(confirmPassword)) {
            DialogUtil.showAlertDialog(this, "请重复新密码", "我知道了");
        }else if (!ValidateUtil.isValidPhone(phone)) {
            DialogUtil.showAlertDialog(this, "手机号码输入错误", "我知道了");
        }else if (newPassword.length()<6) {
            ToastUtil.showToast(this, "密码长度不应小于6位");
        }else if(!newPassword.equals(confirmPassword)){
            DialogUtil.showAlertDialog(this, "两次密码输入不一致" , "我知道了");
        }else {
            // The password is refused if any one of the three ValidateUtil checks is true. Only
            // when all three are false is the reset request sent.
            if (ValidateUtil.isNumeric(newPassword)
                    || ValidateUtil.isAlphabetic(newPassword)
                    || ValidateUtil.containsSpecialChars(newPassword)) {
                ToastUtil.showToast(this, "密码强度弱，请尝试多种类型混合");
            }else {
                resetPassword(phone,code,newPassword);
            }
        }
    }

    private void resetPassword(String phone, String code, String password) {
        // Unlike the code request, this post carries only cell, code and password, with no
        // timestamp or signature.
        PostRequest request = HttpRequests.<ResultResponse>post(ApiUrls.FORGET_PASSWORD)
                .tag(resetPassTag)
                .params("cell",phone)
                .params("code",code)
                .params("password",password);

        request.execute(new JsonCallback<ResultResponse>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(ResetLoginPasswordActivity.this,"重置密码成功，请重新登录");
                // Order: clear the stored session, announce the logout locally, open the login
                // screen, then close SecuritySetActivity instances and this activity. The user
                // lands on login rather than back on the security settings.
                PreferenceStore.clearUserSession(ResetLoginPasswordActivity.this, true);
                LocalBroadcastManager.getInstance(ResetLoginPasswordActivity.this).
                        sendBroadcast(new Intent("com.elrevex.enterprisehouse100.user.out.login"));
                startActivity(new Intent(ResetLoginPasswordActivity.this, LoginActivityKT.class));
                ActivityStack.getInstance().finishActivitiesOf(SecuritySetActivity.class);
                finish();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                DialogUtil.showMessage(ResetLoginPasswordActivity.this,response.getException().getMessage());
            }
        });
    }

    private void disableGetCodeButton() {
        // Greys the label with the minor text color. The background is white in both the disabled
        // and enabled states.
        getCodeView.setEnabled(false);
        getCodeView.setTextColor(getResources().getColor(R.color.text_minor_dark));
        getCodeView.setBackgroundResource(R.color.white);
    }

    private void enableGetCodeButton() {
        getCodeView.setEnabled(true);
        // Restores the original label, since onTick replaced it with the seconds count, and sets
        // the blue enabled color.
        getCodeView.setText("获取验证码");
        getCodeView.setTextColor(getResources().getColor(R.color.text_main_blue));
        getCodeView.setBackgroundResource(R.color.white);
    }

    /**
     * A non-static inner class, so its callbacks can reach getCodeView and enableGetCodeButton of
     * the enclosing activity.
     */
    public class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Integer division drops the fraction, e.g. 45300 ms left shows "45秒".
            getCodeView.setText(l/1000+"秒");
        }

        @Override
        public void onFinish() {
            // When time runs out, the get-code view becomes clickable again with its original
            // label.
            enableGetCodeButton();
        }
    }
}
