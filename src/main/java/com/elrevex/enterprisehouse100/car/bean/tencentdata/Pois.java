package com.elrevex.enterprisehouse100.car.bean.tencentdata;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * One place near a position.
 */
public class Pois extends BaseBean {
    public String title;
    public String address;
    public Location location;

    public static class Location extends BaseBean {
        public double lat;
        public double lng;
    }
}
