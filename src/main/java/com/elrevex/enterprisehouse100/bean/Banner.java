/*
 * Describes a banner with display text, image and redirect URLs, a local resource id and a
 * position, and stores one banner in private preferences as JSON. saveBannerAdvan and
 * getBannerAdvan share the "EnterPrise_Banner_Advan" file and the "Banner_Data" key, so a read
 * returns the banner written by the last save.
 */
package com.elrevex.enterprisehouse100.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;

public class Banner extends BaseBean {

    public String name;
    public String service_order_type;
    public String service;
    public String image_url;
    public String redirect_url;
    public int resouce;
    public int position;//位置

    public Banner() {
    }

    /**
     * Sets only the local resource id and leaves every server field null.
     */
    public Banner(int resouce) {
        this.resouce = resouce;
    }

    @Override
    public String toString() {
        return "Banner{" +
                "name='" + name + '\'' +
                ", service_order_type='" + service_order_type + '\'' +
                ", service='" + service + '\'' +
                '}';
    }

    /**
     * 保存广告信息
     */
    public static void saveBannerAdvan(Context context, Banner banner) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EnterPrise_Banner_Advan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Banner_Data", JsonUtils.toJson(banner));
        // commit writes synchronously, so a getBannerAdvan call made right after this sees the new
        // JSON.
        editor.commit();
    }

    public static Banner getBannerAdvan(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("EnterPrise_Banner_Advan", Context.MODE_PRIVATE);
        String data = sharedPreferences.getString("Banner_Data", "");
        Banner banner = JsonUtils.fromJson(data, Banner.class);
        return banner;
    }
}
