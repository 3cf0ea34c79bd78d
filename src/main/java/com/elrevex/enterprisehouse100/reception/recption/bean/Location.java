/*
 * Bean holding a longitude and a latitude, both kept as strings, with a toString that prints the
 * two values.
 */
package com.elrevex.enterprisehouse100.reception.recption.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 用途：经纬度
 */
public class Location extends BaseBean {
    public String lng;
    public String lat;

    @Override
    public String toString() {
        return "location{" +
                "lng='" + lng + '\'' +
                ", lat='" + lat + '\'' +
                '}';
    }
}
