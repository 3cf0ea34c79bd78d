/*
 * Holds one hotel order: order numbers, the booking user and organization, cell, hotel, check-in
 * and check-out times, room and guest counts, total price, status, operator and timestamps.
 */
package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class OnlineHotel extends BaseBean {

    public String order_number;
    public String user_id;
    public String user_name;
    public String organization_id;
    public String organization_name;
    public String cell;
    public String hotel_name;
    public String check_in_time;
    public String check_out_time;
    public int room_unm;
    public int people_num;
    public double total_price;
    public String status;
    public String operated_by;
    public String botao_order_number;
    public String created_at;
    public String updated_at;
    public int id;
    /**
     * Starts false on a bean created with new.
     */
    public boolean can_disable=false;
}
