/*
 * Wraps the departure leg's refund and change rules in one PlaneBkTgqBean field.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class DetailRuleBean extends BaseBean {
    public PlaneBkTgqBean dept_refund_change_rule;
}
