/*
 * Describes one booked flight within an international order: cities, airports, terminals, times,
 * airline and aircraft. Every value is a string, so ordering and voyage checks compare text.
 */
package com.elrevex.enterprisehouse100.flight.international.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * One flight of an international order; voyage_no "1" is outbound, "2" return.
 */
public class FlightOrderSegmentBean extends BaseBean {
    public String voyage_no;
    public String segment_no;
    public String org_city_name;
    public String dst_city_name;
    public String org_time;
    public String dst_time;
    public String org_name;
    public String org_terminal;
    public String dst_name;
    public String dst_terminal;
    public String duration_hour_minute;
    public String airline_name;
    public String flight_no;
    public String plan_style;
    public String logo_url;
    public String carrier;
    public String carrier_ail;
    public String carrier_ail_name;
}
