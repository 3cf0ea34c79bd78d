/*
 * Carries the detail of one manual flight order. It adds the flight number, passenger and
 * insurance fields to the list row's keys, and every value stays a string as received.
 */
package com.elrevex.enterprisehouse100.flight.labour.labour;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * Detail of an old manual flight order.
 */
public class LabourOrderInfoBean extends BaseBean {
    public String order_no;
    public String out_order_state;
    public String flight_num;
    public String price;
    public String passenger_name;
    public String passenger_id_no;
    public String departure_time_text;
    public String arrive_time_text;
    public String departure;
    public String destination;
    public String insurance_order_name;
    public String insurance_order_price;
}
