/*
 * Plain holder of the four values WxShareHelper.share copies into a web-page message; any field
 * may be null, and only thumb is checked for null there.
 */
package com.elrevex.enterprisehouse100.wxapi;

import android.graphics.Bitmap;

/**
 * 分享到微信的网页消息：标题、描述、缩略图和链接。
 */
public class WxShareMessage {

    public String title;
    public String description;
    public Bitmap thumb;
    public String url;

    public WxShareMessage(String title, String description, Bitmap thumb, String url) {
        this.title = title;
        this.description = description;
        this.thumb = thumb;
        this.url = url;
    }
}
