/*
 * One ticket within a Service_order: seat, prices, refund amounts and state, plus a nested
 * Passenger, an Insurance and two AssociateTicket links, one for the origin ticket and one for the
 * reschedule ticket. Amounts are doubles, so an unset amount reads as 0.
 */
package com.elrevex.enterprisehouse100.train.bean.creat;

import com.elrevex.enterprisehouse100.train.bean.TrainBase;

public class Tickets extends TrainBase {
	public int id;
	public String seat_no;
	public String gate;
	public String seat_category;
	public String seat_category_name;
	public double price;
	public double refund_price;
	public String state;
	public String state_name;
	public String refunded_at;
	public String refund_type;
	public AssociateTicket origin_ticket;
	public AssociateTicket reschedule_ticket;
	public Insurance insurance;
	public double estimate_refund_price;
	public double actual_refund_price;
	public Passenger passenger;
	public double refund_service_charge;
	public double estimate_refund_service_charge;
}
