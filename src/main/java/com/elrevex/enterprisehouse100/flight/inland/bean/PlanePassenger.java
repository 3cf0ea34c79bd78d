/*
 * Holds one domestic passenger: name, int sex code, birthday, card type and number, phone and an
 * int passengercode.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 机票国内乘机人
 */

public class PlanePassenger extends BaseBean {
    public String name;
    public int sex;           //性别
    public String birthday;
    public String cardType;    //证件类型
    public String cardNo;      //证件号码

    public String phone;      //手机号
    public int    passengercode;
}
