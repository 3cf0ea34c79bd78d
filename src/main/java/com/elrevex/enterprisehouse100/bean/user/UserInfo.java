/*
 * Persists the logged-in user's profile in the private SharedPreferences file EnterPrise_UserInfo
 * and rebuilds it from there. saveUserInfo writes each scalar field under its own key and stores
 * the WeChat profile as JSON. It also passes the first entry of organizations, with the whole list
 * as JSON, to UserCompany.saveUserCompany, which stores the company in a separate preferences
 * file. getUserInfo reads the same keys into a new object, with -1, empty strings or false for
 * keys never written, and parses the WeChat JSON only when it is non-empty. The organizations list
 * is not rebuilt on reading; company data comes back only through UserCompany.getUserCompany.
 */
package com.elrevex.enterprisehouse100.bean.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrevex.enterprisehouse100.bean.WechatUser;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.okgo.JsonUtil.JsonUtils;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

/**
 * 用户信息
 */

public class UserInfo extends BaseBean{
    public int id;
    public String name;
    /**
     * 用户手机号码
     */
    public String cell;
    /**
     * 所属公司
     */
    public String organization;
    /**
     * 部门
     */
    public String dept_name;
    /**
     * 微信用户信息
     */
    public WechatUser wechat_profile;

    public String email;
    public String avatar;
    public String gender;
    /**
     * 余额
     */
    public String balance;
    /**
     * 身份证号码
     */
    public String id_no;
    /**
     * 公司地址
     */
    public String organization_address;
    /**
     * 公司电话
     */
    public String organization_phone;

    /**
     * 是否是管理员
     */
    public boolean is_manger;
    /**
     * 是否有支付密码
     */
    public boolean has_pay_code;
    public String organization_code;
    public String organization_codes;
    public String organization_names;
    /**
     * 用户所属公司，当前公司在前
     */
    public List<UserCompany> organizations;
    /**
     * 是否由母公司支付
     */
    public boolean parent_payment;

    /**
     * 当前公司是否被禁用
     */
    public boolean current_organization_disabled;

    /**
     * 是否允许购买出行意外险
     */
    public boolean buy_taxi_insurance;

    public String taxi_insurance_name;
    public String default_taxi_insurance_name;
    public String other_taxi_insurance_name;

    /**
     * 是否允许写备注
     */
    public boolean write_note;



