/*
 * Shows and toggles the small-payment switch whose state arrives in the "AvoidClose" extra. Each
 * tap posts the negated flag for the stored user cell. Only on success does it flip the local
 * bean, redraw the icon and set it as the RESULT_OK result. The same bean instance is read for
 * display, negated for the request and returned to the caller.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.AvoidClose;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class AvoidCloseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags the toggle request so it can be cancelled as a group through HttpRequests.
     */
    public final String requestTag = getClass().getSimpleName() + "_save_avoid_close";
    private TitleBar toolbar;
    private ImageView selectIcon;
    private TextView amountText;

    private String userCell;
    /**
     * Mutable copy of the caller's settings; small_payment drives the icon and small_payment_limit
     * the amount label.
     */
    private AvoidClose avoidClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avoid_close);

        // Requires the launching intent to carry extras with an "AvoidClose" entry; otherwise this
        // line or initViews fails.
        avoidClose = (AvoidClose) getIntent().getExtras().get("AvoidClose");
        // Falls back to "" when no cell is stored, and that empty value is still sent with the
        // request.
        userCell = PreferenceStore.getString(this, "EnterPrise_UserInfo"
                , "UserCell", "");
        initViews();
    }

    private void initViews() {
        toolbar = new TitleBar(this);
        toolbar.showTitle("设置免密", this);

        selectIcon = (ImageView) findViewById(R.id.avoid_close_iv_select);
        amountText = (TextView) findViewById(R.id.avoid_close_tv_amount);

        selectIcon.setOnClickListener(this);
        // Must run after selectIcon is looked up and avoidClose is read in onCreate.
        updateSwitchIcon();
        amountText.setText("￥" + avoidClose.small_payment_limit);
    }

    private void updateSwitchIcon() {
        // true shows the open icon and false the close icon; call again after every change to
        // small_payment.
        if (avoidClose.small_payment) {
// open
            selectIcon.setImageResource(R.mipmap.train_book_icon_open);
        } else {
// close
            selectIcon.setImageResource(R.mipmap.train_book_icon_close);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.avoid_close_iv_select: {
                toggleSmallPayment();
            }
            break;
            default:
                break;
        }
    }

    // 是否开启免支付
    private void toggleSmallPayment() {
        // Sends the requested new state without changing avoidClose first, so a failed request
        // leaves the icon and the bean as they were.
        HttpRequests.post(ApiUrls.SET_SMALL_PAYMENT).tag(requestTag)
                .params("cell", userCell)
                .params("small_payment", !avoidClose.small_payment)
                .execute(new JsonCallback<ResultResponse>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse> response) {
                        // 更改Close Switch选中状态
                        avoidClose.small_payment = !avoidClose.small_payment;
                        updateSwitchIcon();
                        // Each successful toggle overwrites the result, so the caller gets the
                        // bean as of the last success.
                        Intent result = new Intent();
                        result.putExtra("AvoidClose", avoidClose);
                        AvoidCloseActivity.this.setResult(RESULT_OK, result);
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse> response) {
                        // A failed toggle shows the exception's message and leaves the result
                        // unset by this request.
                        ToastUtil.show(AvoidCloseActivity.this
                                , response.getException().getMessage());
                    }
                });
    }
}
