/*
 * Carries one car order's billing and reimbursement data: order number, project, payment type and
 * state, several amount fields, coupon and reward data, outside-source details and memo settings,
 * with trip details in the nested ServiceOrder. It holds data only.
 */
package com.elrevex.enterprisehouse100.car.bean.order;

import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareBean;

import java.util.List;

public class CarOrder extends BaseBean {

    public boolean can_reimburse;//是否可以报销，当前用户没有报销权限 false
    public String reimburse_state;//报销状态，除了订单完成且有报销流程的订单，其他均返回空字符串
    public String approve_flow_order_id;//审批流程id
    public String is_company_pay;//是否开启公司支付规则

    public String no;
    public int project_id;
    public String pay_type;
    public String pay_type_name;
    public String created_at;
    public String project_name;
    public double total_amount;
    public double order_amount;
    public double amount;//实际需要支付金额
    public double coupon_amount;
    public double strategy_amount;
    public ServiceOrder service_order;
    public String coupon_name;
    public int history;
    public List<WelfareBean> reward_coupons;
    public double insurance_amount;
    public String strategy;//福利名称，也就是策略名称，
    /**
     * Held as a String, so the listed codes must be compared as text, for example
     * "4".equals(pay_state), not numerically.
     */
    public String pay_state;//订单状态 1未支付 2待支付 3支付中 4支付成功 5支付失败 6订单已关闭
    //接送机信息
    public String out_source_no;//外部订单号
    public String out_source_price;//外部订单金额
    public String out_source_status;//外部订单状态
    public String out_source_status_name;//外部订单状态名称

    public boolean can_disable;//订单是否可以填写备注

    public String memo_category;//是否为单选类型 dropdown 装单选类型  input 为输入类型
    public String origin_is_company_pay;//原始的是否开启公司支付
    public boolean select;

    public boolean show_dialog;

    public String memo;
}
