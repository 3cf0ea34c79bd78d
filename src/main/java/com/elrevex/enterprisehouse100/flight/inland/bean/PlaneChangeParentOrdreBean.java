/*
 * Mirrors the parent order of a domestic flight order as flat fields: route, times, cabin, fees,
 * contact, state and refund data, with its refund and change rules nested in tgq_show_data.
 * PlaneInfoOrderBean reaches it through its parent_order field.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 我的订单详情父订单数据
 */

public class PlaneChangeParentOrdreBean extends BaseBean {
    //国内详情父订单的字段
    public String upgrade_fee;
    public String arr_city;
    public String dept_terminal;
    public String stop_city;
    public String dept_time;
    public String flight_real_com;
    public String id;
    public String gq_fee;
    public String dept_city;
    public String arr_terminal;
    public String flight_num;
    public String all_fee;
    public String order_type;
    public String flight_times;
    public String carrier;
    public String organization_id;
    public String arr_day_time;
    /**
     * send_success_message and online are the only boolean fields; every other scalar here, fees
     * and ids included, is kept as a string.
     */
    public boolean send_success_message;
    public String gq_id;
    public String refund_description;
    public String created_at;
    public String updated_at;
    public String dept_day_time;
    public String contact_mobile;
    public String arr_time;
    public String cabin;
    public String arr_date;
    public String refund_addition_amount;
    /**
     * Refund and change terms in the same shape that DoubleRefundPager displays.
     */
    public PlaneBkTgqBean tgq_show_data;
    public String flight_type;
    /**
     * parent_id is a string here, while PlaneInfoOrderBean keeps its own parent_id as an int.
     */
    public String parent_id;
    public String stop_airport;
    public String contact;
    public String dept_airport_code;
    public String flight_real_num;
    public String flight_client_site;
    public String arr_airport;
    public String flight_com;
    public String out_order_id;
    public boolean online;
    public String arr_airport_code;
    public String state;
    public String passenger_ids;
    public String arf;
    public String user_id;
    public String dept_date;
    public String dept_airport;
    public String real_carrier;
    public String change_reason;
    public String description;
    public String apply_refund_channel;

    public String cabin_type;
}
