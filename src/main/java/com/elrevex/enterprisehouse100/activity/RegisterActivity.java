/*
 * Runs the enterprise sign-up form with six text inputs, an agreement toggle, an SMS verification
 * code and a submit button. Each keystroke in any input updates that field's check icon and
 * re-evaluates whether the apply button is enabled. The apply button needs the company, city,
 * name, a valid mobile number and the code, plus the agreement toggle being on, while the referee
 * field is optional. Requesting a code signs the parameters with an MD5 digest, and on success a
 * 60-second CountDownHelper keeps the code button disabled until it finishes. Submitting posts the
 * form and closes the screen once the success dialog is dismissed.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.bean.user.UserLogin;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.util.Md5Util;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.util.ValidateUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * @Description:注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;

    private ImageView agreeIcon;
    private TextView protocolView;
    private TextView getCodeView;
    private TextBorderView applyButton;

    /**
     * Created once in initViews and started after each successful code request. It is cancelled in
     * onDestroy so that it stops touching views after the screen is gone.
     */
    private CountDownHelper countDownTimer;

    public final String getCodeTag = getClass().getSimpleName() + "_get_code";
    public final String loginTag = getClass().getSimpleName() + "_login";

    /**
     * The slots are, in order, company, city, contact name, referee, mobile number and
     * verification code. The other methods address fields by these indices.
     */
    private EditText[] inputs = new EditText[6];
    /**
     * There are only five icons because the verification code, at index 5, has no check icon.
     */
    private ImageView[] inputIcons = new ImageView[5];

    /**
     * Starts true, so the agreement counts as accepted until the user toggles it off.
     */
    private boolean agreed = true;
    /**
     * True from a successful code request until the countdown finishes. While it is true, the code
     * button stays disabled.
     */
    private boolean codeSent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        addInputWatchers();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("申请开通企业", this);

        inputs[0] = (EditText) findViewById(R.id.register_et_company);
        inputs[1] = (EditText) findViewById(R.id.register_et_city);
        inputs[2] = (EditText) findViewById(R.id.register_et_name);
        inputs[3] = (EditText) findViewById(R.id.register_et_referees);
        inputs[4] = (EditText) findViewById(R.id.register_et_num);
        inputs[5] = (EditText) findViewById(R.id.register_et_code);

        inputIcons[0] = (ImageView) findViewById(R.id.register_iv_input_1);
        inputIcons[1] = (ImageView) findViewById(R.id.register_iv_input_2);
        inputIcons[2] = (ImageView) findViewById(R.id.register_iv_input_3);
        inputIcons[3] = (ImageView) findViewById(R.id.register_iv_input_4);
        inputIcons[4] = (ImageView) findViewById(R.id.register_iv_input_5);

        getCodeView = (TextView) findViewById(R.id.register_tv_get_code);
        agreeIcon = (ImageView) findViewById(R.id.register_iv_agree);
        protocolView = (TextView) findViewById(R.id.register_tv_protocol);
        applyButton = (TextBorderView) findViewById(R.id.register_tbv_apply);

        getCodeView.setOnClickListener(this);
        agreeIcon.setOnClickListener(this);
        protocolView.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        // The timer runs for 60,000 ms and ticks every 1,000 ms, which gives roughly one label
        // update per second.
        countDownTimer = new CountDownHelper(60 * 1000, 1000);

        // The button starts disabled because all inputs are empty. The first text change runs
        // updateApplyButton, which also applies the matching background color.
        applyButton.setEnabled(false);
    }

    private void addInputWatchers() {
        for (int i = 0; i < inputs.length; i++) {
            // The loop index is copied into a final local so each anonymous watcher keeps its own
            // field index.
            final int index = i;
            inputs[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Only the field that changed gets its icon refreshed, but the button state
                    // depends on every field, so it is recomputed in full.
                    updateInputIcon(index);
                    updateApplyButton();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * 修改图标状态
     */
    private void updateInputIcon(int inputIndex) {
        // Index 5, the verification code, is skipped because inputIcons has no slot for it.
        if (inputIndex < 5) {
            String value = inputs[inputIndex].getText().toString();
            if (StringUtil.isEmpty(value)) {
                inputIcons[inputIndex].setVisibility(View.GONE);
            } else {
                // The referee field, index 3, shows its icon only when the text passes the
                // mobile-number check. Any other non-empty field shows its icon as soon as it has
                // text.
                if (inputIndex == 3) {
                    if (ValidateUtil.isValidMobile(value)) {
                        inputIcons[inputIndex].setVisibility(View.VISIBLE);
                    } else {
                        inputIcons[inputIndex].setVisibility(View.GONE);
                    }
                } else {
                    inputIcons[inputIndex].setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 修改申请按钮状态
     */
    private void updateApplyButton() {
        // Starts true and drops to false at the first field that fails, which stops the loop
        // early.
        boolean canClick = true;
        for (int i = 0; i < inputs.length; i++) {
            String value = inputs[i].getText().toString();
            // The referee field is never checked, so leaving it empty does not block submission.
            if (!(i == 3)) {
                if (StringUtil.isEmpty(value)) {
                    canClick = false;
                    break;
                } else if (i == 4 && !ValidateUtil.isValidMobile(value)) {
                    canClick = false;
                    break;
                }
            }
        }

        // Both conditions must hold, so turning the agreement off disables the button even when
        // every field is valid.
        if (canClick && agreed) {
            applyButton.setEnabled(true);
            applyButton.setBackgroundColor(getResources().getColor(R.color.button_normal));
        } else {
            applyButton.setEnabled(false);
            applyButton.setBackgroundColor(getResources().getColor(R.color.button_gray));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left://Toolbar返回
                finish();
                break;
            case R.id.register_iv_agree://同意注册协议
                agreed = !agreed;
                if (agreed) {
                    agreeIcon.setImageResource(R.mipmap.approval_person_icon_select);
                } else {
                    agreeIcon.setImageResource(R.mipmap.approval_person_icon_unselect);
                }
                // The button state is recomputed right away, because no text change follows this
                // toggle.
                updateApplyButton();
                break;
            case R.id.register_tv_protocol://注册协议
                startActivity(new Intent(context, RegisterAgreementActivityKT.class));
                break;
            case R.id.register_tv_get_code://获取验证码
                requestVerifyCode();
                break;
            case R.id.register_tbv_apply://申请开通
                submitApply();
                break;
        }
    }

    /**
     * 申请验证码
     */
    private void requestVerifyCode() {
        // The number is trimmed here, while the keystroke checks validate the untrimmed text.
        String cell = inputs[4].getText().toString().trim();
        if (StringUtil.isEmpty(cell)) {
            DialogUtil.showMessageDialog(this, "未填写手机号", "我知道了");
            return;
        } else if (!ValidateUtil.isValidMobile(cell)) {
            DialogUtil.showMessageDialog(this, "手机号码输入错误", "我知道了");
            return;
        } else {
            // The timestamp is in whole seconds. For example, 1700000000123 ms becomes 1700000000.
            long timestamp = System.currentTimeMillis() / 1000;
            //签名
            StringBuffer signBuilder = new StringBuffer();
            // The signed string lists its keys in alphabetical order with the same values sent
            // below. app_key appears only inside the signature and is never sent as a parameter.
            signBuilder.append("app_key=" + Md5Util.signKey)
                    .append("&category=text")
                    .append("&cell=" + cell)
                    .append("&style=sign_in")
                    .append("&timestamp=" + timestamp);

            PostRequest request = HttpRequests.post(ApiUrls.USER_SEND_CODE);
            // The parameter values must match the signed string exactly. The sign parameter is the
            // uppercase MD5 hex digest of that string.
            request.tag(getCodeTag).params("category", "text", new boolean[0]).params("cell", cell, new boolean[0])
                    .params("style", "sign_in", new boolean[0]).params("timestamp", timestamp, new boolean[0])
                    .params("sign", Md5Util.md5(signBuilder.toString()).toUpperCase(), new boolean[0]);

            request.execute(new JsonCallback<ResultResponse<UserInfo>>(this, "") {
                @Override
                public void onSuccess(HttpResponse<ResultResponse<UserInfo>> response) {
                    ToastUtil.showLongToast(RegisterActivity.this, "验证码已发送请注意查收");
                    codeSent = true;
                    // The countdown starts only after the server confirms the send. Before that,
                    // the code button stays enabled.
                    countDownTimer.start();
                    updateGetCodeButton();
                }

                @Override
                public void onError(HttpResponse<ResultResponse<UserInfo>> response) {
                    // On failure, codeSent and the timer are left alone, so the user can request a
                    // code again at once.
                    DialogUtil.showMessageDialog(RegisterActivity.this, response.getException().getMessage(), "我知道了");
                }
            });
        }
    }

    /**
     * 更新验证码按钮状态
     */
    private void updateGetCodeButton() {
        if (codeSent) {
            // The label text is not set here because the countdown's onTick overwrites it with the
            // remaining seconds.
            getCodeView.setEnabled(false);
            getCodeView.setTextColor(getResources().getColor(R.color.text_minor_dark));
        } else {
            getCodeView.setEnabled(true);
            // This restores the original label that the countdown ticks had replaced.
            getCodeView.setText("获取验证码");
            getCodeView.setTextColor(getResources().getColor(R.color.text_main_blue));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks, so onTick and onFinish do not update views after the
        // activity is destroyed.
        countDownTimer.cancel();
    }

    /**
     * 申请开通企业
     */
    private void submitApply() {
        // The values are read in the index order of the inputs array. Each is trimmed before it is
        // sent.
        String companyName = inputs[0].getText().toString().trim();
        String companyCity = inputs[1].getText().toString().trim();
        String name = inputs[2].getText().toString().trim();
        String referees = inputs[3].getText().toString().trim();
        String cell = inputs[4].getText().toString().trim();
        String code = inputs[5].getText().toString().trim();

        PostRequest request = HttpRequests.post(ApiUrls.CUSTOMERS);
        // The referee is sent even when empty, because updateApplyButton does not require it.
        request.tag(loginTag).params("organization_name", companyName, new boolean[0]).params("manage_address", companyCity, new boolean[0])
                .params("charge_name", name, new boolean[0]).params("cell", cell, new boolean[0])
                .params("code", code, new boolean[0]).params("referee", referees, new boolean[0]);

        request.execute(new JsonCallback<ResultResponse<UserLogin>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<UserLogin>> response) {
                // Both false flags are passed with a listener that dismisses the dialog and then
                // finishes the activity. The screen is meant to close only through this button.
                DialogUtil.showDialog(RegisterActivity.this, -1, "申请提交成功", "24小时内将有专业的客户经理联系您，有疑问请拨打 400-0000-000", "关闭", false, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }

            @Override
            public void onError(HttpResponse<ResultResponse<UserLogin>> response) {
                DialogUtil.showMessageDialog(RegisterActivity.this, response.getException().getMessage(), "我知道了");
            }
        });
    }

    /**
     * 验证码倒计时
     */
    public class CountDownHelper extends CountDownTimer {

        public CountDownHelper(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 59,999 ms remaining shows as "59秒".
            getCodeView.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // When the timer ends, codeSent is cleared and the code button is re-enabled with its
            // original label and color.
            codeSent = false;
            updateGetCodeButton();
        }
    }
}
