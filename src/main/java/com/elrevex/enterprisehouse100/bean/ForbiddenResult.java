/*
 * Groups one Forbidden flag pair per service. ServiceItem.getForbiddenData turns each field into a
 * menu item and treats a null field as visible and enabled.
 */
package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class ForbiddenResult extends BaseBean {

    public Forbidden TaxiOrder;
    public Forbidden CarOrder;
    public Forbidden TrainOrder;
    public Forbidden FlightOrder;
    public Forbidden InternationalFlightOrder;

    public Forbidden BusOrder;   // 汽车票
    public Forbidden HotelOrder; // 酒店
    public Forbidden JdOrder; // 商城
    public Forbidden ExpressOrder; //快递

}
