/*
 * One train in a listing: its number, times, stations and codes, run time, class, pass types, its
 * TicketType offers and a selection flag.
 */
package com.elrevex.enterprisehouse100.train.bean.trainlist;

import com.elrevex.enterprisehouse100.train.bean.TrainBase;

//列车信息
public class Trains extends TrainBase {
	public String trainNo;
	public String fromTime;
	public String toTime;
	public int trainCategory;
	public String fromStation;
	public String toStation;
	public String runTimeSpan;
	public String trainClass;
	public int fromPassType;
	public int toPassType;
	public TicketType tickets;
	public String fromStationCode;//出发点的代码
	public String toStationCode;//到达点的代码
	public String miles;
	public String note;
	public String bookState;
	/**
	 * 行程中的第几段行程,1为一个段
	 */
	public int serialNumber;

	public boolean isSelect;


	@Override
	public String toString() {
		// Because tickets is included, TicketType.toString and each named Seat's toString also
		// run, and a null Seat prints as null.
		return "trains [trainNo=" + trainNo + ", fromTime="
				+ fromTime + ", toTime=" + toTime + ", fromStation="
				+ fromStation + ", toStation=" + toStation
				+ ", runTimeSpan=" + runTimeSpan + ", trainClass="
				+ trainClass + ", tickets=" + tickets + ", miles="+miles+"]";
	}


}
