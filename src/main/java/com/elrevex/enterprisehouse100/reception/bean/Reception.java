/*
 * Holds one reception order: its number, state, payment fields, amounts, project, and the nested
 * service_order with the car and trip details. EstimateOrderListAdapter reads service_order,
 * amount, pay_type_name, state_name and can_disable to draw a list row.
 */
package com.elrevex.enterprisehouse100.reception.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Reception extends BaseBean {

    public String no;
    public String state;
    public String state_name;
    public String pay_state;
    public String pay_type;
    public String pay_type_name;
    public String approve_flow_order_id;
    public String out_source_no;
    public String out_source_status;

    public String memo_category;
    public String memo;

    public double order_amount;
    public double total_amount;
    /**
     * The amount the list shows as the price. The other amount fields are not read by the shown
     * code.
     */
    public double amount;
    public double coupon_amount;
    public double insurance_amount;

    /**
     * When true, the list row shows its delete icon.
     */
    public boolean can_disable;

    public String strategy;
    public double strategy_amount;

    public String coupon_name;

    public int project_id;
    public String project_name;

    public String created_at;
    /**
     * Trip and car details. The list adapter dereferences it without a null check.
     */
    public RecetionCar service_order;


    /**
     * Nests service_order's own toString in the output.
     */
    @Override
    public String toString() {
        return "Reception{" +
                "no='" + no + '\'' +
                ", state_name='" + state_name + '\'' +
                ", total_amount=" + total_amount +
                ", created_at='" + created_at + '\'' +
                ", service_order=" + service_order +
                '}';
    }
}
