/*
 * Returns the current fare rules, display price, seat count, tax and accepted card types, and a
 * purchase id for the next step. The two totals are declared as Object.
 */
package com.elrevex.enterprisehouse100.flight.international.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * Answer of the price check of one plan.
 */
public class FlightServiceVerifyBean extends BaseBean {
    public List<Rules> rules;
    public String displayPrice;
    public int remainSeat;
    public double tax;
    public List<String> supportCards;
    /**
     * Declared as Object, so any reader has to check the runtime type before treating it as a
     * number.
     */
    public Object costTotalPrice;
    public String purchaseId;
    public Object totalTax;
}
