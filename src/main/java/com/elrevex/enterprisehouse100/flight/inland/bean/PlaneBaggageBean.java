/*
 * Holds the special baggage rules as a list of plain text lines.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class PlaneBaggageBean extends BaseBean {
    public List<String> specialRules;
}
