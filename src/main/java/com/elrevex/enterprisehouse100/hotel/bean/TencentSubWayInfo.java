/*
 * Holds a place-search reply: a numeric status and message, then matching places, each with a
 * title and a latitude/longitude pair. All fields are read-only through the getters.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the map place search; status 0 means success.
 */
public class TencentSubWayInfo extends BaseBean {
    /**
     * An int, unlike the String codes of the other replies, so success is checked with == 0; a
     * missing status also reads as 0.
     */
    private int status;
    private String message;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String title;
        private LocationBean location;

        public String getTitle() {
            return title;
        }

        public LocationBean getLocation() {
            return location;
        }

        public static class LocationBean implements Serializable {
            /**
             * Plain doubles, so a place without a location object gives null from getLocation, and
             * a missing coordinate reads as 0.0.
             */
            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public double getLng() {
                return lng;
            }
        }
    }
}
