/*
 * Hands out the sign-in token through one shared instance; getToken reloads the stored login on
 * each call and keeps no copy.
 */
package com.elrevex.enterprisehouse100.app;

import android.content.Context;

import com.elrevex.enterprisehouse100.bean.user.UserLogin;

/**
 * Gives the sign-in token: the one UserLogin.saveUserLogin keeps (prefs EnterPrise_UserLogin,
 * UserToken). It is read each time, so a new sign-in is seen at once; "" when signed out.
 */
public class TokenManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final TokenManager instance = new TokenManager();

    public static TokenManager getInstance() {
        return instance;
    }

    public String getToken(Context context) {
        return UserLogin.getUserLogin(context).token;
    }
}
