package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 改票展示数据
 */

public class PlaneChangeDataBean extends BaseBean {
    /**
     * All fields are strings as received, including the fees and dates.
     */
    public String id;     //主键
    public String dept_airport;   //起飞机场
    public String dept_airport_code;  //起飞机场三字码
    public String dept_terminal;  //起飞机场航站楼
    public String flight_num;      //航班号
    public String arr_airport;      //降落机场
    public String arr_airport_code;  //降落机场三字码
    public String arr_terminal;  //降落机场航站楼
    public String start_date;      //起飞日期
    public String end_time;  //降落时间

    /**
     * Fees are kept as strings, so they must be parsed before any arithmetic.
     */
    public String stop_flight_info;  //经停航班信息
    public String cabin_type;   //舱位code
    public String cabin;    //舱位名称
    public String all_fee;   //总费用
    public String gq_fee;  //改期费

    public String upgrade_fee;  //升舱费
    public String flight_order_id;   //航班主键
    public String change_reason;   //改期原因
    public String flight_real_num;      //实际承运航班
    public String flight_type;
    public String flight_com;
    public String carrier;      //承运人
    public String start_time;   //起飞时间
}
