/*
 * Response bean for the hotel picture gallery. Each DataBean is one kind of picture, with a
 * numeric type, its display name and the urls of that kind. Callers pick a group by its type.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * The hotel's pictures grouped by kind; type 1 is the outside of the hotel.
 */
public class HotelImageBean extends BaseBean {
    private String code;
    private String message;
    /**
     * One entry per picture kind; null if the reply carries no data.
     */
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * Compared as an int; 1 is the hotel's outside.
         */
        private int type;
        private String type_name;
        private List<String> urls;

        public int getType() {
            return type;
        }

        public String getType_name() {
            return type_name;
        }

        public List<String> getUrls() {
            return urls;
        }
    }
}
