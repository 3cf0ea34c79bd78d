/*
 * Holds login result data and persists it in the private SharedPreferences file
 * "EnterPrise_UserLogin". The full saveUserLogin writes the token, account, new-user flag and
 * login flag, and removes any stored password. The one-argument overload changes only the login
 * flag, clearUserLogin wipes the whole file, and getUserLogin rebuilds an instance, using defaults
 * for absent keys. Every write uses commit, which finishes synchronously before returning.
 */
package com.elrevex.enterprisehouse100.bean.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 登录信息
 */

public class UserLogin extends BaseBean{
    /**
     * 登录返回token
     */
    public String token;
    /**
     * 登录手机号
     */
    public String cell;
    /**
     * 新用户标识
     */
    public boolean new_user;
    /**
     * 登录密码
     */
    public String pass;

    /**
     * Filled only by getUserLogin from "IsLogin"; the save methods take the flag as a separate
     * argument instead of reading this field.
     */
    public boolean isLogin;

    public UserLogin(){

    }

    /**
     * pass and isLogin keep their defaults, null and false.
     */
    public UserLogin(String token, String cell, boolean new_user) {
        this.token = token;
        this.cell = cell;
        this.new_user = new_user;
    }

    @Override
    public String toString() {
        return "UserLogin{" +
                "token='" + token + '\'' +
                ", cell='" + cell + '\'' +
                ", new_user=" + new_user +
                ", pass='" + pass + '\'' +
                '}';
    }
    /**
     * 清除登录信息
     */
    public static void clearUserLogin(Context context){
        SharedPreferences sp=context.getSharedPreferences("EnterPrise_UserLogin",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.clear().commit();
    }

    /**
     * Writes only "IsLogin", leaving the token, account and other stored keys as they are.
     */
    public static void saveUserLogin(Context context,boolean isLogin){
        SharedPreferences sp=context.getSharedPreferences("EnterPrise_UserLogin",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sp.edit();
        editor.putBoolean("IsLogin",isLogin);
        editor.commit();
    }
    public static void saveUserLogin(Context context, UserLogin userLogin,boolean isLogin) {
        // A null argument returns before any write, so the stored state stays unchanged.
        if (userLogin == null) {
            Log.i("111", "登录信息为空");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("EnterPrise_UserLogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("UserToken", userLogin.token);
        editor.putString("UserAccount", userLogin.cell);
        // "UserPass" is removed on each full save, so a later getUserLogin returns "" for pass.
        editor.remove("UserPass");
        editor.putBoolean("NewUser", userLogin.new_user);
        editor.putBoolean("IsLogin",isLogin);
        editor.commit();
    }

    /**
     * 获取登录信息
     */
    public static UserLogin getUserLogin(Context context) {
        SharedPreferences sp = context.getSharedPreferences("EnterPrise_UserLogin", Context.MODE_PRIVATE);
        UserLogin userLogin = new UserLogin();
        userLogin.token = sp.getString("UserToken", "");
        userLogin.cell = sp.getString("UserAccount", "");
        userLogin.pass = sp.getString("UserPass", "");
        // After clearUserLogin, the defaults give a logged-out new user with an empty token and
        // account.
        userLogin.new_user = sp.getBoolean("NewUser", true);
        userLogin.isLogin = sp.getBoolean("IsLogin",false);
        return userLogin;
    }
}
