/*
 * Receives WeChat's answers to requests the app sent earlier. onCreate and onNewIntent hand the
 * launching intent to the opensdk, which parses it and calls back onReq or onResp on this
 * activity. Only a successful SendAuth answer is forwarded, as a local broadcast carrying the
 * authorization code. Every answer that reaches onResp finishes the screen.
 */
package com.elrevex.enterprisehouse100.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录、分享回调：WeChat opens this screen (package + ".wxapi.WXEntryActivity") with the answer to a
 * SendAuth or share request. A granted sign-in goes on as the local broadcast
 * "com.elrevex.enterprisehouse100.login.weixin" with the code under "wechat_login_code"
 * (AccountAssociatedActivity waits for it).
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // A false result means the SDK could not handle the intent, so no callback will come; the
        // screen closes at once instead of staying open empty.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest launch when WeChat calls back into an
        // activity that is still alive.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Cancelled, denied or failed sign-ins and share answers send nothing, so the waiting
        // screen simply gets no broadcast.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent login = new Intent("com.elrevex.enterprisehouse100.login.weixin");
            login.putExtra("wechat_login_code", ((SendAuth.Resp) resp).code);
            LocalBroadcastManager.getInstance(this).sendBroadcast(login);
        }
        finish();
    }
}
