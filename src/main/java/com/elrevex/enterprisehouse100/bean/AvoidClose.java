/*
 * Holds a response with a message, result flag, small-payment switch and limit, and pay code.
 */
package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class AvoidClose extends BaseBean {

    public String message;
    public boolean result;
    public boolean small_payment;
    public double small_payment_limit;
    public String pay_code;

}
