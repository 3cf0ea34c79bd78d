/*
 * Builds WeChat web-page share requests and hands them to the opensdk through one process-wide API
 * object. getInstance creates that object once, registering the app id. share copies a
 * WxShareMessage into a WXMediaMessage and sends it. The outcome of the share arrives later in
 * WXEntryActivity, not as share's return value.
 */
package com.elrevex.enterprisehouse100.wxapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享：sends a WxShareMessage to WeChat through the opensdk; the answer comes back to WXEntryActivity.
 */
public class WxShareHelper {

    /**
     * Lazily created by getInstance and never cleared.
     */
    private static WxShareHelper instance;
    private IWXAPI wxApi;

    private WxShareHelper(Context context) {
        // The application context is kept instead of the caller's, so the singleton does not hold
        // on to an activity.
        wxApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * synchronized so two first calls cannot build two instances; the context passed on later
     * calls is ignored.
     */
    public static synchronized WxShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WxShareHelper(context);
        }
        return instance;
    }

    /**
     * @param type  the kind of message; the app shares web pages only (3)
     * @param scene SendMessageToWX.Req scene: 0 chat, 1 moments, 2 favourites
     * @return whether the request was handed to WeChat
     */
    public boolean share(WxShareMessage message, int type, int scene) {
        WXMediaMessage media = new WXMediaMessage();
        media.title = message.title;
        media.description = message.description;
        media.mediaObject = new WXWebpageObject(message.url);
        // A null thumb is allowed, and the message is then sent without a picture.
        if (message.thumb != null) {
            media.setThumbImage(message.thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the transaction tag, so two shares in the same
        // millisecond get the same tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = media;
        req.scene = scene;
        return wxApi.sendReq(req);
    }
}
