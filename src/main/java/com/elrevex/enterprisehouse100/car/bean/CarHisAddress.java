/*
 * Stores one past trip as a start endpoint and an end endpoint, plus an id and a save_time. Each
 * endpoint has a city name and city id, an address name and display name, and a longitude/latitude
 * pair. Values can be written either through the public fields or through the setters, which only
 * assign and check nothing. Fields that are never set keep Java defaults of null, 0 or 0.0.
 */
package com.elrevex.enterprisehouse100.car.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 历史地址记录
 */
public class CarHisAddress extends BaseBean {
    public int id;
    /**
     * Declared as a long, so it holds values beyond the int range.
     */
    public long save_time;
    public String start_city;
    public int start_city_id;
    public String end_city;
    public int end_city_id;
    public String start_address_name;
    public String start_address_displayname;
    public double start_lng;
    public double start_lat;
    public String end_address_name;
    public String end_address_displayname;
    public double end_lng;
    public double end_lat;

    /**
     * Each setter writes the same public field that callers can also assign directly, so a setter
     * is not the only path by which a value changes.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setSave_time(long save_time) {
        this.save_time = save_time;
    }

    public void setStart_city(String start_city) {
        this.start_city = start_city;
    }

    public void setStart_city_id(int start_city_id) {
        this.start_city_id = start_city_id;
    }

    public void setEnd_city(String end_city) {
        this.end_city = end_city;
    }

    public void setEnd_city_id(int end_city_id) {
        this.end_city_id = end_city_id;
    }

    public void setStart_address_name(String start_address_name) {
        this.start_address_name = start_address_name;
    }

    public void setStart_address_displayname(String start_address_displayname) {
        this.start_address_displayname = start_address_displayname;
    }

    public void setStart_lng(double start_lng) {
        this.start_lng = start_lng;
    }

    public void setStart_lat(double start_lat) {
        this.start_lat = start_lat;
    }

    public void setEnd_address_name(String end_address_name) {
        this.end_address_name = end_address_name;
    }

    public void setEnd_address_displayname(String end_address_displayname) {
        this.end_address_displayname = end_address_displayname;
    }

    public void setEnd_lng(double end_lng) {
        this.end_lng = end_lng;
    }

    public void setEnd_lat(double end_lat) {
        this.end_lat = end_lat;
    }

}
