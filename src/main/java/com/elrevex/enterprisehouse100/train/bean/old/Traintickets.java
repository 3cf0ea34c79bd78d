/*
 * Data holder for one ticket inside TrainOrderInfo.traintickets, with every value kept as a
 * String. A changed ticket can carry its change record in change_trainticket, and the change order
 * numbers and insurance state fields sit alongside it.
 */
package com.elrevex.enterprisehouse100.train.bean.old;

import com.elrevex.enterprisehouse100.train.bean.TrainBase;

public class Traintickets extends TrainBase {

    public String id;
    public String order_id;
    public String seat_no;
    public String state;
    public String ticket_price;
    public String refund_price;
    public String passenger_type;
    public String change_price;
    public String kind;
    public String departure_time;
    public String insurance_no;
    public String ticket_state;
    public String from_station;
    public String passenger_name;
    public String to_station;

    public String id_type;
    public String id_type_text;
    public String created_at;
    public String arrival_time;
    public String id_card;
    public String p_ticket_no;
    public String service_charge;
    public String passengerid;
    public String real_p_ticket_no;
    public String seat_class;
	public String seat_class_name;
    public String ticket_state_code;
    public String updated_at;
    /**
     * Stays null unless it is filled, so check it before reading its fields.
     */
    public Change_trainticket change_trainticket;


    /**
     * These are three separate change order number fields, and none of them is derived from
     * another here.
     */
    public String current_change_order_no;
    public String change_out_order_no;
    public String change_order_no;
    public String insure_state_text;
    public String insure_state;
    public String insure_bill_no;
    public String birthday;
    public String alipay_refund_out_request_no;


}
