package com.elrevex.enterprisehouse100.train.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.train.bean.creat.Service_order;

/**
 * 功能：列车我的订单
 */

public class TrainOrderList extends BaseBean {


    /**
     * amount : 567.0
     * strategy : 未触发上限
     * created_at : 2017-04-05 11:22:50
     * state_name : 等待审批
     * pay_type_name : 个人账户
     * pay_state : 待支付
     * strategy_amount : 0.0
     * reimburse_state : 待申请报销
     * service_order : {"amount":"626.5","task":[{"id":74,"train_no":"G7384","price":"126.00","seat_class":"erdeng","seat_class_name":"二等座","no":"000000G73841","assist":".no136813|280.00|316.50","assist_price":2,"passenger_name":"","category":"G","assist_to_station":"杭州南","assist_from_station":"福州","assist_time":[0,1,2],"users":["杭州东","福州","变变变"]}],"payment_amount":"0.0"}
     * reimburse :
     * total_amount : 683.0
     * is_paid : false
     * state : await_approve
     * no : 20170405112158888
     * pay_type : ezhifu_new
     * out_source_no :
     * out_source_status :
     * insurance_amount : 110.0
     * order_amount : 573.0
     * memo_category :
     * is_company_pay : false
     * project_name :
     * coupon_name :
     * project_id : 0
     * memo :
     * can_disable : true
     * coupon_amount : 0.0
     * origin_is_company_pay : false
     * approve_flow_order_id : a4e25c0aebc840a0b4c191ef3f3e176b
     * can_reimburse : false
     */

    public double amount;
    public String strategy;
    public String created_at;
    public String state_name;
    public String pay_type_name;
    public String pay_state;
    public double strategy_amount;
    public String reimburse_state;
    /**
     * A nested object holding the train tasks and payment amounts.
     */
    public Service_order service_order;
    /**
     * In the sample, total_amount 683.0 equals order_amount 573.0 plus insurance_amount 110.0.
     */
    public double total_amount;
    public boolean is_paid;
    /**
     * Machine state key, while state_name is the display text for it.
     */
    public String state;
    public String no;
    public String pay_type;
    public String out_source_no;
    public String out_source_status;
    public double insurance_amount;
    public double order_amount;
    public String memo_category;
    public boolean is_company_pay;
    public String project_name;
    public String coupon_name;
    public int project_id;
    public String memo;
    public boolean can_disable;
    public double coupon_amount;
    public boolean origin_is_company_pay;
    public String approve_flow_order_id;
    public boolean can_reimburse;
    /**
     * Client-side flag that is not in the sample payload.
     */
    public boolean show_dialog;

}
