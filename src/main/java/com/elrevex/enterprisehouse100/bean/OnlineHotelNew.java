/*
 * Models a hotel order whose top level holds the order number and a can_disable flag, with the
 * booking detail nested in ServiceOrderBean. Every field is private and only getters are shown, so
 * the shown code reads these values but never changes them. Callers must convert string-typed
 * numbers such as people_num or total_price themselves.
 */
package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * One Botao (铂涛) hotel order in the newer reply shape: the hotel part is in service_order and all
 * of its values arrive as strings.
 */
public class OnlineHotelNew extends BaseBean {
    private String no;
    /**
     * A primitive boolean, so it reads false whenever no value was assigned.
     */
    private boolean can_disable;
    /**
     * May be null if no nested order was assigned; getService_order passes that null straight to
     * the caller.
     */
    private ServiceOrderBean service_order;

    public String getNo() {
        return no;
    }

    public boolean getCan_disable() {
        return can_disable;
    }

    public ServiceOrderBean getService_order() {
        return service_order;
    }

    /**
     * Static nested, so it can exist without an OnlineHotelNew instance; it holds the hotel,
     * guest, stay times, counts and price, all kept as text.
     */
    public static class ServiceOrderBean extends BaseBean {
        private String id;
        private String order_number;
        private String user_id;
        private String user_name;
        private String organization_name;
        private String cell;
        private String hotel_name;
        private String check_in_time;
        private String check_out_time;
        private String people_num;
        private String room_unm;
        private String total_price;
        private String status;
        private String operated_by;
        private String created_at;
        private String updated_at;

        public String getId() {
            return id;
        }

        public String getOrder_number() {
            return order_number;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getOrganization_name() {
            return organization_name;
        }

        public String getCell() {
            return cell;
        }

        public String getHotel_name() {
            return hotel_name;
        }

        public String getCheck_in_time() {
            return check_in_time;
        }

        public String getCheck_out_time() {
            return check_out_time;
        }

        public String getPeople_num() {
            return people_num;
        }

        public String getRoom_unm() {
            return room_unm;
        }

        public String getTotal_price() {
            return total_price;
        }

        public String getStatus() {
            return status;
        }

        public String getOperated_by() {
            return operated_by;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getUpdated_at() {
            return updated_at;
        }
    }
}
