/*
 * Bundles a search session id with the priced plans. It also carries four lists of filter options
 * (transit cities, origin and destination cities, airlines) as FiltrationCity entries.
 */
package com.elrevex.enterprisehouse100.flight.international.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * Result of an international flight search; the filter options are also built from the results by
 * FlightListUtils.buildFilterBean.
 */
public class FlightServiceBean extends BaseBean {
    public String search_session_id;
    public List<FlightServiceResultBean> flight_result;
    public List<FiltrationCity> transit_city;
    public List<FiltrationCity> org_cities;
    public List<FiltrationCity> dst_cities;
    public List<FiltrationCity> airlines;
}
