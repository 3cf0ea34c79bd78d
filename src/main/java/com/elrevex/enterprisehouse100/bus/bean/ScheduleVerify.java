/*
 * Result of a schedule check: a success flag plus the fee and refund settings noted on each field.
 * The refund options are stored as ints rather than booleans.
 */
package com.elrevex.enterprisehouse100.bus.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class ScheduleVerify extends BaseBean {

    public boolean is_success;
    /**
     * 服务费
     */
    public double service_price;
    /**
     * 是否可退票
     */
    public int can_refund;
    /**
     * 是否允许发车前退票
     */
    public int refund_before_depart;
    /**
     * 退款类型
     */
    public int refund_type;
    /**
     * 退票扩展数据 json串
     */
    public String extend_data;
}
