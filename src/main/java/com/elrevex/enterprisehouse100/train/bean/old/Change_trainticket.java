/*
 * Data holder for one change record, nested in Traintickets.change_trainticket. Every field is a
 * String, including prices, charges and times, so any arithmetic or date handling needs parsing by
 * the caller, and an unset value stays null.
 */
package com.elrevex.enterprisehouse100.train.bean.old;

import com.elrevex.enterprisehouse100.train.bean.TrainBase;

public class Change_trainticket extends TrainBase{
	public String id;
	public String trainticket_id;
	public String price;
	public String seat_no;
	public String state;
	public String seat_class;
	public String ticket_price;
	public String ticket_state;
	public String ticket_state_code;
	public String to_station;
	public String ticket_no;
	public String passenger_type;
	/**
	 * change_price_diff and diff_price are separate fields, and nothing here derives one from the
	 * other.
	 */
	public String change_price_diff;
	public String diff_price;
	public String from_station;
	public String p_ticket_no;
	public String created_at;
	public String departure_time;
	public String arrival_time;
	public String out_order_state;
	public String out_order_state_code;
	public String out_order_no;
	public String order_amount;
	public String changed_type;
	public String changed_type_text;

	//alipay_buyerid 支付宝用户号
	//alipay_trade_no 支付宝交易号
	public String alipay_buyerid;
	public String alipay_trade_no;
	public String card_no;
	public String alipay_buyer_logonid;

	public String card_type;
	public String updated_at;
	public String passengerid;
	public String service_charge;
	public String real_p_ticket_no;
	public String train_no;
	public String passenger_name;
}
