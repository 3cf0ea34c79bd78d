/*
 * Holds a coupon rule as two numbers, a coupon amount and a limit price, with a toString that
 * prints both.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class HotelComRule extends BaseBean {
    public double coupon_amount;
    public double limit_price;

    @Override
    public String toString() {
        return "HotelComRule{" +
                "coupon_amount=" + coupon_amount +
                ", limit_price=" + limit_price +
                '}';
    }
}
