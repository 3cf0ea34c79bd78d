/*
 * Plain data holder for a bus order: its number, state codes paired with display names, pay type,
 * project, reimbursement flags, and several amounts held as doubles. The trip itself sits in the
 * nested service_order, with its stations, departure time, contacts and tickets. Seat or passenger
 * data is therefore reached as order, then service_order, then tickets, then passenger.
 */
package com.elrevex.enterprisehouse100.bus.bean.create;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class BusOrder extends BaseBean{

    
    /**
     * 创建时间
     */
    public String created_at;
    /**
     * 审批单号
     */
    public String approve_flow_order_id;
    /**
     * 自定义字段
     */
    public String memo;
    /**
     * 备注分类
     */
    public String memo_category;

    public double order_amount;

    public String out_source_price;
    /**
     * 订单编号
     */
    public String no;

    /**
     * 支付方式
     */
    public String pay_type;
    /**
     * 支付方式:名称
     */
    public String pay_type_name;

    /**
     * 订单状态
     */
    public String state;
    /**
     * 订单状态名称
     */
    public String state_name;

    public int project_id;

    public String project_name;

    public String reimburse_state;

    public double reimburse_amount;
    /**
     * 是否可以禁用
     */
    public boolean can_disable;
    /**
     * 是否可以报销
     */
    public boolean can_reimburse;

    /**
     * 是否企业支付
     */
    public boolean is_company_pay;

    /**
     * A separate flag from is_company_pay; nothing in these beans keeps the two in step.
     */
    public boolean origin_is_company_pay;
    /**
     * 服务单
     */

    public ServiceOrder service_order;

    public String pay_state;

    /**
     * amount, total_amount, insurance_amount and coupon_amount are independent fields; no bean
     * code derives one from another.
     */
    public double amount;
    public double total_amount;
    public double insurance_amount;
    public double coupon_amount;
    public String out_source_no;

    public String out_source_status;
    
    public String strategy;

    public double strategy_amount;

    public String coupon_name;

    public String out_source_status_name;
    
    

}
