/*
 * Lists one traveller of an international order with name, document, ticket number, refund amounts
 * and status. Every field is a string.
 */
package com.elrevex.enterprisehouse100.flight.international.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * A passenger of an international order with its ticket state.
 */
public class FlightOrderPsBean extends BaseBean {
    public String lasts_name;
    public String first_name;
    public String cardType;
    public String card_num;
    public String support_ticket_no;
    public String reason_type;
    public String trans_amount;
    public String refund_fee;
    public String order_status;
}
