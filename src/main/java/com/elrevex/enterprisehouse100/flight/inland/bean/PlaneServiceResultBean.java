/*
 * Holds two lists of PlaneServiceBean, one under departure_trip and one under return_trip.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class PlaneServiceResultBean extends BaseBean {
    public List<PlaneServiceBean> departure_trip;
    public List<PlaneServiceBean> return_trip;
}
