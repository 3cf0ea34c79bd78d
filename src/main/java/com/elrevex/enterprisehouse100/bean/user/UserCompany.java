/*
 * Persists one company record of the logged-in user in the private SharedPreferences file
 * EnterPrise_UserCompany and reads it back. saveUserCompany flattens the object into separate keys
 * and joins forbidden_services into one comma-separated string. getUserCompany builds a new object
 * from those keys and uses defaults for any key never written. The two methods do not mirror each
 * other: the list form of the forbidden services is only written, while the string in forbidden
 * and the raw company-list JSON in All_Company are only read back.
 */
package com.elrevex.enterprisehouse100.bean.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * 用户归属公司信息
 */

public class UserCompany extends BaseBean {
    public int id;
    public String name;
    public String phone;
    /**
     * 公司状态
     */
    public String state;
    /**
     * 以逗号拼接的禁用服务
     */
    public String forbidden;
    public boolean is_default;

    /**
     * Holds the JSON of the user's whole company list, as passed to saveUserCompany;
     * getUserCompany fills it from the AllCompany key.
     */
    public String All_Company;

    /**
     * Used only when saving; getUserCompany never fills this list and puts the joined string into
     * forbidden instead.
     */
    public List<String> forbidden_services; //禁用服务

    @Override
    public String toString() {
        return "UserCompany{" +
                "name='" + name + '\'' +
                ", is_default=" + is_default +
                ", state='" + state + '\'' +
                ", forbidden_services=" + forbidden_services +
                '}';
    }

    /**
     * 存储公司信息
     */
    public static void saveUserCompany(Context context, UserCompany userCompany,String AllCompanyJson) {
        // A null company returns before anything is written, so the stored values stay as they
        // were, including the AllCompany JSON.
        if (userCompany == null) {
            Log.i("111", "公司信息为空");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("EnterPrise_UserCompany", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("CompanyId", userCompany.id);
        editor.putString("CompanyName", userCompany.name);
        editor.putString("CompanyPhone", userCompany.phone);
        editor.putString("CompanyState", userCompany.state);
        editor.putBoolean("CompanyDefault", userCompany.is_default);
        editor.putString("AllCompany",AllCompanyJson);

        // Joins the list with commas and no trailing separator, so ["a","b","c"] becomes "a,b,c";
        // a null or empty list stores the empty string.
        if (userCompany.forbidden_services != null && userCompany.forbidden_services.size() > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < userCompany.forbidden_services.size(); i++) {
                if (i == userCompany.forbidden_services.size() - 1) {
                    sb.append(userCompany.forbidden_services.get(i));
                } else {
                    sb.append(userCompany.forbidden_services.get(i) + ",");
                }
            }
            editor.putString("Forbidden", sb.toString());
        } else {
            editor.putString("Forbidden", "");
        }
        // commit writes synchronously, so a getUserCompany call that follows already sees these
        // values.
        editor.commit();
    }


    /**
     * 获取公司信息
     */
    public static UserCompany getUserCompany(Context context) {
        SharedPreferences sp = context.getSharedPreferences("EnterPrise_UserCompany", Context.MODE_PRIVATE);
        UserCompany userCompany = new UserCompany();
        // -1 means no company has been saved yet; the string keys fall back to "" and the default
        // flag to false.
        userCompany.id = sp.getInt("CompanyId", -1);
        userCompany.name = sp.getString("CompanyName", "");
        userCompany.phone = sp.getString("CompanyPhone", "");
        userCompany.state = sp.getString("CompanyState", "");
        userCompany.forbidden = sp.getString("Forbidden", "");
        userCompany.is_default = sp.getBoolean("CompanyDefault", false);
        userCompany.All_Company = sp.getString("AllCompany","");
        return userCompany;
    }
}
