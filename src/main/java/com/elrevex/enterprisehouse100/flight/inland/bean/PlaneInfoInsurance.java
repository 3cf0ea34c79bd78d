/*
 * Holds one insurance product on an order, by code, name and price, together with the passengers
 * it covers.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * 航班详情-订单航班保险数据
 */

public class PlaneInfoInsurance extends BaseBean {
    public String price;
    public String product_code;
    public String product_name;
    public List<PlaneInfoInsurancePs> flight_insurance_passengers;
}
