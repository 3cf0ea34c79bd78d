/*
 * Holds a left and a right string for one payment detail entry; the no-argument constructor leaves
 * both null.
 */
package com.elrevex.enterprisehouse100.bus.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class PayDetailBean extends BaseBean{
    public String left;
    public String right;

    public PayDetailBean() {
    }

    public PayDetailBean(String left, String right) {
        this.left = left;
        this.right = right;
    }
}
