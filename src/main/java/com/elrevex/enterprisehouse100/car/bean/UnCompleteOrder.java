/*
 * Carries an order's number, state code and state display name, all as strings. It holds data
 * only.
 */
package com.elrevex.enterprisehouse100.car.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class UnCompleteOrder extends BaseBean {

    public String no;
    public String state;
    public String state_name;
}
