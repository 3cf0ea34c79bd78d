package com.elrevex.enterprisehouse100.message;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 订单信息
 */
public class OrderDetailInfo extends BaseBean {
    /** 订单号 */
    public String no;

    /** 开始时间 */
    public String begin_at;

    /** 开始地点 */
    public String begin_location;

    /** 结束时间 */
    public String end_at;

    /** 结束地点 */
    public String end_location;

    /** 订单类型 */
    public String order_type;

    /** 业务编号 */
    public String biz_no;

    /** 报销金额 */
    public double reimburse_amount;
}
