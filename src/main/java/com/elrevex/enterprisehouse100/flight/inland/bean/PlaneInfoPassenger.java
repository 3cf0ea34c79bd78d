/*
 * Holds one passenger on an order: name, age type, card number and type, birthday and sex.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 航班详情-乘机人数据
 */

public class PlaneInfoPassenger extends BaseBean {
    public String name;       //乘机人名字
    public String age_type;   //年龄类型
    public String card_no;    //证件号
    public String card_type;  //证件类型
    public String birthday;   //生日
    public String sex;        //性别
    /**
     * Selection flag, false by default.
     */
    public boolean isSelect;
}
