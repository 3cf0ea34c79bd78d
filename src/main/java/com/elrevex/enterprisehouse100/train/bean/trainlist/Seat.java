/*
 * One seat class offer for a train: name, price, up, mid and down prices, remaining count, state
 * and a selection flag. toString shows only seatName.
 */
package com.elrevex.enterprisehouse100.train.bean.trainlist;

import com.elrevex.enterprisehouse100.train.bean.TrainBase;

public class Seat extends TrainBase {
	public String seatName;
	public double price;

	public double upPrice;
	public double midPrice;
	public double downPrice;
	public int seats;//有多少张票

	public int seatState;

	public boolean isSelect;

	@Override
	public String toString() {
		return "tickets [seatName=" + seatName 
				+ "]";
	}
}
