/*
 * Holds a hotel price summary (a welfare price, a total price and a room count) behind plain
 * getters and setters, with toString printing all three.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class HotelPriceInfoBean extends BaseBean {
    /**
     * Unset doubles and ints read as 0, so a bean that is never filled reports zero prices and
     * zero rooms.
     */
    private double welfare_price;
    private double total_price;
    private int room_nums;

    public double getTotal_price() {
        return total_price;
    }

    public void setTotal_price(double total_price) {
        this.total_price = total_price;
    }

    public double getWelfare_price() {
        return welfare_price;
    }

    public void setWelfare_price(double welfare_price) {
        this.welfare_price = welfare_price;
    }

    public int getRoom_nums() {
        return room_nums;
    }

    public void setRoom_nums(int room_nums) {
        this.room_nums = room_nums;
    }

    @Override
    public String toString() {
        return "HotelPriceInfoBean{" +
                "welfare_price=" + welfare_price +
                ", total_price=" + total_price +
                ", room_nums=" + room_nums +
                '}';
    }
}
