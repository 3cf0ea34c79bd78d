/*
 * Response bean for the hotel detail screen, nested as hotel, then rooms, then products, then
 * per-night plans. HotelRoomAdapter2 reads rooms and products to build its rows. Most fields only
 * have getters. The exceptions are the hotel's collected flag and each room's product list,
 * minimum price and the products' minRoomNums, which the client sets after the reply is read.
 * Everything is Serializable, so the whole tree can be passed on as one object.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * A hotel with its rooms; each room sells one or more products (rate plans), each with a price per
 * night in its plans.
 */
public class HotelDetailBean extends BaseBean {

    /**
     * Pairs the hotel's own data with the list of its room types.
     */
    public static class DataBean implements Serializable {
        private HotelBean hotel;
        private List<RoomsBean> rooms;

        public HotelBean getHotel() {
            return hotel;
        }

        public List<RoomsBean> getRooms() {
            return rooms;
        }

        /**
         * Latitude and longitude are strings here, so callers have to parse them to get numbers.
         */
        public static class HotelBean implements Serializable {
            private int id;
            private String name;
            private String address;
            private String phone;
            private String intro;
            private String district;
            private String city;
            private String image_url;
            private String latitude;
            private String longitude;
            private int star;
            private double score;
            /**
             * The only hotel field with a setter, so the client can change it after load without
             * fetching the hotel again.
             */
            private boolean collected;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getAddress() {
                return address;
            }

            public String getPhone() {
                return phone;
            }

            public String getIntro() {
                return intro;
            }

            public String getDistrict() {
                return district;
            }

            public String getCity() {
                return city;
            }

            public String getImage_url() {
                return image_url;
            }

            public String getLatitude() {
                return latitude;
            }

            public String getLongitude() {
                return longitude;
            }

            public int getStar() {
                return star;
            }

            public double getScore() {
                return score;
            }

            public boolean isCollected() {
                return collected;
            }

            public void setCollected(boolean collected) {
                this.collected = collected;
            }
        }

        /**
         * One room type. HotelRoomAdapter2 keys its open state by room_type_name, so two rooms
         * with equal names are treated as one.
         */
        public static class RoomsBean implements Serializable {
            private String room_type_name;
            private String area;
            private String floor;
            private String bathroom;
            /**
             * May hold null or empty entries; the room adapter filters them out before counting or
             * loading.
             */
            private List<String> image_urls;
            /**
             * Replaceable through setProducts, so the list that is shown can differ from the one
             * in the reply.
             */
            private List<ProductsBean> products;
            /**
             * Lowest product price of the room, worked out on the client (HotelRoomFilter).
             */
            private double minPrice;

            public String getRoom_type_name() {
                return room_type_name;
            }

            public String getArea() {
                return area;
            }

            public String getFloor() {
                return floor;
            }

            public String getBathroom() {
                return bathroom;
            }

            public List<String> getImage_urls() {
                return image_urls;
            }

            public List<ProductsBean> getProducts() {
                return products;
            }

            public void setProducts(List<ProductsBean> products) {
                this.products = products;
            }

            public double getMinPrice() {
                return minPrice;
            }

            /**
             * Until this is called the value stays 0.0. The adapter prints it by string
             * concatenation, so an unset room shows "0.0" and a price of 299 shows "299.0".
             */
            public void setMinPrice(double minPrice) {
                this.minPrice = minPrice;
            }

            /**
             * One rate plan of a room: the feature strings shown in the product row, a price, an
             * optional cancel policy and one plan per night.
             */
            public static class ProductsBean implements Serializable {
                private String rate_type_id;
                private String rate_type_name;
                private String room_type_id;
                private String booking_notice;
                private String bed_type;
                private String meal;
                private String wifi;
                private String broadnet;
                private String window;
                private String capacity;
                private String customer_types;
                private String supplier_code;
                private String source;
                /**
                 * Printed by concatenation in the adapter, so 300 shows as "300.0".
                 */
                private double price;
                private boolean is_abroad_price;
                private List<BedTypesBean> bed_types;
                /**
                 * One entry per night, each with its own room count, price and meal.
                 */
                private List<PlansBean> plans;
                /**
                 * May be null; the room adapter then appends no cancel text after the feature
                 * text.
                 */
                private CancelPolicyBean cancel_policy;
                /**
                 * Fewest rooms left over all nights (-1 for a room on request), worked out on the
                 * client (HotelRoomFilter).
                 */
                private int minRoomNums;

