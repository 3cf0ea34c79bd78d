/*
 * Groups a category string with the departure and return BkBean legs of one booking.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class PlaneBkBean extends BaseBean {
    public String category;
    public BkBean departure_trip;
    public BkBean return_trip;
}
