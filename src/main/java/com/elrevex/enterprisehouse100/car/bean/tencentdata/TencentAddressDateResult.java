package com.elrevex.enterprisehouse100.car.bean.tencentdata;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * Answer of the map's reverse-geocoding (nearby places) request; the places are in result.
 */
public class TencentAddressDateResult extends BaseBean {
    public int status;
    public String message;
    public TencentAddressDate result;
}
