/*
 * Holds one page of group-room orders. Each order carries its number, a state, a total amount and
 * a flag, plus a service order with the hotel, address, room type, room and night counts, stay
 * dates and contact details. All fields are read-only through the getters and stay at their Java
 * defaults when absent from the reply.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of group-room (团房) orders; code "0" means success.
 */
public class TuanFangBean extends BaseBean {
    /**
     * Compared as a String; null when the reply lacks it.
     */
    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * The order's own number. It sits apart from the service order's order_no, and nothing
         * here links the two.
         */
        private String no;
        private String state;
        /**
         * Text, not a number, so it must be parsed before any arithmetic.
         */
        private String total_amount;
        private boolean can_disable;
        private ServiceOrderBean service_order;

        public String getNo() {
            return no;
        }

        public String getState() {
            return state;
        }

        public String getTotal_amount() {
            return total_amount;
        }

        public boolean isCan_disable() {
            return can_disable;
        }

        public ServiceOrderBean getService_order() {
            return service_order;
        }

        public static class ServiceOrderBean implements Serializable {
            private String order_no;
            private String hotel_name;
            private String address;
            private String room_type_name;
            /**
             * room_nums and days are ints, so a missing value reads as 0 rather than null.
             */
            private int room_nums;
            private int days;
            /**
             * The dates are Strings in whatever format the reply uses; nothing here parses or
             * checks them.
             */
            private String arrival_date;
            private String departure_date;
            /**
             * The contact name and mobile are returned exactly as received, with no formatting.
             */
            private String contact_name;
            private String contact_mobile;

            public String getOrder_no() {
                return order_no;
            }

            public String getHotel_name() {
                return hotel_name;
            }

            public String getAddress() {
                return address;
            }

            public String getRoom_type_name() {
                return room_type_name;
            }

            public int getRoom_nums() {
                return room_nums;
            }

            public int getDays() {
                return days;
            }

            public String getArrival_date() {
                return arrival_date;
            }

            public String getDeparture_date() {
                return departure_date;
            }

            public String getContact_name() {
                return contact_name;
            }

            public String getContact_mobile() {
                return contact_mobile;
            }
        }
    }
}
