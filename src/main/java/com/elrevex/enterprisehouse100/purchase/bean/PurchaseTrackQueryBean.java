/*
 * Holds one purchase tracking entry as three strings (content, message time and operator), exposed
 * through getters only, with no setters or constructor arguments.
 */
package com.elrevex.enterprisehouse100.purchase.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class PurchaseTrackQueryBean extends BaseBean {

    private String content;
    private String msgTime;
    private String operator;

    public String getContent() {
        return content;
    }

    public String getMsgTime() {
        return msgTime;
    }

    public String getOperator() {
        return operator;
    }
}
