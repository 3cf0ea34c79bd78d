/*
 * Seat offers for one train, held both as named Seat fields per class and as the seats list.
 * setSeatAndPrice reads only the list and copies one entry's name and price into seat and price,
 * while toString reads only the named fields.
 */
package com.elrevex.enterprisehouse100.train.bean.trainlist;

import com.elrevex.enterprisehouse100.train.bean.TrainBase;

import java.util.List;

public class TicketType extends TrainBase{
	public double price;

	public Seat hardseat;
	public Seat softseat;
	public Seat firstseat;
	public Seat secondseat;
	public Seat hardsleeperup;
	public Seat hardsleepermid;
	public Seat hardsleeperdown;
	public Seat softsleeperup;
	public Seat softsleeperdown;
	public Seat noseat;
	public Seat businessseat;//商务座
	public Seat specialseat;//特等座
	public Seat advancedsoftsleeper;//高级软卧
	public Seat otherseat;//其他

	public Seat adsleeperup;
	public Seat adsleeperdown;
	public Seat dsleeperup;
	public Seat dsleeperdown;
	public Seat advancedsoftsleeperup;
	public Seat advancedsoftsleeperdown;

	public String seat;

	public List<Seat> seats;

	@Override
	public String toString() {
		return "ticketType [hardseat=" + hardseat + ", softseat="
				+ softseat + ", firstseat=" + firstseat + ", secondseat="
				+ secondseat + ", hardsleeperup=" + hardsleeperup
				+ ", hardsleepermid=" + hardsleepermid + ", hardsleeperdown="
				+ hardsleeperdown + ", softsleeperup=" + softsleeperup
				+ ", softsleeperdown=" + softsleeperdown + ", noseat=" + noseat
				+ ", businessseat=" + businessseat + ", specialseat="
				+ specialseat + ", advancedsoftsleeper=" + advancedsoftsleeper
				+ ", otherseat=" + otherseat + "]";
	}

	/**
	 * Picks the first entry with a nonzero seats count, or the last entry if none has one. Counts
	 * 0, 5, 3 pick index 1, and counts 0, 0 also pick index 1 because it is the last. An empty
	 * list leaves seat and price unchanged, and a null list throws NullPointerException.
	 */
	public void setSeatAndPrice(){
		for(int i=0;i<seats.size();i++)	{
				if (seats.get(i).seats != 0 || i >=seats.size()-1) {//都没有余票时取最后一个座位
						seat = seats.get(i).seatName;
						price = seats.get(i).price;
						break;
				}
		}
	}

}
