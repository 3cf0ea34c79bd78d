/*
 * Response bean for the address search. PlaceDataBean carries one place's display name and its
 * latitude and longitude as doubles. All fields are read through getters only.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.io.Serializable;

/**
 * A place found by the address search, with its shown name and coordinates.
 */
public class AddressSearchBean extends BaseBean {

    /**
     * Has no fields of its own and only scopes PlaceDataBean.
     */
    public static class DataBean implements Serializable {

        public static class PlaceDataBean implements Serializable {
            private String displayname;
            /**
             * Coordinates are doubles here, unlike the string latitude and longitude on the hotel
             * beans, so they need no parsing.
             */
            private double lat;
            private double lng;

            public String getDisplayname() {
                return displayname;
            }

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }
        }
    }
}
