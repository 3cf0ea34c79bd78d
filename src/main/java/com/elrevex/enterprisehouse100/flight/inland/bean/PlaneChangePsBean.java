/*
 * Holds one passenger on a change request: ticket number, ID card data, name, gender and birthday.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class PlaneChangePsBean extends BaseBean {
    public String id;             //主键
    public String ticketNum;      //票号
    public String cardType;      //证件类型
    public String cardNum;      //证件号码
    public String newCardNum;     //证件号
    public String name;    //乘客姓名
    public String gender;      //性别
    public String birthday;    //出生日期
    /**
     * Marks whether this passenger is selected; false by default.
     */
    public boolean isSelect;
}
