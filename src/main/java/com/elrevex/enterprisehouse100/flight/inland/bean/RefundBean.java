/*
 * Groups a list of RefundReasonBean entries with a list of RefundPassengers entries.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class RefundBean extends BaseBean {

    public List<RefundReasonBean> reason;
    public List<RefundPassengers> passengers;

}
