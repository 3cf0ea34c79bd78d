/*
 * Holds one row of the manual flight order list, with every value, price and times included, kept
 * as a plain string ready to show.
 */
package com.elrevex.enterprisehouse100.flight.labour.labour;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * An old manual flight order in the list; the same keys as its detail (LabourOrderInfoBean).
 */
public class LabourBean extends BaseBean {
    public String order_no;
    public String out_order_state;
    public String price;
    public String departure_time_text;
    public String arrive_time_text;
    public String departure;
    public String destination;
}
