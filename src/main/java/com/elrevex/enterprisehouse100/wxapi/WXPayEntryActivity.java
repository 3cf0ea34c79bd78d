/*
 * Receives WeChat's answer to a payment request and reports it to the rest of the app. The opensdk
 * parses the launching intent and calls onResp, which turns any pay answer into a local broadcast
 * carrying a single success flag. Answers of other types are dropped, and the screen finishes
 * after every answer.
 */
package com.elrevex.enterprisehouse100.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调：WeChat opens this screen (package + ".wxapi.WXPayEntryActivity") with the result of a
 * PayReq; it is passed on as the local broadcast "com.elrevex.enterprisehouse100.pay.result" with the
 * boolean "result" that ConfirmPassActivity and VouchersActivity wait for.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Set in onCreate and reused by onNewIntent.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only answers of the pay command type are forwarded; any other type just closes the
        // screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent result = new Intent("com.elrevex.enterprisehouse100.pay.result");
            // The flag is true only for ERR_OK, so cancel and every error code become false and
            // listeners cannot tell them apart.
            result.putExtra("result", resp.errCode == BaseResp.ErrCode.ERR_OK);
            LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        }
        finish();
    }
}