                public String getRate_type_id() {
                    return rate_type_id;
                }

                public String getRate_type_name() {
                    return rate_type_name;
                }

                public String getRoom_type_id() {
                    return room_type_id;
                }

                public String getBooking_notice() {
                    return booking_notice;
                }

                public String getBed_type() {
                    return bed_type;
                }

                public String getMeal() {
                    return meal;
                }

                public String getWifi() {
                    return wifi;
                }

                public String getBroadnet() {
                    return broadnet;
                }

                public String getWindow() {
                    return window;
                }

                public String getCapacity() {
                    return capacity;
                }

                public String getCustomer_types() {
                    return customer_types;
                }

                public String getSupplier_code() {
                    return supplier_code;
                }

                public String getSource() {
                    return source;
                }

                public double getPrice() {
                    return price;
                }

                public boolean isIs_abroad_price() {
                    return is_abroad_price;
                }

                public List<BedTypesBean> getBed_types() {
                    return bed_types;
                }

                public List<PlansBean> getPlans() {
                    return plans;
                }

                public CancelPolicyBean getCancel_policy() {
                    return cancel_policy;
                }

                public int getMinRoomNums() {
                    return minRoomNums;
                }

                public void setMinRoomNums(int minRoomNums) {
                    this.minRoomNums = minRoomNums;
                }

                /**
                 * A bed choice given as a display name and a code.
                 */
                public static class BedTypesBean implements Serializable {
                    private String name;
                    private String code;

                    public String getName() {
                        return name;
                    }

                    public String getCode() {
                        return code;
                    }
                }

                /**
                 * The product-level cancel rule; penalty_percent and time_limit are kept as
                 * strings, not numbers.
                 */
                public static class CancelPolicyBean implements Serializable {
                    private boolean allowed;
                    private String time_limit;
                    private String penalty_type;
                    private String penalty_type_name;
                    private String penalty_percent;

                    public boolean isAllowed() {
                        return allowed;
                    }

                    public String getTime_limit() {
                        return time_limit;
                    }

                    public String getPenalty_type() {
                        return penalty_type;
                    }

                    public String getPenalty_type_name() {
                        return penalty_type_name;
                    }

                    public String getPenalty_percent() {
                        return penalty_percent;
                    }
                }

                /**
                 * One night of a product: its date, rooms left, sale and settle price, meal and
                 * its own cancel policy.
                 */
                public static class PlansBean implements Serializable {
                    private String date;
                    /**
                     * The per-night count from which the product's minRoomNums is taken.
                     */
                    private int room_nums;
                    private double price;
                    private double settle_price;
                    private String meal_type;
                    private String meal_num_code;
                    /**
                     * Each night can carry its own policy, separate from the product's
                     * cancel_policy.
                     */
                    private CancelPolicyBean cancel_policy;

                    public String getDate() {
                        return date;
                    }

                    public int getRoom_nums() {
                        return room_nums;
                    }

                    public double getPrice() {
                        return price;
                    }

                    public double getSettle_price() {
                        return settle_price;
                    }

                    public String getMeal_type() {
                        return meal_type;
                    }

                    public String getMeal_num_code() {
                        return meal_num_code;
                    }

                    public CancelPolicyBean getCancel_policy() {
                        return cancel_policy;
                    }

                    @Override
                    public String toString() {
                        return "PlansBean{date='" + date + "', room_nums=" + room_nums + ", price=" + price
                                + ", settle_price=" + settle_price + ", meal_type='" + meal_type + "'}";
                    }
                }
            }
        }
    }
}
