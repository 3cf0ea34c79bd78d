/*
 * Collects a six-digit payment PIN from an on-screen grid keypad, masks each entered digit, and
 * posts the PIN with the stored user cell number to the pay-code validation endpoint. onCreate
 * reads the cell from preferences, binds the six boxes and the keypad adapter, and then installs
 * the key handler. Each key press edits pinInput and calls refreshPinDisplay, which submits once
 * the length reaches six. On success the activity returns RESULT_OK and closes; on error it shows
 * the exception message and leaves the entered PIN in place.
 */
package com.elrevex.enterprisehouse100.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.unified.pay.PayKeyboardAdapter;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class VerifyPayActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private GridView keyboardGrid;
    private PayKeyboardAdapter keyboardAdapter;
    /**
     * One box per PIN digit; the key handler caps pinInput at this same length of six.
     */
    private TextView[] pinBoxes = new TextView[6];
    private String pinInput = "";
    /**
     * Tag attached to the validation request so it can be identified by tag in the HTTP layer.
     */
    public final String checkPayTag = getClass().getSimpleName() + "_check_pay";
    private String userCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_pay);
        userCell = PreferenceStore.getStringPreference(this, "EnterPrise_UserInfo", "UserCell", "");
        initViews();
        setKeyListener();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("验证支付密码", this);
        keyboardGrid = findViewById(R.id.verify_pay_gv_keybord);
        for (int i = 0; i < pinBoxes.length; i++) {
            String pinId = "verify_pay_tv_tab_" + i;
            // Ids are looked up by name at runtime, so the layout must define verify_pay_tv_tab_0
            // through verify_pay_tv_tab_5 for every box to be found.
            pinBoxes[i] = findViewById(getResources().getIdentifier(pinId, "id", getPackageName()));
        }
        keyboardAdapter = new PayKeyboardAdapter(this);
        keyboardGrid.setAdapter(keyboardAdapter);
    }

    private void setKeyListener() {
        keyboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Grid positions map to keys as follows: 0 to 8 append digits 1 to 9 (index + 1),
                // 9 clears, 10 appends 0, and 11 deletes. For example, tapping position 4 appends
                // "5".
                if (index == 9) {        //empty
                    pinInput = "";
                    refreshPinDisplay();
                } else if (index == 11) {  //del
                    // With one character left, or none, the input becomes empty, so deleting on an
                    // empty PIN does nothing.
                    if (pinInput.length() > 1) {
                        pinInput = pinInput.substring(0, pinInput.length() - 1);
                        refreshPinDisplay();
                    } else {
                        pinInput = "";
                        refreshPinDisplay();
                    }
                } else if (index == 10) {
                    // Digits are ignored once six have been entered, so pinInput never exceeds the
                    // box count.
                    if (pinInput.length() < 6) {
                        pinInput += "0";
                        refreshPinDisplay();
                    }
                } else {
                    if (pinInput.length() < 6) {
                        pinInput += String.valueOf(index + 1);
                        refreshPinDisplay();
                    }
                }
            }
        });
    }

    private void refreshPinDisplay() {
        for (int i = 0; i < pinBoxes.length; i++) {
            if (pinInput.length() > i) {
                if(pinInput.length() == 0){
                    pinBoxes[i].setText("");
                }else{
                    pinBoxes[i].setText("*");
                }
            } else {
                pinBoxes[i].setText("");
            }
        }
        // Submission happens here rather than in the key handler, so any edit that makes the
        // length exactly six sends one request. Clearing and deleting can never reach six.
        if (pinInput.length() == 6) {
            submitPay();
        }
    }

    private void submitPay() {
        // The PIN travels as pay_code and the cached cell number as cell. An empty cell is sent as
        // is when no user info was stored.
        PostRequest<ResultResponse> post = HttpRequests.post(ApiUrls.VALIDATE_PAY_CODE);
        post.tag(checkPayTag)
                .params("pay_code", pinInput)
                .params("cell", userCell)
                .execute(new JsonCallback<ResultResponse>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse> response) {
                        // The caller sees RESULT_OK only after the server accepts the code;
                        // closing any other way leaves the default result.
                        VerifyPayActivity.this.setResult(Activity.RESULT_OK);
                        VerifyPayActivity.this.finish();

                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse> response) {
                        // pinInput is not reset, so further digits stay blocked until the user
                        // clears the PIN or deletes a digit.
                        DialogUtil.showMessage(VerifyPayActivity.this, response.getException().getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }
}
