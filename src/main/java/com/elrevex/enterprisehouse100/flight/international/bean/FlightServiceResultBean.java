/*
 * Pairs one plan id and its numeric and display prices with the cabin class and the list of legs.
 */
package com.elrevex.enterprisehouse100.flight.international.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * One priced plan of an international search: flightDetails 0 is the outbound leg, 1 the return leg.
 */
public class FlightServiceResultBean extends BaseBean {
    public String flightId;
    public double sellPrice;
    public String displayPrice;
    public String cabinClass;
    public List<FlightServiceDetailBean> flightDetails;
}
