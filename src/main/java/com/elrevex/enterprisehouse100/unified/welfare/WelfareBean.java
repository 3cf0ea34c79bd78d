/*
 * Holds one coupon as parsed from the server, with public fields named after the response keys.
 * isCar and isHotel classify the coupon from its rule_type list. Each returns true only when the
 * list is made entirely of distinct codes from that category's set: up to three codes for car and
 * up to two for hotel. A repeated code, a foreign code, a null or empty list, or a list longer
 * than the set gives false.
 */
package com.elrevex.enterprisehouse100.unified.welfare;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class WelfareBean extends BaseBean {

    public int id;
    public String name;
    public String no;
    public double price;
    public String effectived_at;
    public String expiried_at;
    /**
     * Spending threshold for the discount; zero means no threshold, which is the case the list row
     * and the tip screen test for.
     */
    public double full_cut_price;
    public String status;
    public String order_id;
    public String mark;
    public String rule_type_name;
    /**
     * Category codes the coupon applies to; WelfareNewActivity routes the user by these values,
     * and a null list blocks browse-mode use.
     */
    public List<String> rule_type;
    /**
     * 是否为用车券
     */
    public boolean isCar() {
        boolean isCar = false;
        // A null or empty list is never a car coupon.
        if (rule_type == null || rule_type.size() <= 0)
            return false;
        if (rule_type.size() == 1) {
            if ("taxi".equals(rule_type.get(0))
                    || "multi_taxi".equals(rule_type.get(0))
                    || "TaxiOrder".equals(rule_type.get(0)))
                isCar = true;
        } else if (rule_type.size() == 2) {
            boolean taxi = false;
            boolean taxi_share = false;
            boolean car_order = false;
            for (int i = 0; i < rule_type.size(); i++) {
                if ("taxi".equals(rule_type.get(i))) {
                    taxi = true;
                } else if ("multi_taxi".equals(rule_type.get(i))) {
                    taxi_share = true;
                } else if ("TaxiOrder".equals(rule_type.get(i))) {
                    car_order = true;
                }
            }
            // With two entries, they must be two different car codes; a repeated code such as two
            // "taxi" entries sets only one flag and fails.
            if ((taxi && taxi_share)
                    || (taxi && car_order)
                    || (taxi_share && car_order))
                isCar = true;
        } else if (rule_type.size() == 3) {
            boolean taxi = false;
            boolean taxi_share = false;
            boolean car_order = false;
            for (int i = 0; i < rule_type.size(); i++) {
                if ("taxi".equals(rule_type.get(i))) {
                    taxi = true;
                } else if ("multi_taxi".equals(rule_type.get(i))) {
                    taxi_share = true;
                } else if ("TaxiOrder".equals(rule_type.get(i))) {
                    car_order = true;
                }
            }
            // A three-entry list qualifies only when it holds each car code once; a list longer
            // than three matches no branch and stays false.
            if (taxi && taxi_share && car_order)
                isCar = true;
        }
        return isCar;
    }

    /**
     * 是否为酒店券
     */
    public boolean isHotel() {
        boolean isHotel = false;
        if (rule_type == null || rule_type.size() <= 0)
            return false;
        if (rule_type.size() == 1) {
            if ("hotel".equals(rule_type.get(0))
                    || "HotelOrder".equals(rule_type.get(0)))
                isHotel = true;
        } else if (rule_type.size() == 2) {
            boolean hotel = false;
            boolean hotel_order = false;
            for (int i = 0; i < rule_type.size(); i++) {
                if ("hotel".equals(rule_type.get(i))) {
                    hotel = true;
                } else if ("HotelOrder".equals(rule_type.get(i))) {
                    hotel_order = true;
                }
            }
            // Both hotel codes must be present; a list with more than two entries is never a hotel
            // coupon.
            if (hotel && hotel_order)
                isHotel = true;

        }
        return isHotel;
    }

}
