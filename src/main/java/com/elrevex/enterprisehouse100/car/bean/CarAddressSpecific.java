/*
 * Holds one saved-address record (name, address, city, area, coordinates, type, owner and
 * timestamps) and turns it into a CarAddress through the static toPreAddress.
 */
package com.elrevex.enterprisehouse100.car.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 地址收藏实体类
 */
public class CarAddressSpecific extends BaseBean {

    public String address;
    public int address_type;
    public int area;
    public String city;
    public String created_at;
    public int id;
    public double latitude;
    public double longitude;
    public String name;
    public String updated_at;
    public int user_id;

    /**
     * 将收藏对象转为地址对象
     *
     * @param carCollect 收藏对象
     */
    public static CarAddress toPreAddress(CarAddressSpecific carCollect) {
        // Builds a new CarAddress on each call and always flags it as a collection. name goes to
        // displayname, id to collection_id, address_type to collection_type, and latitude and
        // longitude to lat and lng. created_at, updated_at and user_id are not copied, and a null
        // argument throws NullPointerException on the first field read.
        CarAddress carAddress = new CarAddress();
        carAddress.displayname = carCollect.name;
        carAddress.address = carCollect.address;
        carAddress.collection = true;
        carAddress.city = carCollect.city;
        carAddress.area = carCollect.area;
        carAddress.collection_id = carCollect.id;
        carAddress.lat = carCollect.latitude;
        carAddress.lng = carCollect.longitude;
        carAddress.collection_type = carCollect.address_type;
        return carAddress;
    }
}
