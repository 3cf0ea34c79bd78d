/*
 * Holds one order: its project and approval ids, state and payment fields, and the amounts charged
 * (coupon, insurance, service fee, total and actual payment). It also carries external-system
 * status fields and reimbursement flags. Delivery details and the ordered items live in the nested
 * service_order.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class JDOrder extends BaseBean {
    
    public String project_id;
    
    public String project_name;
    
    public String approve_flow_order_id;
    
    public String no;
    
    /**
     * Carries the delivery contact, region ids, address, freight and the ordered items.
     */
    public JDOrderServer service_order;
    
    public String created_at; //创建时间
    
    public double coupon_amount; //优惠券金额
    
    public String coupon_name; //优惠卷名称
    
    public boolean is_company_pay; //是否公司支付  true：公司支付，false：员工自付
    
    public boolean origin_is_company_pay;
    
    public double insurance_amount;//保险费用
    
    public double strategy_amount;// 服务费用
    
    public String strategy; //服务策略
    
    public double total_amount; //总额
    
    public double amount; //实付价格
    
    private double out_source_price;
    
    public String state; //订单状态
    
    public String state_name; //订单状态名称
    
    public String out_source_status; //外部状态
    
    public String out_source_status_name; //外部状态名称
    
    public String out_source_no; //外部订单号
    
    public String pay_state; //支付状态
    
    public String pay_type; //支付类型
    
    public String pay_type_name; //支付类型名
    
    public boolean show_dialog; //是否显示对话框
    
    public String reimburse_state; //报销状态
    
    public String memo; //备注
    
    public String memo_category; //备注类别
    
    public boolean can_disable;
    
    public boolean can_reimburse;

}
