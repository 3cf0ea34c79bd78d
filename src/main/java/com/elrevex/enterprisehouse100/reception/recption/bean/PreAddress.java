/*
 * Bean for one address search suggestion: display name, city, street address, type, coordinates,
 * city ID, and whether it is a saved common address with its collection ID.
 */
package com.elrevex.enterprisehouse100.reception.recption.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 用途：地址预搜索
 */
public class PreAddress extends BaseBean {
    /**
     * 地址名
     */
    public String displayname;
    /**
     * 所在城市
     */
    public String city;
    /**
     * 具体地理位置（xx街道xx号）
     */
    public String address;
    public String address_type;
    public double lat;
    public double lng;
    /**
     * 本地常用地址才有地址ID
     */
    public int collection_id;
    /**
     * 是否常用地址
     */
    public boolean collection;

    /**
     * 城市ID
     */
    public int area;

    public PreAddress() {
    }


    /**
     * Builds a saved common address: collection is always set to true here and address_type is
     * left null; the parameter order puts lng before lat.
     */
    public PreAddress(String displayname, String address, String city, int area, double lng, double lat, int collection_id) {
        this.displayname = displayname;
        this.address = address;
        this.collection = true;
        this.city = city;
        this.area = area;
        this.collection_id = collection_id;
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        return "PreAddress{" +
                "displayname='" + displayname + '\'' +
                ", city='" + city + '\'' +
                ", address='" + address + '\'' +
                '}';
    }
}
