/*
 * Lets the signed-in user set a new payment password after proving they control their phone
 * number. initViews loads the stored UserInfo once, and its cell number feeds both requests.
 * sendVerifyCode posts a signed request for an SMS code and, on success, starts the 60-second
 * CodeCountDownTimer. resetPayCode checks the four inputs and posts them. The isCodeSending flag
 * is shared by the click handler and the timer, so taps on the code link are ignored while the
 * countdown runs, and a successful reset closes the related payment and security screens along
 * with this one.
 */
package com.elrevex.enterprisehouse100.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;
import com.elrevex.enterprisehouse100.util.Md5Util;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class ForgetPayCodeActivity extends BaseActivity
{

    private ImageView headImage;
    private TextView cellText;
    private EditText codeEdit;
    private TextView getCodeText;
    private EditText payPassEdit;
    private EditText confirmPayPassEdit;
    private TextBorderView sureButton;
    /**
     * Request tags are built from the runtime class name, for example
     * "ForgetPayCodeActivity_get_code", so the send-code and reset requests carry different tags.
     */
    public final String getCodeTag = getClass().getSimpleName() + "_get_code";
    public final String resetCodeTag = getClass().getSimpleName() + "_reset_code";
    private UserInfo userInfo;
    private TitleBar titleBar;

    /**
     * Counts down 60 000 ms in 1 000 ms steps; it is created with the activity but started only
     * after a code has been sent successfully.
     */
    private CodeCountDownTimer countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
    public class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture 从开始调用start()到倒计时完成所经历的时间(ms)
         * @param countDownInterval 时间间隔(ms)
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // Clearing the flag lets onClick send a new code once the countdown has run out.
            isCodeSending = false;
            getCodeText.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59 400 ms remaining shows as "59秒".
            getCodeText.setText(millisUntilFinished/1000+"秒");
        }

    }
    private boolean isCodeSending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_paycode);
        initViews();
    }

    private void initViews()
    {
        titleBar = new TitleBar(this);
        titleBar.init("忘记交易密码", this);
        headImage = (ImageView) findViewById(R.id.forget_paycode_iv_head);
        cellText = (TextView) findViewById(R.id.forget_paycode_tv_cell);
        codeEdit = (EditText) findViewById(R.id.forget_paycode_et_code);
        getCodeText = (TextView) findViewById(R.id.forget_paycode_tv_get_code);
        payPassEdit = (EditText) findViewById(R.id.forget_paycode_tv_pass);
        confirmPayPassEdit = (EditText) findViewById(R.id.forget_paycode_tv_repass);
        sureButton = (TextBorderView) findViewById(R.id.forget_paycode_tbv_sure);

        getCodeText.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        userInfo = UserInfo.getUserInfo(this);
        // An empty avatar URL falls back to the bundled default head image; otherwise the loader
        // is given the same def_head resource in its display options.
        if (!StringUtil.isNotEmpty(userInfo.avatar))
        {
            headImage.setImageResource(R.mipmap.def_head);
        }
        else
        {
            ImageLoader.getInstance().displayImage(userInfo.avatar, headImage, ImageLoaderConfig
                    .createDisplayOptions(R.mipmap.def_head));
        }
        cellText.setText(userInfo.cell);
    }

    @Override public void onClick(View v)
    {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.forget_paycode_tv_get_code:
                // Taps during the countdown do nothing, because the flag stays true from a
                // successful send until onFinish.
                if (!isCodeSending) {
                    sendVerifyCode();
                }
                break;

            case R.id.forget_paycode_tbv_sure:

                resetPayCode();
                break;
        }
    }

    private void sendVerifyCode() {

        // The timestamp is in seconds and is used both in the signed string and as a request
        // parameter, so the two values match.
        long time = System.currentTimeMillis()/1000;
        StringBuffer stringBuffer = new StringBuffer();
        // The signed string puts app_key first and then the sent parameters in alphabetical order
        // as key=value pairs joined by &, for example
        // app_key=…&category=text&cell=<cell>&style=change_pay_code&timestamp=<seconds>; app_key
        // itself is not sent as a parameter.
        stringBuffer.append("app_key=" + Md5Util.signKey);
        stringBuffer.append("&category=text");
        stringBuffer.append("&cell=" + userInfo.cell);
        stringBuffer.append("&style=" + "change_pay_code");
        stringBuffer.append("&timestamp=" + time);


        // The sign parameter is the upper-case MD5 hex of that string, so any change to the
        // parameters here must be mirrored in the buffer above.
        PostRequest request = HttpRequests.post(ApiUrls.USER_SEND_CODE)
                .tag(getCodeTag)
                .params("category", "text", new boolean[0])
                .params("cell", userInfo.cell, new boolean[0])
                .params("style", "change_pay_code", new boolean[0])
                .params("timestamp", time, new boolean[0])
                .params("sign", Md5Util.md5(stringBuffer.toString()).toUpperCase(), new boolean[0]);
        request.execute(new JsonCallback<ResultResponse>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                ToastUtil.showInfo(ForgetPayCodeActivity.this, "验证码已发送请注意查收");
                // The flag and timer start only after the server accepts the request, so a failed
                // send leaves the link available for another try.
                isCodeSending = true;
                countDownTimer.start();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                // Shows the message of the response's exception in an error dialog.
                DialogUtil.showErrorDialog(ForgetPayCodeActivity.this, response.getException().getMessage(), "");


            }
        });
    }

    private void resetPayCode()
    {

        // Checks run in the order code, new password, repeat, then equality; the first failure
        // shows a toast and returns before any request is made.
        if (StringUtil.isEmpty(codeEdit.getText().toString())) {

            ToastUtil.show(this, "请输入验证码");
            return;
        }

        if (StringUtil.isEmpty(payPassEdit.getText().toString())) {

            ToastUtil.show(this, "请输入新密码");
            return;
        }

        if (StringUtil.isEmpty(confirmPayPassEdit.getText().toString())) {

            ToastUtil.show(this, "请重复新密码");
            return;
        }

        // Compares the exact strings, so a trailing space in one field counts as a mismatch.
        if (!payPassEdit.getText().toString().equals(confirmPayPassEdit.getText().toString())) {

            ToastUtil.show(this, "两次输入密码不一致");
            return;
        }


        // Sends the phone number from UserInfo together with the typed code and both password
        // entries.
        PostRequest request = HttpRequests.post(ApiUrls.CHANGE_PAY_CODE)
                .tag(resetCodeTag)
                .params("cell", userInfo.cell, new boolean[0])
                .params("code", codeEdit.getText().toString(), new boolean[0])
                .params("pay_code", payPassEdit.getText().toString(), new boolean[0])
                .params("confirm_pay_code", confirmPayPassEdit.getText().toString(), new boolean[0]);
        request.execute(new JsonCallback<ResultResponse>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                ToastUtil.show(ForgetPayCodeActivity.this, "修改成功");
                // Closes any open ConfirmPassActivity and SecuritySetActivity instances before
                // finishing this screen, so back navigation does not land on them.
                ActivityStack.getInstance().finishActivitiesOf(ConfirmPassActivity.class);
                ActivityStack.getInstance().finishActivitiesOf(SecuritySetActivity.class);
                ForgetPayCodeActivity.this.finish();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                DialogUtil.showErrorDialog(ForgetPayCodeActivity.this, response.getException().getMessage(), "");

            }
        });
    }

}
