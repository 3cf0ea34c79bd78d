/*
 * Pairs a display text with an optional value and a selection flag.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class ScreenBean extends BaseBean {

    public String text;
    public Object value;
    public boolean isSelect;

    /**
     * Leaves value null. isSelect must not be null, because the Boolean is unboxed into the
     * primitive field and null would throw NullPointerException.
     */
    public ScreenBean(String text, Boolean isSelect) {
        this.text = text;
        this.isSelect = isSelect;
    }

    public ScreenBean(String text, Object value, Boolean isSelect) {
        this.text = text;
        this.value = value;
        this.isSelect = isSelect;
    }

}
