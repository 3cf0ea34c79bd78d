/*
 * Describes an insurance product offered with a flight: company, names, codes, price, limits,
 * texts and links, plus a selection flag and the contacts chosen for it.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;

import java.util.ArrayList;

/**
 * 航班保险
 */

public class PlaneInsurance extends BaseBean {
    public String full_name;                //保险名称
    public String insurance_company_id;     //保险公司ID
    public String proof_img;
    public String proo_type;
    public String product_pro_src;
    public String created_at;               //创建时间
    /**
     * id is an int, while insurance_company_id is a string.
     */
    public int id;                          //主键
    public String product_date_value;       //购买日期值
    public String product_remark;           //备注
    public String updated_at;               //更新时间
    public String refund_role;              //退票说明
    public String benifit_person;           //受益人
    public String download_url;             //下载地址
    public String logo_id;
    public String insurane_type;            //险种类型
    public String policy_config;            //保险策略配置
    public String product_description;      //产品说明
    /**
     * limit_hour is the only int limit; limit_buy_count and limit_date stay strings.
     */
    public int    limit_hour;               //时间限制（小时）
    public String insurance_company;        //保险公司
    public String limit_buy_count;          //购买数量限制
    public String product_code;             //产品代码
    public boolean online;                  //是否上架
    public String restriction;              //限制条件
    /**
     * Prices are strings, as is payment_amt, so any arithmetic needs parsing first.
     */
    public String sale_unit_price;          //售价
    public String payment_amt;              //付款金额
    public String limit_date;               //购买日期
    public String short_name;               //简称

    public boolean isSelect;      //对象是否被选中
    /**
     * Starts empty, so contacts can be added at once; it holds CommonContact values, not the
     * PlanePassenger values that InsuranceOrderBean uses.
     */
    public ArrayList<CommonContact> ps = new ArrayList<>();
}
