/*
 * Plain data holder for a ticket's insurance: state code and label, prices, quota, names and bill
 * number, referenced from Tickets.
 */
package com.elrevex.enterprisehouse100.train.bean.creat;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Insurance extends BaseBean {
	public String state;
	public String state_name;
	public double price;
	public double unit_price;
	public String insure_name;
	public String merchant_name;
	public double quota;
	public String bill_no;
}
