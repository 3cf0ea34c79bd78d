/*
 * Walks the user through resetting a 12306 password with two server requests followed by a
 * confirmation. The first tap on the code button validates the form and posts the mobile number,
 * the ID type and the encrypted ID number and password. The returned Reset12306 is kept in
 * resetResult, and three seconds later the Handler triggers a captcha request that uses its
 * requestid. The captcha response is kept in codeResult, and only once both results are set does
 * the next button validate again and post the typed code with both ids to confirm. The same
 * Handler also drives a 60-second resend countdown on the code button.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.dialog.ListDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.train.bean.GetCode12306;
import com.elrevex.enterprisehouse100.train.bean.Reset12306;
import com.elrevex.enterprisehouse100.util.CertUtils;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.util.ValidateUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：重置12306密码
 */
public class Reset12306Activity extends BaseActivity implements View.OnClickListener, ListDialog.OnItemSelectListener {

    private TitleBar titleBar;
    private View typeLayout;
    private TextView typeText;
    private EditText phoneEdit, idNoEdit, passEdit, repassEdit, codeEdit;
    private TextView getCodeText;
    private TextBorderView nextButton;

    //1：二代身份证 2：护照 6：港澳通行证 7：台胞通行证
    private int idType;

    private ListDialog typeDialog;

    /**
     * Set by the reset request. Whether it is set decides if the code button re-runs the whole
     * form or only asks for a new captcha, and its requestid is sent with both later requests.
     */
    private Reset12306 resetResult;
    /**
     * Set once a captcha has been sent; the next button refuses to submit while it is null, and
     * its captcha value goes with the confirmation.
     */
    private GetCode12306 codeResult;

