/*
 * Carries a car trip's details (endpoints with coordinates, times, driver, passenger, state,
 * rating, insurance and complaint fields) and provides two static helpers driven by one integer
 * rating. Both helpers split the rating into the same six bands, with upper bounds 3, 10, 30, 60
 * and 120 and an open top band. getRandom turns the band into a percentage string and getPointTip
 * into a fixed message. The boundaries are repeated in both helpers, so they must be changed
 * together.
 */
package com.elrevex.enterprisehouse100.car.bean.order;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.Random;

public class ServiceOrder extends BaseBean {
    public int order_and_strive_time_diff;//下单与抢单的时间差
    public String strive_time;//抢单时间
    public String from;//from
    public String to;//to
    public String departure_time;//服务时间
    public String driver_name;//required driver_name
    public String driver_phone;//required driver_phone
    public String passenger_name;//乘客名
    public String passenger_phone;//乘客号码
    public String from_detail;//上车点
    public String to_detail;//下车点
    public double flat;//from_lat
    public double flng;//from_lng
    public double tlat;//to_lat
    public double tlng;//to_lng
    public double dlat;
    public double dlng;
    public double clat;
    public double clng;
    public String state;//required state
    public String delay_time_start;
    public String state_name;//required state名字
    public boolean day_first;
    public String estimate_price;//预估
    public String finish_time;
    public String driver_car_type;//required 车型
    public int level;//required driver_rating
    public String driver_level;//required 等级
    public String driver_avatar;//required driver_avatar
    public String driver_car_color;//required 颜色
    public String driver_card;
    public String driver_order_count;//required driver_order_count
    public String note;
    public String source;
    public String common_level;
    public String common_comment;
    public boolean insured;
    public String insured_name;
    public int order_type;//订单类型 1预约 2即时
    public String begin_charge_time;
    public String complaint_state;//投诉状态
    public String complaint_content;//投诉内容
    public String complaint_kind;//投诉类型


    /**
     * Adds nextInt(r), which yields 0 to r-1, to the band's base. Ratings up to 3 always give
     * "99%", up to 10 give 97 or 98, up to 30 give 94 to 96, up to 60 give 90 to 93, up to 120
     * give 81 to 89, and anything higher gives "80%". Zero and negative ratings fall into the
     * first band.
     */
    public static String getRandom(int rating) {
        // A new Random is created on each call, so two calls with the same rating can return
        // different values.
        Random rand = new Random();
        int num;
        int r = 1;
        if (rating <= 3) {
            num = 99;
            r = 1;
        } else if (rating <= 10) {
            num = 97;
            r = 2;
        } else if (rating <= 30) {
            num = 94;
            r = 3;
        } else if (rating <= 60) {
            num = 90;
            r = 4;
        } else if (rating <= 120) {
            num = 81;
            r = 9;
        } else {
            num = 80;
            r = 1;
        }
        // r is at least 1 in every branch, so nextInt never receives a zero bound.
        num = num + rand.nextInt(r);
        return num + "%";
    }

    /**
     * Returns a fixed message per band. The second and third bands share one message and the fifth
     * and sixth share another, so only four distinct strings are returned.
     */
    public static String getPointTip(int rating) {

        String lastPointTip = "";
        if (rating <= 3) {
            lastPointTip = "叫车这件事，还有谁！";
        } else if (rating <= 10) {
            lastPointTip = "叫车速度快，出行更愉快！";
        } else if (rating <= 30) {
            lastPointTip = "叫车速度快，出行更愉快！";
        } else if (rating <= 60) {
            lastPointTip = "道理很简单，今天也请加油哦！";
        } else if (rating <= 120) {
            lastPointTip = "换个姿势叫车，速度会更快哦！";
        } else {
            lastPointTip = "换个姿势叫车，速度会更快哦！";
        }
        return lastPointTip;
    }
}
