/*
 * Carries one passenger's identity fields, three untyped Object results and an isSelect flag.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 乘机人信息
 */
public class RefundPassengerBean extends BaseBean {
    public String id, name, cardNum, birthday;
    public int gender;
    public Object changeSearchResult,changeApplyResult,refundApplyResult;
    public boolean isSelect;

}
