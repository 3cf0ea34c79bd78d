/*
 * One ticket in ServiceOrder.tickets: ticket number, seat, gate, ticket and service prices, the
 * Passenger on it, and the BusRevenue product entries attached to that ticket.
 */
package com.elrevex.enterprisehouse100.bus.bean.create;

import com.elrevex.enterprisehouse100.bus.bean.BusRevenue;
import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class Tickets extends BaseBean {

    public String ticket_no;
    /**
     * 座位号
     */
    public String seat_no;
    public Passenger passenger;
    /**
     * 车票价格
     */
    public double price;
    /**
     * 服务费
     */
    public double service_price;

    public List<BusRevenue>  revenues ;
    /**
     * 检票口
     */
    public String gate;
}
