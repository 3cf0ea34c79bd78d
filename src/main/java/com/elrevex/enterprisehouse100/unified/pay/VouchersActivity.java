/*
 * Pays for a voucher whose amount comes from a HotelComRule in the launching intent. The confirm
 * button opens PayChannelDialog, and the chosen channel triggers a POST to
 * ApiUrls.CASH_COUPON_PAY. The returned out_trade_string is handed to the WeChat or Alipay SDK.
 * The Alipay result comes back on a worker thread and reaches the UI through payHandler. A final
 * result can also arrive as a local broadcast with action
 * "com.elrevex.enterprisehouse100.pay.result", registered in onCreate and unregistered in
 * onDestroy. Back navigation, SDK outcomes and server results without trade data all end in
 * finishWithResult.
 */
package com.elrevex.enterprisehouse100.unified.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.elrevex.enterprisehouse100.AlipayEnvConfig;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.hotel.bean.HotelComRule;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.train.bean.PayResult;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.json.JSONObject;

public class VouchersActivity extends BaseActivity implements PaySelectListener {

    /**
     * Title bar helper, initialised in initViews with the title "代金券" and this activity as its
     * click handler.
     */
    private TitleBar progressDialog;
    private TextView amountView;
    private EditText memoInput;
    private TextBorderView sureButton;

    /**
     * Supplies coupon_amount, which is both displayed and sent as the payment amount.
     */
    private HotelComRule hotelComRule;
    private String orderId;

    // 微信SDK
    private IWXAPI wxApi;

