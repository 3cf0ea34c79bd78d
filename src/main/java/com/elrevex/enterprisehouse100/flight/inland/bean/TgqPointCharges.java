/*
 * Holds one charge entry as four plain strings. Price is text, not a number.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class TgqPointCharges extends BaseBean {

    public String time;
    public String Text;//文字提示
    public String Price;
    public String judge;//判断
}
