/*
 * Holds a domestic flight order summary: amounts, payment, approval, project, state and
 * reimbursement fields, with the flight itself nested in service_order. Most money values are
 * strings; out_source_price is the one double.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 国内航班详情bean
 */

public class PlaneInfoBean extends BaseBean {
    public double out_source_price; //外部入账订单 out_source_price
    public String out_source_status; //外部入账订单 out_source_status
    public String out_source_status_name;
    public String out_source_no; //外部入账订单 out_source_no (机票订单号)

    public String approve_flow_order_id;

    public String insurance_amount;
    public String coupon_amount;
    public String total_amount;
    public String coupon_name;
    public String order_amount;
    /**
     * Carries this order's flight fields, passenger list, insurance list and parent order.
     */
    public PlaneInfoOrderBean service_order;
    public String created_at;
    public String strategy_amount;  //已审批的退改签费用
    public String amount;   //订单价格
    public String is_company_pay;
    public String origin_is_company_pay;
    public String pay_type;
    public String pay_type_name;
    public int project_id;
    public String memo;
    public String pay_state;
    public String no;
    /**
     * can_disable, can_reimburse and show_dialog are plain booleans, false unless the parsed data
     * sets them.
     */
    public boolean can_disable;
    public String state;
    public String strategy;
    public String reimburse_state;
    public boolean can_reimburse;
    public String state_name;
    public String project_name;
    public String memo_category;
    public boolean show_dialog;
}
