/*
 * Holds the flight part of an order as nested in PlaneInfoBean.service_order: route, times, cabin,
 * carrier and contact fields, plus lists of passengers and insurances and the parent order. Its
 * refund and change rules sit in tgq_show_data, the shape DoubleRefundPager displays.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * 航班信息 service_order
 */

public class PlaneInfoOrderBean extends BaseBean {
    public String flight_real_com;   //承运航司
    /**
     * tof, arf and parent_id are the only int fields; every other scalar field here is a string.
     */
    public int tof;
    public String flight_state;         //状态
    public String discount;         //折扣
    public int arf;
    public String dept_airport;     //起飞机场
    public String flight_real_num;   //承运号
    public String arr_airport;      //到达机场
    public int parent_id;                 //父订单ID

    public String logo_url;         //logo图地址
    public String real_carrier;     //实际承运人
    public String dept_airport_code;//起飞机场三字码
    public String arr_airport_code; //到达机场三字码
    public String flight_com;        //航空公司
    public String flight_num;        //航班号
    public String dept_city;        //起飞城市
    public String ticket_source;    //票源
    public String dept_date;        //起飞日期
    public String arr_city;         //到达城市
    public String dept_time;        //起飞时间
    public String state;
    public String arr_date;         //达到日期
    public String dept_terminal;    //起飞航站楼
    public String arr_time;   //达到时间
    public String contact;   //联系人
    public String arr_terminal; //到达航站楼
    public String contact_mobile;
    public String carrier;      //承运人
    public String cabin; //舱位
    public String cabin_type;//舱位

    public String created_at; //订单创建时间

    /**
     * dept_day_time and arr_day_time are strings, as in PlaneChangeParentOrdreBean.
     */
    public String dept_day_time; //起飞时间天数
    public String arr_day_time; //到达时间天数

    public PlaneBkTgqBean tgq_show_data;
    public String stop_airport;
    public String stop_city;
    public String ticket_time;
    public String flight_times;
    public String flight_type;

    public List<PlaneInfoPassenger> flight_order_passengers;
    public List<PlaneInfoInsurance> flight_insurances;

    /**
     * Links to the parent order. That order's parent_id is a string, while this class keeps
     * parent_id as an int, so comparing the two needs a conversion.
     */
    public PlaneChangeParentOrdreBean parent_order;

    public String order_type; // 订单类型

}
