/*
 * Holds one booking leg's pricing, ticketing and carrier fields, with that leg's refund and change
 * rules nested in a PlaneBkTgqBean; PlaneBkBean carries one for departure and one for return.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class BkBean extends BaseBean {
    public String print_price;
    public String ticket_time;
    public String act_carrier;
    public String act_carrier_name;
    public PlaneBkTgqBean tgq_show_data;
    public String strategy_amount;
    public String booking_tag;
    public String ry_price;
    public String y_price;
    public String child_cabin;   //子舱位
    public String qt;    //往返标签
    public String gx;    //共享标签
    public String update_pnr;
    public String product_tag;
    public String client_site;
}
