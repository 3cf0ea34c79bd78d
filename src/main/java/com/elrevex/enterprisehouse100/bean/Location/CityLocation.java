/*
 * Holds one resolved place with a coordinate object, address components, formatted address,
 * business text, semantic description and city code. It arrives as the result field of
 * CityLocationResult, and toString prints every field.
 */
package com.elrevex.enterprisehouse100.bean.Location;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class CityLocation extends BaseBean {

    /**
     * This is the reception package's Location type, not the Location class in this package.
     */
    public com.elrevex.enterprisehouse100.reception.recption.bean.Location location;
    public AddressComponent addressComponent;
    public String formatted_address;
    public String business;
    public String sematic_description;
    public String cityCode;

    @Override
    public String toString() {
        return "CityLocation{" +
                "location=" + location +
                ", addressComponent=" + addressComponent +
                ", formatted_address='" + formatted_address + '\'' +
                ", business='" + business + '\'' +
                ", sematic_description='" + sematic_description + '\'' +
                ", cityCode='" + cityCode + '\'' +
                '}';
    }
}
