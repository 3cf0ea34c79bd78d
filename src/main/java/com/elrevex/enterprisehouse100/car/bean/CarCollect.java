/*
 * Holds the same saved-address fields as CarAddressSpecific and converts them to a CarAddress
 * through its own toPreAddress, which takes this type.
 */
package com.elrevex.enterprisehouse100.car.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 地址收藏实体类
 */
public class CarCollect extends BaseBean {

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
    public static CarAddress toPreAddress(CarCollect carCollect) {
        // Uses the same field mapping as CarAddressSpecific.toPreAddress in a different statement
        // order. The order has no effect because each line writes a distinct field. The timestamps
        // and user_id are left out.
        CarAddress carAddress = new CarAddress();
        carAddress.collection = true;
        carAddress.displayname = carCollect.name;
        carAddress.address = carCollect.address;
        carAddress.city = carCollect.city;
        carAddress.area = carCollect.area;
        carAddress.lat = carCollect.latitude;
        carAddress.lng = carCollect.longitude;
        carAddress.collection_id = carCollect.id;
        carAddress.collection_type = carCollect.address_type;
        return carAddress;
    }
}
