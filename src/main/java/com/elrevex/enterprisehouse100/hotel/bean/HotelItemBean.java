/*
 * Response bean for one page of the hotel list. Each DataBean is one hotel card with its name,
 * address, image, rating, star level, price, distance and favourite flag. isFromSearch is the only
 * field not read from the reply; the client sets it directly.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the hotel list; code "0" means success.
 */
public class HotelItemBean extends BaseBean {
    private String code;
    private String message;
    /**
     * The hotels of this page; null if the reply carries no data.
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
        private int id;
        private String name;
        private String address;
        private String image_url;
        private double score;
        private int star;
        /**
         * Boxed, so it can be null when no price comes back; getPrice returns it as is, and
         * unboxing a null throws NullPointerException.
         */
        private Double price;
        /**
         * Kept as text, not as a number, so it can't be sorted or compared numerically without
         * parsing.
         */
        private String distance;
        private boolean collected;
        /**
         * Set on the client for hotels pinned from the search screen; not part of the reply.
         */
        public boolean isFromSearch;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getImage_url() {
            return image_url;
        }

        public double getScore() {
            return score;
        }

        public int getStar() {
            return star;
        }

        public Double getPrice() {
            return price;
        }

        public String getDistance() {
            return distance;
        }

        public boolean isCollected() {
            return collected;
        }

        /**
         * The only hotel field with a setter, so a list row can update its flag in place.
         */
        public void setCollected(boolean collected) {
            this.collected = collected;
        }
    }
}
