package com.elrevex.enterprisehouse100.car.bean.tencentdata;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * The places around a position, and the landmarks that describe it.
 */
public class TencentAddressDate extends BaseBean {
    public String address;
    public List<Pois> pois;
    public AddressReference address_reference;

    public static class AddressReference extends BaseBean {
        public Landmark landmark_l2;
    }

    public static class Landmark extends BaseBean {
        public String title;
    }
}
