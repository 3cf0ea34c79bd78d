/*
 * Holds one insured person on an order: policy number, name, sex, phone, ID number and type, and
 * birthday.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 航班详情-订单保险-保险人员
 */

public class PlaneInfoInsurancePs extends BaseBean {
    public String pol_number;       //保单号
    public String name;      //被保人
    public String sex;       //性别
    public String phone;     //电话
    public String id_no;     //证件号
    public String id_type;   //证件类型
    public String birthday;  //出生日期
}
