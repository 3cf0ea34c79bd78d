/*
 * Response body for one express order, as ExpressActivity receives it after posting a new order.
 * The top level carries a status code and message. data holds order-wide values such as number,
 * state, payment type name, two amounts, memo category, project and memo. Its service_order holds
 * the shipment itself. ExpressActivity reads only data.no, to open the info page for the order it
 * just created. Every field is exposed only through a getter and is filled by deserialization.
 */
package com.elrevex.enterprisehouse100.express.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 快递订单详情；code "0" 为成功。
 */
public class ExpressOrderDetailBean extends BaseBean {
    private String code;
    private String message;
    /**
     * ExpressActivity checks this for null alongside the status code before reading the order
     * number.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean extends BaseBean {
        private String no;
        private String state;
        private String state_name;
        private String pay_type_name;
        private String created_at;
        /**
         * Both amounts are kept as strings, so any arithmetic on them needs parsing first.
         */
        private String order_amount;
        private String amount;
        private String memo_category;
        private String project_name;
        private String memo;
        /**
         * Read from the same service_order key the order screen posts under.
         */
        private ServiceOrderBean service_order;

        public String getNo() {
            return no;
        }

        public String getState() {
            return state;
        }

        public String getState_name() {
            return state_name;
        }

        public String getPay_type_name() {
            return pay_type_name;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getOrder_amount() {
            return order_amount;
        }

        public String getAmount() {
            return amount;
        }

        public String getMemo_category() {
            return memo_category;
        }

        public String getProject_name() {
            return project_name;
        }

        public String getMemo() {
            return memo;
        }

        public ServiceOrderBean getService_order() {
            return service_order;
        }

        /**
         * Read-side counterpart to the service_order object built when ordering. Sender, receiver,
         * cargo_name, parcel_quantity, express_type_name and declared_value share names with
         * posted keys. The address numbers, provinces and express_type posted there have no field
         * here. estimate_price and transport_no exist only here.
         */
        public static class ServiceOrderBean extends BaseBean {
            private String sender;
            private String sender_mobile;
            private String sender_address;
            private String receiver;
            private String receiver_mobile;
            private String receiver_address;
            private String cargo_name;
            /**
             * parcel_quantity is an int, matching the number the order screen posts.
             */
            private int parcel_quantity;
            private String express_type_name;
            private String estimate_price;
            /**
             * declared_value is a string, matching the string the order screen posts.
             */
            private String declared_value;
            private String transport_no;

            public String getSender() {
                return sender;
            }

            public String getSender_mobile() {
                return sender_mobile;
            }

            public String getSender_address() {
                return sender_address;
            }

            public String getReceiver() {
                return receiver;
            }

            public String getReceiver_mobile() {
                return receiver_mobile;
            }

            public String getReceiver_address() {
                return receiver_address;
            }

            public String getCargo_name() {
                return cargo_name;
            }

            public int getParcel_quantity() {
                return parcel_quantity;
            }

            public String getExpress_type_name() {
                return express_type_name;
            }

            public String getEstimate_price() {
                return estimate_price;
            }

            public String getDeclared_value() {
                return declared_value;
            }

            public String getTransport_no() {
                return transport_no;
            }
        }
    }
}
