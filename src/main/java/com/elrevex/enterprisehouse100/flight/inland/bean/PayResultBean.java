/*
 * Carries a payment outcome as a success flag plus a message text.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class PayResultBean extends BaseBean{
    public String message;
    public boolean result;
}