    /**
     * Tags for the three requests, each prefixed with the simple class name; the reset request
     * uses loginInfoTag.
     */
    public final String loginInfoTag = getClass().getSimpleName() + "_reset_login_info";
    public final String getCodeTag = getClass().getSimpleName() + "_get_code";
    public final String resetConfirmTag = getClass().getSimpleName() + "_reset_comfirm";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_12306);
        initViews();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("重置密码", this);
        typeLayout = findViewById(R.id.reset_12306_rl_type);
        typeText = findViewById(R.id.reset_12306_tv_type);
        phoneEdit = findViewById(R.id.reset_12306_et_phone);
        idNoEdit = findViewById(R.id.reset_12306_et_no);
        passEdit = findViewById(R.id.reset_12306_et_pass);
        repassEdit = findViewById(R.id.reset_12306_et_repass);
        codeEdit = findViewById(R.id.reset_12306_et_code);
        getCodeText = findViewById(R.id.reset_12306_tv_get_code);
        nextButton = findViewById(R.id.reset_12306_tbv_next);

        typeLayout.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        nextButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.reset_12306_rl_type:
                // The dialog is built once and reused; the row order here must match the
                // position-to-code mapping in onItemSelected.
                if (typeDialog == null) {
                    List<String> types = new ArrayList<>();
                    types.add("二代身份证");
                    types.add("护照");
                    types.add("港澳通行证");
                    types.add("台胞通行证");
                    typeDialog = new ListDialog(this, this, types);
                }
                typeDialog.show();
                break;
            case R.id.reset_12306_tv_get_code:
                // Until a reset request has succeeded, the code button must validate and post the
                // full form; after that it only asks for a captcha for the existing requestid.
                if (resetResult == null) {
                    submitForm(false);
                } else {
                    requestVerifyCode();
                }
                break;
            case R.id.reset_12306_tbv_next:
                if (codeResult == null) {
                    ToastUtil.showToast(this, "请先获取验证码");
                } else {
                    submitForm(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast, so nothing is sent
     * unless every check passes; all fields are checked for emptiness before any format rule. With
     * hasCode false a valid form starts the reset request; with hasCode true it also needs a typed
     * code and then confirms.
     */
    private void submitForm(boolean hasCode) {
        if (StringUtil.isEmpty(phoneEdit.getText().toString())) {
            ToastUtil.showToast(this, "请填写手机号");
        } else if (StringUtil.isEmpty(typeText.getText().toString())) {
            ToastUtil.showToast(this, "请选择证件类型");
        } else if (StringUtil.isEmpty(idNoEdit.getText().toString())) {
            ToastUtil.showToast(this, "请填写证件号");
        } else if (StringUtil.isEmpty(passEdit.getText().toString())) {
            ToastUtil.showToast(this, "请填写新密码");
        } else if (StringUtil.isEmpty(repassEdit.getText().toString())) {
            ToastUtil.showToast(this, "请重复新密码");
        } else if (!ValidateUtil.isValidPhone(phoneEdit.getText().toString())) {
            ToastUtil.showToast(this, "请填写正确的手机号");
        } else if (idType == 1 && !ValidateUtil.isValidIdCardStrict(idNoEdit.getText().toString())) {
            ToastUtil.showToast(this, "请填写正确的身份证号");
        } else if (passEdit.getText().toString().length() < 6) {
            ToastUtil.showToast(this, "密码长度不应小于6位");
        } else if (!passEdit.getText().toString().equals(repassEdit.getText().toString())) {
            ToastUtil.showToast(this, "两次密码输入不一致");
        } else if (ValidateUtil.isNumeric(passEdit.getText().toString()) || ValidateUtil.isAlphabetic(passEdit.getText().toString()) || ValidateUtil.containsSpecialChars(passEdit.getText().toString())) {
            ToastUtil.showToast(this, "密码强度弱，请尝试多种类型混合");
        } else if (hasCode) {
            if (StringUtil.isEmpty(codeEdit.getText().toString())) {
                ToastUtil.showToast(this, "请填写验证码");
            } else {
                confirmReset(codeEdit.getText().toString());
            }
        } else {
            resetPassword();
        }
    }

    private void resetPassword() {
        // The loading dialog stays up across this request, the three-second delay and the captcha
        // request. It is dismissed here only on error; otherwise requestVerifyCode's onFinish
        // dismisses it.
        showLoadingDialog();
        JSONObject body = new JSONObject();
        try {
            body.put("mobile", phoneEdit.getText().toString());
            // The password and ID number each go through CertUtils.encrypt twice, first the
            // context overload and then the single-argument one; the mobile number and id_type are
            // sent as plain strings.
            body.put("new_password", CertUtils.encrypt(CertUtils.encrypt(this, passEdit.getText().toString())));
            body.put("id_type", idType + "");
            body.put("id_no", CertUtils.encrypt(CertUtils.encrypt(this, idNoEdit.getText().toString())));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkGo.<ResultResponse<Reset12306>>post(ApiUrls.TRAIN_OFFICIAL_RESET_PASSWORD)
                .tag(loginInfoTag)
                .upJson(body.toString())
                .execute(new JsonCallback<ResultResponse<Reset12306>>(this, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse<Reset12306>> httpResponse) {
                        resetResult = httpResponse.body().data;
                        // The captcha is not requested right away; message 10 reaches timerHandler
                        // after 3000 ms and calls requestVerifyCode.
                        timerHandler.sendEmptyMessageDelayed(10, 3000);
                    }

                    @Override
                    public void onError(Response<ResultResponse<Reset12306>> httpResponse) {
                        dismissWaitDialog();
                        DialogUtil.showMessage(Reset12306Activity.this, httpResponse.getException().getMessage());
                    }
                });
    }

    /**
     * Seconds left before the code button is enabled again; set back to 60 each time the countdown
     * ends.
     */
    private int countdown = 60;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * the delayed captcha request and the countdown ticks run there and may touch views.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // request the verify code once the reset request has been accepted
                case 10:
                    requestVerifyCode();
                    break;
                // one-second tick of the resend countdown
                case 100:
                    // Each tick lowers the count and schedules the next one a second later.
                    // Starting from 60, the button shows 59 after the first second and is restored
                    // on the tick that reaches 0, about 60 seconds after requestVerifyCode.
                    countdown--;
                    if (countdown == -1 || countdown <= 0) {
                        getCodeText.setTextColor(getResources().getColor(R.color.text_main_blue));
                        getCodeText.setText("获取验证码");
                        getCodeText.setEnabled(true);
                        countdown = 60;
                    } else {
                        timerHandler.sendEmptyMessageDelayed(100, 1000);
                        getCodeText.setText(countdown + "秒");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void requestVerifyCode() {
        // The button is disabled and greyed before sending, so it can't be tapped again until the
        // countdown restores it, even if this request fails.
        getCodeText.setEnabled(false);
        getCodeText.setTextColor(getResources().getColor(R.color.text_minor_dark));
        timerHandler.sendEmptyMessageDelayed(100, 1000);
        OkGo.<ResultResponse<GetCode12306>>post(ApiUrls.TRAIN_OFFICIAL_CAPTCHA)
                .tag(getCodeTag)
                .params("request_id", resetResult.requestid)
                .execute(new JsonCallback<ResultResponse<GetCode12306>>(this) {
                    @Override
                    public void onSuccess(Response<ResultResponse<GetCode12306>> httpResponse) {
                        ToastUtil.showToast(Reset12306Activity.this, "验证码已发送");
                        // Storing codeResult is what lets the next button submit.
                        codeResult = httpResponse.body().data;
                    }

                    @Override
                    public void onError(Response<ResultResponse<GetCode12306>> httpResponse) {
                        DialogUtil.showMessage(Reset12306Activity.this, httpResponse.getException().getMessage());
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissWaitDialog();
                    }
                });
    }

    private void confirmReset(String code) {
        // Sends the captcha value from codeResult, the code the user typed and the requestid from
        // resetResult; on success the activity finishes with RESULT_OK.
        OkGo.<ResultResponse>post(ApiUrls.TRAIN_OFFICIAL_RESET_PASSWORD_CONFIRM)
                .tag(resetConfirmTag)
                .params("captcha", codeResult.captcha)
                .params("captcha_code", code)
                .params("request_id", resetResult.requestid)
                .execute(new JsonCallback<ResultResponse>(this, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse> httpResponse) {
                        ToastUtil.showToast(Reset12306Activity.this, "修改成功");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Response<ResultResponse> httpResponse) {
                        DialogUtil.showMessage(Reset12306Activity.this, httpResponse.getException().getMessage());
                    }
                });
    }

    @Override
    public void onItemSelected(ListDialog dialog, int position, String item) {
        // Positions follow the row order built in onClick: 0 maps to 1, 1 to 2, 2 to 6 and 3 to 7.
        // Any other position leaves idType unchanged, while the label still changes.
        if (position == 0) {
            idType = 1;
        } else if (position == 1) {
            idType = 2;
        } else if (position == 2) {
            idType = 6;
        } else if (position == 3) {
            idType = 7;
        }
        typeText.setText(item);
    }
}
