/*
 * Names one insurance product and its price, kept as a string. The passengers it covers are
 * PlaneInfoInsurancePs entries, a type shared with the inland flight code.
 */
package com.elrevex.enterprisehouse100.flight.international.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoInsurancePs;

import java.util.List;

/**
 * An insurance bought with an international order.
 */
public class FlightInfoInsuranceBean extends BaseBean {
    public String product_name;
    public String price;
    public List<PlaneInfoInsurancePs> international_insurance_passengers;
}
