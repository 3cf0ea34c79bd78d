/*
 * Data holder for one order in the older bean set, with nearly every value kept as a String. It
 * nests a list of Traintickets, each of which may carry a Change_trainticket, and it also repeats
 * many ticket-level fields flatly at order level. The one piece of logic, isChange, decides from
 * that list alone whether the order counts as a change order. toString prints only a handful of
 * the order fields.
 */
package com.elrevex.enterprisehouse100.train.bean.old;

import com.elrevex.enterprisehouse100.train.bean.TrainBase;

import java.util.List;

public class TrainOrderInfo extends TrainBase {
	public String id;
	public String state;
	public String pay_type;
	public String order_time;
	public String price;
	public String refund_price;
	public String order_no;
	public String created_at;
	public String updated_at;
	public String out_order_no;

	/**
	 * When this list is left null or empty, isChange returns true.
	 */
	public List<Traintickets> traintickets;
	public String inner_paid;
	public String inner_refunded;
	/**
	 * 内部订单号
	 */
	public String current_order_no;
	/**
	 * 子业务编号
	 */
	public String insure_bill_no;
	/**
	 * 子业务订单状态
	 */
	public String insure_state;

	/**
	 * 子业务编号
	 */
	public String insurance_no;

	/**
	 * 子业务订单状态的文字说明
	 */
	public String insure_state_text;

	public String kind;
	public String passenger_type;

	public String changed_type;

	//没有车票列表时视为改签单
	public boolean isChange() {
		// Null is checked before size(), so a missing list counts as empty instead of throwing. An
		// order with one ticket gives false, and one with zero tickets or no list gives true.
		return traintickets == null || traintickets.size() == 0;
	}

	@Override
	public String toString() {
		// Only state, payment type, order time, price, creation time and order numbers are
		// printed. Tickets, insurance and passenger fields are left out, so a logged instance will
		// not show them.
		return "TrainOrderInfo [state=" + state + ", pay_type=" + pay_type
				+ ", order_time=" + order_time + ", price=" + price
				+ ", order_no=" + order_no + ", created_at=" + created_at
				+ ", out_order_no=" + out_order_no + ", coupons="+out_order_no+"]";
	}

	public String order_type;
	public String passengerid;
	public String out_order_price;
	public String user_id;
	public String out_order_state;
	public String out_order_state_code;
	public String kind_text;
	public String baoxiao_state;
	public String out_order_state_text;
	public String out_orderid;
	public String note;
	public String coupon;
	public String coupon_name;
	public String coupon_price;
	public String detail;
	public String organization_id;
	public String pay_type_text;
	public String out_order_state_code_text;
	public String changed_type_text;
	public String failure_reason;

	public String alipay_trade_no;
	public String alipay_buyer_logonid;
	public String alipay_buyerid;

	public String approve_flow_order_id;
	public String alipay_refund_out_request_no;

	public String arrival_time;
	public String train_ticket_no;
	public String diff_price;
	public String from_station;
	public String p_ticket_no;
	public String passenger_name;
	public String birthday;
	public String seat_no;
	public String id_card;
	public String service_charge;
	public String train_date;
	public String train_no;
	public String real_p_ticket_no;
	public String seat_class;
	public String ticket_price;
	public String ticket_state;
	public String ticket_state_code;
	public String ticket_no;
	public String to_station;
	public String id_type;
	public String id_type_text;
	public String departure_time;
	public String change_price_diff;

	public String seat_class_name;

	public String trainticket_id;

	public String train_contact_person;
	public String train_contact_cellphone;

	public String order_amount;
}