    /**
     * Only name, cell, organization, dept_name and the WeChat profile appear in the text; ids,
     * balance and all flags are left out.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "name='" + name + '\'' +
                ", cell='" + cell + '\'' +
                ", organization='" + organization + '\'' +
                ", dept_name='" + dept_name + '\'' +
                ", wechat_profile='" + wechat_profile + '\'' +
                '}';
    }

    /**
     * Empties only the EnterPrise_UserInfo file; the company data that UserCompany keeps in its
     * own file is not touched.
     */
    public static void clearUserInfo(Context context){
        SharedPreferences sp=context.getSharedPreferences("EnterPrise_UserInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.clear().commit();
    }

    /**
     * 存储用户信息
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        // userInfo must be non-null, because its fields are read here without a check.
        SharedPreferences sp = context.getSharedPreferences("EnterPrise_UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("UserId", userInfo.id);
        editor.putString("UserName", userInfo.name);
        editor.putString("UserCell", userInfo.cell);
        editor.putString("UserEmail", userInfo.email);
        editor.putString("deptName", userInfo.dept_name);
        editor.putString("UserAvatar", userInfo.avatar);
        editor.putString("UserGender", userInfo.gender);
        editor.putString("UserBalance", userInfo.balance);
        editor.putString("UserIdNo", userInfo.id_no);
        editor.putString("Organization", userInfo.organization);
        editor.putBoolean("isManager",userInfo.is_manger);
        editor.putBoolean("HasPayCode",userInfo.has_pay_code);
        editor.putString("OrganizationAddress",userInfo.organization_address);
        editor.putString("OrganizationPhone",userInfo.organization_phone);
        editor.putBoolean("ParentPayment",userInfo.parent_payment);
        editor.putString("organization_code", userInfo.organization_code);
        editor.putString("organization_codes", userInfo.organization_codes);
        editor.putString("organization_names", userInfo.organization_names);
        editor.putBoolean("CurrentOrganizationDisabled",userInfo.current_organization_disabled);
        editor.putBoolean("BuyTaxiInsurance",userInfo.buy_taxi_insurance);
        editor.putString("TaxiInsuranceName",userInfo.taxi_insurance_name);
        editor.putString("DefaultTaxiInsuranceName",userInfo.default_taxi_insurance_name);
        editor.putString("OtherTaxiInsuranceName",userInfo.other_taxi_insurance_name);
        editor.putBoolean("WriteNote",userInfo.write_note);


        // The company write is committed inside saveUserCompany before this editor is committed,
        // so the two files are updated in separate steps. With a null or empty list the stored
        // company stays as it was.
        if (userInfo.organizations != null && userInfo.organizations.size() > 0) {
            UserCompany.saveUserCompany(context, userInfo.organizations.get(0), JsonUtils.toJson(userInfo.organizations));
        }
        // A missing profile is stored as the empty string, which getUserInfo reads as no profile.
        if (userInfo.wechat_profile == null) {
            editor.putString("Wechat", "");
        } else {
            editor.putString("Wechat", JsonUtils.toJson(userInfo.wechat_profile));
        }
        editor.commit();
    }

    /**
     * 获取用户信息
     */
    public static UserInfo getUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences("EnterPrise_UserInfo", Context.MODE_PRIVATE);
        UserInfo userInfo = new UserInfo();
        // -1 means no user has been saved; string keys fall back to "" and flags to false, so a
        // fresh install yields an object with no nulls except wechat_profile.
        userInfo.id = sp.getInt("UserId", -1);
        userInfo.name = sp.getString("UserName", "");
        userInfo.cell = sp.getString("UserCell", "");
        userInfo.email = sp.getString("UserEmail", "");
        userInfo.dept_name = sp.getString("deptName", "");
        userInfo.avatar = sp.getString("UserAvatar", "");
        userInfo.gender = sp.getString("UserGender", "");
        userInfo.balance = sp.getString("UserBalance", "");
        userInfo.id_no = sp.getString("UserIdNo", "");
        userInfo.organization = sp.getString("Organization", "");
        userInfo.is_manger = sp.getBoolean("isManager",false);
        userInfo.has_pay_code = sp.getBoolean("HasPayCode",false);
        userInfo.organization_address = sp.getString("OrganizationAddress","");
        userInfo.organization_phone = sp.getString("OrganizationPhone","");
        userInfo.parent_payment = sp.getBoolean("ParentPayment",false);
        userInfo.organization_code = sp.getString("organization_code", "");
        userInfo.organization_codes = sp.getString("organization_codes", "");
        userInfo.organization_names = sp.getString("organization_names", "");

        userInfo.current_organization_disabled = sp.getBoolean("CurrentOrganizationDisabled",false);
        userInfo.buy_taxi_insurance = sp.getBoolean("BuyTaxiInsurance",false);
        userInfo.taxi_insurance_name = sp.getString("TaxiInsuranceName","");
        userInfo.default_taxi_insurance_name = sp.getString("DefaultTaxiInsuranceName","");
        userInfo.other_taxi_insurance_name = sp.getString("OtherTaxiInsuranceName","");
        userInfo.write_note = sp.getBoolean("WriteNote",false);


        String json = sp.getString("Wechat", "");
        // Only non-empty JSON is parsed, so wechat_profile stays null when "" was saved or nothing
        // was saved.
        if (StringUtil.isNotEmpty(json)) {
            userInfo.wechat_profile = JsonUtils.fromJson(json, WechatUser.class);
        }
        return userInfo;
    }
}
