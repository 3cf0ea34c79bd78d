/*
 * Holds the reply to a text-message code request: a request id, message code, message text and a
 * data string.
 */
package com.elrevex.enterprisehouse100.train.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Reset12306 extends BaseBean {

    /**
     * requestid : e27ac02c-97d2-4c14-bcf1-fd65ef61df41
     * msgCode : 00
     * msgInfo : 短信验证码发送成功
     * data : 1492417830
     */

    public String requestid;
    public String msgCode;
    public String msgInfo;
    public String data;

    /**
     * Prints only requestid and msgCode; msgInfo and data are left out.
     */
    @Override
    public String toString() {
        return "Reset12306{" +
                "requestid='" + requestid + '\'' +
                ", msgCode='" + msgCode + '\'' +
                '}';
    }
}
