/*
 * Holds account credentials, email and mobile with their state strings, and an expired flag, as
 * plain public fields.
 */
package com.elrevex.enterprisehouse100.train.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Login12306 extends BaseBean {

    public String email_state;
    public String account;
    public String password;
    public String email;
    public boolean expired;
    public String mobile;
    public String mobile_state;
}
