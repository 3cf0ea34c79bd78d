/*
 * Keeps the four rule texts of a fare as plain strings for display.
 */
package com.elrevex.enterprisehouse100.flight.international.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * Change, refund, baggage and other rules of a fare.
 */
public class Rules extends BaseBean {
    public String rebook;
    public String refund;
    public String baggage;
    public String other;
}
