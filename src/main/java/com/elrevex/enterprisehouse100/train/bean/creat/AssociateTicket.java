/*
 * Plain data holder for a related ticket: its id, order number, price, and coupon name and amount.
 */
package com.elrevex.enterprisehouse100.train.bean.creat;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class AssociateTicket extends BaseBean {
	public int id;
	public String order_no;
	public double price;
	public String coupon_name;
	public double coupon_amount;
}
