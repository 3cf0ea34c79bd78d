/*
 * Carries a message code, message text and captcha string, each null until assigned.
 */
package com.elrevex.enterprisehouse100.train.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 功能：12306验证码
 */
public class GetCode12306 extends BaseBean {
    public String msgCode;
    public String msgInfo;
    public String captcha;
}
