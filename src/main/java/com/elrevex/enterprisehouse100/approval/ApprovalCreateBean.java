/*
 * Holds one item of an approval request being composed: its order kind, its dates and the place
 * fields for that kind. ApprovalCreateActivity fills the fields from picker results and turns each
 * item into one approve_flow_orders entry.
 */
package com.elrevex.enterprisehouse100.approval;

import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;

public class ApprovalCreateBean extends BaseBean {
    public int id;
    public String begin_at;
    public String end_at;

    /**
     * cd1 and cd2 hold the picked begin and end dates, used for comparison and for sending;
     * begin_at and end_at hold their display text.
     */
    public CalendarDate cd1;
    public CalendarDate cd2;

    public String order_type;
    public String taxi_coutry;
    public String car_place;
    public String train_begin_place;
    public String train_end_place;
    public String fly_begin_place;
    public String fly_end_place;
    public String inter_fly_begin_place;
    public String inter_fly_end_place;
    /**
     * 0 for one-way, 1 for round trip, set on every item at once by the plane type dialog. It is 0
     * until then.
     */
    public int inter_fly_trip_type;
    public String bus_begin_place;
    public String bus_end_place;
    public String hotel_place;

    public boolean can_use;
    public boolean checkNull;

    /**
     * Maps the screen type 0 to 8 to the order_type code sent with the item; any other value
     * leaves order_type null.
     */
    public ApprovalCreateBean(int type) {
        switch (type) {
            case 0:
                order_type = "taxi";
                break;
            case 1:
                order_type = "car";
                break;
            case 2:
                order_type = "huochepiao";
                break;
            case 3:
                order_type = "jipiao";
                break;
            case 4:
                order_type = "inter_flight";
                break;
            case 5:
                order_type = "bus";
                break;
            case 6:
                order_type = "hotel";
                break;
            case 7:
                order_type = "jd";
                break;
            case 8:
                order_type = "express";
                break;
        }
    }

    @Override
    public String toString() {
        return "ApprovalCreateBean{" +
                "order_type='" + order_type + '\'' +
                '}';
    }
}
