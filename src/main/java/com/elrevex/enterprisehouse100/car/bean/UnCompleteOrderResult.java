/*
 * Wraps a list of UnCompleteOrder entries together with an integer instead_call value. It holds
 * data only.
 */
package com.elrevex.enterprisehouse100.car.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class UnCompleteOrderResult extends BaseBean {

    public int instead_call;
    public List<UnCompleteOrder> orders;
}
