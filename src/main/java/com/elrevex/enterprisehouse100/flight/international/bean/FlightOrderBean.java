/*
 * Models an international order as plain fields. Amounts and statuses are strings, and the project
 * id is an int. Segments, passengers, insurances, contact details and fare rules are grouped under
 * a nested service order.
 */
package com.elrevex.enterprisehouse100.flight.international.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * An international flight order.
 */
public class FlightOrderBean extends BaseBean {
    public String no;
    public String state;
    public String out_source_status;
    public String total_amount;
    public String amount;
    public String insurance_amount;
    public String memo;
    public String memo_category;
    public String project_name;
    public int project_id;
    public String approve_flow_order_id;
    public boolean can_disable;
    public ServiceOrder service_order;

    /**
     * Holds the flight content of the order. Flight segments, passengers and insurances are
     * separate lists, so one passenger row is not tied to any one segment here.
     */
    public static class ServiceOrder extends BaseBean {
        public String order_type;
        public List<FlightOrderSegmentBean> international_flight_segments;
        public List<FlightOrderPsBean> international_flight_passengers;
        public List<FlightInfoInsuranceBean> international_insurances;
        public String total_tax;
        public String contact_email;
        public String contact_first_name;
        public String contact_last_name;
        public String contact_mobile;
        public String org_all_time;
        public String dst_all_time;
        public Rules rules;
        /**
         * A long, unlike the string times above. Readers must not parse it as a date string.
         */
        public long limit_time;
    }
}
