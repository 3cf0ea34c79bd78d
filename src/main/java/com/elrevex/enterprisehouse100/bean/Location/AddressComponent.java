/*
 * Carries a location's city and country as public strings that callers read directly, without
 * getters.
 */
package com.elrevex.enterprisehouse100.bean.Location;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * The address parts of a reverse-geocoding result (CityLocation.addressComponent).
 */
public class AddressComponent extends BaseBean {

    public String city;
    public String country;
}
