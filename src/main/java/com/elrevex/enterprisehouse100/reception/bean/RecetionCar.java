/*
 * Holds the car-service part of a reception order: the product, car type, use time, contact, start
 * and end addresses with coordinates, supplier, penalty, vehicle and driver, flight and landmark.
 * The list adapter reads product_name, car_use_time, contact_name, start_address and end_address
 * from it. The remaining fields are plain data with no logic attached.
 */
package com.elrevex.enterprisehouse100.reception.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class RecetionCar extends BaseBean {


    public int product_id;
    public String product_name;

    /**
     * 车型
     */
    public String car_type_name;
    public String car_type_desc;

    public String car_use_time;
    public String contact_name;
    public String contact_phone;

    public String start_address;
    public String start_address_detail;
    public int start_city_id;
    public String start_city_name;
    /**
     * Coordinates are stored as doubles here, while SpecialService keeps them as strings.
     */
    public double start_latitude;
    public double start_longitude;

    public String end_address;
    public String end_address_detail;
    public String end_city_id;
    public double end_latitude;
    public double end_longitude;

    /**
     * 供应商
     */
    public String supplier_code;
    public double penalty_amount;
    /**
     * seats and baggages are Strings here, while Estimate holds them as ints.
     */
    public String seats;
    public String baggages;
    public String vehicle_brand;
    public String vehicle_color;
    public String vehicle_no;

    public String driver_name;
    public String driver_tel;

    public String flight_no;
    public String flight_date;

    public String landmark_no;

    @Override
    public String toString() {
        return "RecetionCar{" +
                "product_id=" + product_id +
                ", contact_name='" + contact_name + '\'' +
                ", car_use_time='" + car_use_time + '\'' +
                ", start_address='" + start_address + '\'' +
                ", end_address='" + end_address + '\'' +
                '}';
    }
}
