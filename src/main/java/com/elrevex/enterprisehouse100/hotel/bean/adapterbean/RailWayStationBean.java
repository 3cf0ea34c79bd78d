/*
 * Holds a city's subway network as lines, each with a line label and its station names. The reply
 * has a single data object, not a list.
 */
package com.elrevex.enterprisehouse100.hotel.bean.adapterbean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * The subway lines of a city, each with its stations.
 */
public class RailWayStationBean extends BaseBean {
    /**
     * A single object, so getData().getLines() is the path to the lines; either step may be null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        private List<LinesBean> lines;

        public List<LinesBean> getLines() {
            return lines;
        }

        public static class LinesBean implements Serializable {
            private String line;
            /**
             * Station names only, with no coordinates; locating a station needs a separate lookup.
             */
            private List<String> stations;

            public String getLine() {
                return line;
            }

            public List<String> getStations() {
                return stations;
            }
        }
    }
}
