/*
 * Data holder for a service order, with no logic of its own. It extends TrainBase, carries its
 * tickets as a list of Tickets, and holds the grab train and seat choices as RobSelect lists
 * alongside route, time, contact and change charge fields.
 */
package com.elrevex.enterprisehouse100.train.bean.creat;

import com.elrevex.enterprisehouse100.train.bean.TrainBase;

import java.util.List;

public class Service_order extends TrainBase {
	public int order_type;
	public String ticket_no;
	public List<Tickets> tickets;
	public List<RobSelect> grab_train_no;
	public List<RobSelect> grab_seat_category;
	public String failure_reason;
	public String from_station;
	public String to_station;
	public String train_no;

	public String departure_at;
	public String arrival_at;
	public String departure_city_name;
	public String arrival_city_name;
	public int run_time_span;
	public String expired_at;
	public String contacts;
	public String contact_mobile;

	public int changed_type;
	public double change_service_charge;
}
