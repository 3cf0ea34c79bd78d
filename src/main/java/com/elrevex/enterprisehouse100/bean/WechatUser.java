/*
 * Holds a WeChat user profile with openid, unionid, nickname, sex, language and place fields and a
 * head image URL, plus a token, a new-user flag and a cell. privilege is typed Object, and
 * toString prints only the nickname.
 */
package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class WechatUser extends BaseBean {

    public String openid;
    public String nickname;
    public int sex;
    public String language;
    public String city;
    public String province;
    public String country;
    public String headimgurl;
    public String unionid;
    public String token;
    public boolean new_user;
    public String cell;
    public Object privilege;

    @Override
    public String toString() {
        return "WechatUser{" +
                "nickname='" + nickname + '\'' +
                '}';
    }
}
