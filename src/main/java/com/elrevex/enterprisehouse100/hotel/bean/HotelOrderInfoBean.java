/*
 * Response bean for a hotel order, read after booking and on the order detail. DataBean holds the
 * order's payment, coupon, refund and reimbursement state, and ServiceOrderBean holds the hotel
 * side: dates, room, guests, companions, cancel policy and one item per night. Amounts are mostly
 * strings, so callers parse them before doing arithmetic. Only memo, memo_category and the
 * per-night item fields can be set by the client.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * A hotel order as the server returns it after booking and on the order detail; the hotel part of
 * it is in service_order.
 */
public class HotelOrderInfoBean extends BaseBean {
    private String code;
    private String message;
    /**
     * The whole order; null when the reply has no data.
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
        private String pay_state;
        private String pay_type;
        private String pay_type_name;
        /**
         * Amounts are strings, so "120.00" has to be parsed before any sum or comparison.
         */
        private String amount;
        private String total_amount;
        private String coupon_name;
        private String coupon_amount;
        private String created_at;
        private String memo;
        /**
         * Has a setter only; the client can fill it together with memo.
         */
        private String memo_category;
        private boolean can_reimburse;
        private String reimburse_state;
        /**
         * An int that reads 0 when the reply leaves it out.
         */
        private int approve_flow_order_id;
        private List<RefundsBean> refunds;
        private ServiceOrderBean service_order;
        /**
         * Public field whose type is also named cash_coupons; each coupon's amount is a double,
         * unlike the string amounts of the order.
         */
        public List<cash_coupons> cash_coupons;

        public String getNo() {
            return no;
        }

        public String getState() {
            return state;
        }

        public String getState_name() {
            return state_name;
        }

