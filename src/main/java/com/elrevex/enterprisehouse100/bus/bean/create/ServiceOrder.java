/*
 * Trip part of a bus order, reached through BusOrder.service_order. It holds the route and
 * stations, departure and latest refund times as strings, a failure reason, refund flags and
 * amounts, contact details and the ticket list.
 */
package com.elrevex.enterprisehouse100.bus.bean.create;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class ServiceOrder extends BaseBean{

    /**
     * 车次号
     */
    public String schedule_no;

    /**
     * 出发城市
     */
    public String departure;

    /**
     * 到达城市
     */
    public String destination;
    
    /**
     * 下车站
     */
    public String arr_station;
    /**
     * 上车站
     */
    public String dpt_station;
    
    /**
     * 最晚退票时间
     */
    public String refund_end_at;
    
    /**
     * 失败原因
     */
    public String failure_reason;
    
    /**
     * 是否可退票
     */
    public boolean can_refund;
    
    /**
     * 退票总费用
     */
    public double refund_total_amount;

    public double refund_insurance_amount;

    
    /**
     * 发车时间
     */
    public String departure_at;

    /**
     * 联系人或者出行人
     */
    public String contacts;
    /**
     * 联系人手机号
     */
    public String contact_mobile;
    /**
     * 联系人证件号
     */
    public String contact_id_no;
    
    /**
     * 证件名称
     */
    public String contact_id_type_name;
    
    /**
     * 自定义字段
     */
    public String memo;

    public double actual_refund_ticket_amount;
    
    /**
     * 是否线上退票
     */
    public boolean online_refund;

    /**
     * Each Tickets entry carries its own Passenger, seat, gate and prices, so per-traveller data
     * lives there rather than on this class.
     */
    public List<Tickets> tickets;
    
}
