/*
 * Holds the schedule data of one flight leg: airports, cities, terminals, dates, times, carrier,
 * stop and meal flags. PlaneDetailBean keeps one for departure and one for return.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 机票详情  航班详情数据
 */

public class PlaneDetail extends BaseBean {
    // 出发机场
    public String dept_airport;
    // 到达机场
    public String arrive_airport;
    // 经停
    public  boolean stop;
    public String travel_time;
    // 航班类型
    public String flight_type;
    public String airline_name;
    public String start_time;
    public String dept_city;
    public String stop_city_name;
    public String stop_airport;
    public String arr_city;
    public String bairdrome;
    public String eairdrome;

    public String end_time;
    public String flight_no;
    public String dep_code;
    public String arrive_code;
    public String dept_date;
    public String arrive_date;
    public String dept_terminal;
    public String arrive_terminal;
    public String carrier;
    public String correct;
    /**
     * tof, arf, distance and stop_num are the only int fields; dates, times and travel_time stay
     * strings.
     */
    public int tof;
    public int arf;
    public int distance;
    /**
     * stop_num, stop_city_name and stop_airport give the details behind the stop flag.
     */
    public int stop_num;
    public boolean code_share;
    public boolean has_meal;
    public boolean status;
    public boolean zhiji;
    public String msg;
    public String actCode;

}
