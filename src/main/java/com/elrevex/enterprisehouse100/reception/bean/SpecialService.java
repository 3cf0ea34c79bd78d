/*
 * Holds one special-line service offer: the service id and name, the from and to cities and
 * addresses with coordinates, a price, and joined car type and supplier names. The coordinates and
 * the price are strings.
 */
package com.elrevex.enterprisehouse100.reception.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class SpecialService extends BaseBean {


    public int service;
    public String service_name;
    public int from_city_id;
    public String from_city_name;
    public String from_address;

    public String from_address_detail;
    public String from_latitude;
    public String from_longitude;
    public int to_city_id;
    public String to_city_name;
    public String to_address;
    public String to_address_detail;
    public String to_latitude;
    public String to_longitude;
    /**
     * The price is kept as a String, so it must be parsed before any arithmetic.
     */
    public String price;
    public String car_type_names;
    public String supplier_names;


}
