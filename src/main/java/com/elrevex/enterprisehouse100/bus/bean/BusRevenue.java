/*
 * Plain data holder for one product entry with its price, description, state, order number and
 * ins_ fields. Tickets.revenues carries a list of these for each ticket, and isSelect records
 * whether this entry is chosen.
 */
package com.elrevex.enterprisehouse100.bus.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class BusRevenue extends BaseBean{
    public String product_name;
    public double product_price;
    public String ins_name;
    public String ins_code;
    public String product_desc;
    public String ins_verification_tele;
    public String ins_verification_addr;
    public String state;
    public String order_no;
    public String product_detail;
    public String product_id;
    public String type;
    public int ins_max_days;
    public double ins_quota;
    public String ins_link_href;

    public boolean isSelect;
}
