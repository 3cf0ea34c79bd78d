/*
 * Collects one insurance choice: its code, name, price and copy count, plus the passengers it
 * covers.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.ArrayList;

public class InsuranceOrderBean extends BaseBean {

    /**
     * Starts as an empty list, so passengers can be added before any list is assigned.
     */
    public ArrayList<PlanePassenger> passenger=new ArrayList<>();  //保险选择乘机人
    public String insuranceCode;  //保险标识
    public String insruancePrice; //保险价格
    public String insuranceName; //保险名称
    public int insuranceNum =0;  //保险购买份数
}
