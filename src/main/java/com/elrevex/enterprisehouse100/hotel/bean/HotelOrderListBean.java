/*
 * Holds one parsed order-list reply: a status code and message, then for each order its number,
 * payment and state labels, a flag, and a nested service order with the hotel, the stay dates, the
 * room count and the priced items. Nothing in these classes assigns a field. Every value therefore
 * stays at its Java default (null, false or 0) unless code outside, such as a reflection-based
 * JSON reader, writes it. Callers only read through the getters.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's current hotel orders; code "0" means success.
 */
public class HotelOrderListBean extends BaseBean {
    /**
     * A String, so a success check compares it with equals; it stays null when the reply has no
     * code.
     */
    private String code;
    private String message;
    /**
     * Null when the reply carries no list, so callers check it before iterating.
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

    /**
     * The nested types are Serializable so that one order, with its service order and items, can
     * be passed on whole; the lists inside serialize only if their runtime list class does.
     */
    public static class DataBean implements Serializable {
        private String no;
        private String pay_type_name;
        private String state_name;
        private boolean can_disable;
        private ServiceOrderBean service_order;

        public String getNo() {
            return no;
        }

        public String getPay_type_name() {
            return pay_type_name;
        }

        public String getState_name() {
            return state_name;
        }

        public boolean isCan_disable() {
            return can_disable;
        }

        public ServiceOrderBean getService_order() {
            return service_order;
        }

        public static class ServiceOrderBean implements Serializable {
            private String hotel_name;
            private String arrival_date;
            private String departure_date;
            /**
             * An int, so a missing count reads as 0 rather than null.
             */
            private int room_nums;
            private List<OrderItemsBean> order_items;

            public String getHotel_name() {
                return hotel_name;
            }

            public String getArrival_date() {
                return arrival_date;
            }

            public String getDeparture_date() {
                return departure_date;
            }

            public int getRoom_nums() {
                return room_nums;
            }

            public List<OrderItemsBean> getOrder_items() {
                return order_items;
            }

            public static class OrderItemsBean implements Serializable {
                /**
                 * Kept as text, so any sum or comparison of prices has to parse it first.
                 */
                private String price;

                public String getPrice() {
                    return price;
                }
            }
        }
    }
}