        public String getPay_state() {
            return pay_state;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getPay_type_name() {
            return pay_type_name;
        }

        public String getAmount() {
            return amount;
        }

        public String getTotal_amount() {
            return total_amount;
        }

        public String getCoupon_name() {
            return coupon_name;
        }

        public String getCoupon_amount() {
            return coupon_amount;
        }

        public String getCreated_at() {
            return created_at;
        }

        public String getMemo() {
            return memo;
        }

        /**
         * memo and memo_category are the only order fields the client can change.
         */
        public void setMemo(String memo) {
            this.memo = memo;
        }

        public void setMemo_category(String memo_category) {
            this.memo_category = memo_category;
        }

        public boolean isCan_reimburse() {
            return can_reimburse;
        }

        public String getReimburse_state() {
            return reimburse_state;
        }

        public int getApprove_flow_order_id() {
            return approve_flow_order_id;
        }

        public List<RefundsBean> getRefunds() {
            return refunds;
        }

        public ServiceOrderBean getService_order() {
            return service_order;
        }

        public static class cash_coupons implements Serializable {
            public String pay_state;
            public double amount;
        }

        /**
         * One refund of the order with its status, status name and amount; the amount is a string.
         */
        public static class RefundsBean implements Serializable {
            private String status;
            private String status_name;
            private String amount;

            public String getStatus() {
                return status;
            }

            public String getStatus_name() {
                return status_name;
            }

            public String getAmount() {
                return amount;
            }
        }

        /**
         * The hotel part of the order: dates, latest arrival time, guests, room counts, the booked
         * room, the cancel rule and the per-night items.
         */
        public static class ServiceOrderBean implements Serializable {
            private int hotel_id;
            private String hotel_name;
            /**
             * Dates are kept as strings and are not checked or parsed here.
             */
            private String arrival_date;
            private String departure_date;
            private String latest_arrival_time;
            private String contact_name;
            private String note;
            private String penalty;
            private String failed_reason;
            /**
             * Guest and room counts are ints and read 0 when absent.
             */
            private int customer_nums;
            private int room_nums;
            private boolean timely;
            private boolean manual_cancel;
            /**
             * A smaller hotel record than the one in HotelDetailBean, with its own latitude and
             * longitude strings.
             */
            private HotelBean hotel;
            private OrderRoomBean order_room;
            private CancelPolicyBean cancel_policy;
            private List<CustomersBean> customers;
            private List<OrderItemsBean> order_items;
            private List<Companions> companions;

            public int getHotel_id() {
                return hotel_id;
            }

            public String getHotel_name() {
                return hotel_name;
            }

            public String getArrival_date() {
                return arrival_date;
            }

            public String getDeparture_date() {
                return departure_date;
            }

            public String getLatest_arrival_time() {
                return latest_arrival_time;
            }

            public String getContact_name() {
                return contact_name;
            }

            public String getNote() {
                return note;
            }

            public String getPenalty() {
                return penalty;
            }

            public String getFailed_reason() {
                return failed_reason;
            }

            public int getCustomer_nums() {
                return customer_nums;
            }

            public int getRoom_nums() {
                return room_nums;
            }

            public boolean isTimely() {
                return timely;
            }

            public boolean isManual_cancel() {
                return manual_cancel;
            }

            public HotelBean getHotel() {
                return hotel;
            }

            public OrderRoomBean getOrder_room() {
                return order_room;
            }

            public CancelPolicyBean getCancel_policy() {
                return cancel_policy;
            }

            public List<CustomersBean> getCustomers() {
                return customers;
            }

            public List<OrderItemsBean> getOrder_items() {
                return order_items;
            }

            public List<Companions> getCompanions() {
                return companions;
            }

            public static class HotelBean implements Serializable {
                private int id;
                private String name;
                private String phone;
                private String address;
                private String image_url;
                private String city;
                private String latitude;
                private String longitude;

                public int getId() {
                    return id;
                }

                public String getName() {
                    return name;
                }

                public String getPhone() {
                    return phone;
                }

                public String getAddress() {
                    return address;
                }

                public String getImage_url() {
                    return image_url;
                }

                public String getCity() {
                    return city;
                }

                public String getLatitude() {
                    return latitude;
                }

                public String getLongitude() {
                    return longitude;
                }
            }

            /**
             * The room as booked: its name plus the meal, bed and wifi text.
             */
            public static class OrderRoomBean implements Serializable {
                private String room_type_name;
                private String meal;
                private String bed_type;
                private String wifi;

                public String getRoom_type_name() {
                    return room_type_name;
                }

                public String getMeal() {
                    return meal;
                }

                public String getBed_type() {
                    return bed_type;
                }

                public String getWifi() {
                    return wifi;
                }
            }

            /**
             * A smaller rule than the product's, with no penalty name or percent.
             */
            public static class CancelPolicyBean implements Serializable {
                private boolean allowed;
                private String time_limit;
                private String penalty_type;

                public boolean isAllowed() {
                    return allowed;
                }

                public String getTime_limit() {
                    return time_limit;
                }

                public String getPenalty_type() {
                    return penalty_type;
                }
            }

            /**
             * A guest on the order, carried by name only.
             */
            public static class CustomersBean implements Serializable {
                private String name;

                public String getName() {
                    return name;
                }
            }

            /**
             * A companion on the order, given as a user id and a name.
             */
            public static class Companions implements Serializable {
                private int user_id;
                private String name;

                public int getUser_id() {
                    return user_id;
                }

                public String getName() {
                    return name;
                }
            }

            /**
             * One night of the order. Price and settle price are strings, and each field has a
             * setter, so items can also be built on the client.
             */
            public static class OrderItemsBean implements Serializable {
                private String plan_date;
                private String price;
                private String settle_price;
                private String meal_type;

                public String getPlan_date() {
                    return plan_date;
                }

                public void setPlan_date(String plan_date) {
                    this.plan_date = plan_date;
                }

                public String getPrice() {
                    return price;
                }

                public void setPrice(String price) {
                    this.price = price;
                }

                /**
                 * settle_price and meal_type can be set but have no getter.
                 */
                public void setSettle_price(String settle_price) {
                    this.settle_price = settle_price;
                }

                public void setMeal_type(String meal_type) {
                    this.meal_type = meal_type;
                }
            }
        }
    }
}
