/*
 * Maps one manual flight order whose flight data sits in a nested ServiceOrder. The outer object
 * keeps the order numbers, state name, amount and the can_disable flag.
 */
package com.elrevex.enterprisehouse100.flight.labour.labour;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * A manual (人工) flight order.
 */
public class LabourPlaneList extends BaseBean {
    public String no;
    public String out_source_no;
    public String state_name;
    /**
     * The amount is a double here, while ticket_price in ServiceOrder stays a string.
     */
    public double amount;
    public boolean can_disable;
    public ServiceOrder service_order;

    public static class ServiceOrder extends BaseBean {
        public String flight_num;
        public String ticket_price;
        public String passenger_name;
        public String passenger_id_no;
        public String user_name;
        public String user_cell;
        public String departure_at;
        public String arrive_at;
        public String dpt_station;
        public String arr_station;
        public String insurance_order_name;
        public String insurance_order_price;
    }
}
