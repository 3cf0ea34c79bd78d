/*
 * Holds a train listing: the stations, date, station codes and key it was queried with, the
 * matching Trains, and the candidate from and to Station lists.
 */
package com.elrevex.enterprisehouse100.train.bean.trainlist;

import com.elrevex.enterprisehouse100.train.bean.TrainBase;

import java.util.List;

public class TrainServiceList extends TrainBase {
	public String fromStation;
	public String toStation;
	public String trainDate;
	public String fromStationCode;
	public String toStationCode;
	public String queryKey;
	public List<Trains> trains;
	public List<Station> froms;
	public List<Station> tos;

	@Override
	public String toString() {
		// Printing the lists calls each Trains and Station toString, so one call also walks down
		// through TicketType and Seat.
		return "TrainServiceList [fromStation=" + fromStation
				+ ", toStation=" + toStation + ", trainDate=" + trainDate+", " +
				"trains="+trains+", froms="+froms+", tos="+tos+"]";
	}

}
