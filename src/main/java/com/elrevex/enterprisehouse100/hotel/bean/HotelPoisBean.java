/*
 * Holds a city's points of interest grouped by category, each point with a name, a category,
 * coordinates kept as text and a distance. The client fills in the distance itself and then sorts
 * the points with compareTo. Only the point class has setters, so points can be built or edited on
 * the client while the group lists come only from the parsed reply.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * Stations and airports of a city, grouped by category (TrainStation, BusStation, Airport).
 */
public class HotelPoisBean extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private String category;
        private List<PoisBean> pois;

        public String getCategory() {
            return category;
        }

        public List<PoisBean> getPois() {
            return pois;
        }

        /**
         * Ordered by distance, nearest first; the distance is set on the client.
         */
        public static class PoisBean implements Serializable, Comparable<PoisBean> {
            private String name;
            private String category;
            /**
             * Latitude and longitude are Strings, so they must be parsed to double before a
             * distance can be computed; GeoUtils.getDistance takes longitude before latitude.
             */
            private String latitude;
            private String longitude;
            /**
             * Stays 0.0 until setDistance runs, and there is no getter, so it matters only for
             * ordering.
             */
            private double distance;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCategory() {
                return category;
            }

            public void setCategory(String category) {
                this.category = category;
            }

            public String getLatitude() {
                return latitude;
            }

            public void setLatitude(String latitude) {
                this.latitude = latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public void setLongitude(String longitude) {
                this.longitude = longitude;
            }

            public void setDistance(double distance) {
                this.distance = distance;
            }

            @Override
            public int compareTo(PoisBean other) {
                // Double.compare gives a total order: for 300.0 against 1200.5 it returns a
                // negative number, so the 300 m point sorts first. Points never given a distance
                // all compare equal at 0.0 and sort ahead of every positive distance.
                return Double.compare(distance, other.distance);
            }
        }
    }
}