    /**
     * Tag attached to the cash-coupon payment POST, evaluating to
     * "VouchersActivity_cash_coupon_pay".
     */
    public final String cashCouponTag = getClass().getSimpleName() + "_cash_coupon_pay";
    /**
     * Created on the first confirm tap and reused for later taps.
     */
    private PayChannelDialog payTypeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vouchers);

        // 微信SDK
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        // 支付宝环境
        EnvUtils.setEnv(AlipayEnvConfig.environment);

        orderId = getIntent().getStringExtra("");
        // getExtras must be non-null here, and a missing "HotelComRule" entry leaves hotelComRule
        // null, which then fails in initViews when coupon_amount is read.
        hotelComRule = (HotelComRule) getIntent().getExtras().get("HotelComRule");

        initViews();

        // This action string must match the one checked in payResultReceiver.onReceive.
        IntentFilter intentFilter = new IntentFilter("com.elrevex.enterprisehouse100.pay.result");
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver cannot call finishWithResult
        // after the activity is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
    }

    private void initViews() {
        progressDialog = new TitleBar(this);
        progressDialog.init("代金券", this);
        amountView = (TextView) findViewById(R.id.vouchers_tv_amount);
        memoInput = (EditText) findViewById(R.id.vouchers_et_memo);
        sureButton = (TextBorderView) findViewById(R.id.vouchers_tbv_sure);

        amountView.setText("" + StringUtil.formatAmount(hotelComRule.coupon_amount));

        // The click goes to this activity's onClick override, which handles both the confirm
        // button and the title bar's left icon.
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The title bar's left icon is treated like back navigation and finishes with a false
            // result.
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finishWithResult(false);
                break;
            case R.id.vouchers_tbv_sure:
                // 选择支付方式
                if (payTypeDialog == null) {
                    payTypeDialog = new PayChannelDialog(this, this);
                }
                payTypeDialog.show();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult(false);
    }

    // 支付方式选择结果
    @Override
    public void onPayTypeSelected(String payTypeName, String code) {
        // Matches the exact display strings sent by PayChannelDialog; the code argument is
        // ignored, and any other name does nothing.
        if("微信支付".equals(payTypeName)) {
            requestPay("Wechat");
        } else if("支付宝支付".equals(payTypeName)) {
            requestPay("Alipay");
        }
    }


    private void requestPay(final String payType) {
        // Sends the order number, the coupon amount, the channel code ("Wechat" or "Alipay") and
        // the memo text as it stands when the channel is chosen.
        PostRequest request = HttpRequests.post(ApiUrls.CASH_COUPON_PAY)
                .tag(cashCouponTag)
                .params("no", orderId)
                .params("amount", hotelComRule.coupon_amount)
                .params("pay_type", payType)
                .params("memo", memoInput.getText().toString());
        request.execute(new JsonCallback<ResultResponse<Vouchers>>(this,"") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<Vouchers>> response) {
                // Missing data or an empty out_trade_string finishes with false. Otherwise the
                // payType captured by the callback picks the SDK, and anything other than "Wechat"
                // goes to Alipay.
                if(response.body().data == null || StringUtil.isEmpty(response.body().data.out_trade_string)) {
                    finishWithResult(false);
                } else {
                    if ("Wechat".equals(payType)) {
                        payByWechat(response.body().data.out_trade_string);
                    } else {
                        payByAlipay(response.body().data.out_trade_string);
                    }
                }
            }
            @Override
            public void onError(HttpResponse<ResultResponse<Vouchers>> response) {
                // An error only shows a toast; the activity stays open so the user can pick a
                // channel again.
                ToastUtil.showToast(VouchersActivity.this, response.getException().getMessage());
            }
        });
    }

    // 支付消息处理
    private Handler payHandler = new Handler() {
        // Created during construction on the main thread, so the no-argument Handler binds to the
        // main looper and finishWithResult runs on the UI thread.
        @Override
        public void handleMessage(Message msg) {
            VouchersActivity.this.dismissWaitDialog();
            switch (msg.what) {
                case 100: {
                    // msg.obj is the map returned by payV2 in payByAlipay, and PayResult reads the
                    // status from it.
                    PayResult result = new PayResult((Map<String, String>) msg.obj);
                    result.getResult();
                    // Only a status equal to "9000" under StringUtil.equalsOrBothEmpty finishes
                    // with true; every other status finishes with false.
                    if (StringUtil.equalsOrBothEmpty(result.getResultStatus(), "9000")) {
                        finishWithResult(true);
                    } else {
                        finishWithResult(false);
                    }
                    break;
                }
            }
        }
    };

    // 支付宝支付
    private void payByAlipay(final String orderString) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(VouchersActivity.this);
                // payV2 returns only after the SDK flow ends; the true argument asks the SDK to
                // show its own loading indicator.
                Map<String, String> result = alipay.payV2(orderString, true);

                Message msg = new Message();
                // The value 100 must match the case in payHandler.handleMessage, or the result is
                // dropped.
                msg.what = 100;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    // 微信支付
    private void payByWechat(String orderString) {
        try {
            // The trade string is parsed as a JSON object. A "retcode" key is treated as failure,
            // and a missing field or malformed JSON throws, which the catch turns into a false
            // result.
            JSONObject jsonObject = new JSONObject(orderString);
            if(jsonObject == null || jsonObject.has("retcode")) {
                finishWithResult(false);
            } else {
                PayReq req = new PayReq();
                req.appId = jsonObject.getString("appid");
                req.partnerId = jsonObject.getString("partnerid");
                req.prepayId = jsonObject.getString("prepayid");
                req.packageValue = jsonObject.getString("package");
                req.nonceStr = jsonObject.getString("noncestr");
                req.timeStamp = jsonObject.getString("timestamp");
                req.sign = jsonObject.getString("sign");

                // A false return from sendReq finishes with false. A true return leaves the
                // activity open to wait for a later result, such as the pay-result broadcast.
                if(!wxApi.sendReq(req)) { finishWithResult(false); }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishWithResult(false);
        }
    }

    // 支付结果广播
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the broadcast carries no "result" extra, it is read as false.
            if("com.elrevex.enterprisehouse100.pay.result".equals(intent.getAction())) {
                boolean result = intent.getBooleanExtra("result", false);
                finishWithResult(result);
            }
        }
    };

    /**
     * Always sets RESULT_OK, so the caller must read the boolean "result" extra to learn whether
     * payment succeeded.
     */
    private void finishWithResult(boolean result) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result", result);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

}
