/*
 * Holds one reason entry as three strings. Price is text, so any arithmetic needs parsing first.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class RefundReasonBean extends BaseBean {

    public String code;
    public String msg;
    public String price;
}
