/*
 * Station name and location used in the from and to lists of TrainServiceList. toString shows only
 * the name.
 */
package com.elrevex.enterprisehouse100.train.bean.trainlist;

import com.elrevex.enterprisehouse100.train.bean.TrainBase;

public class Station extends TrainBase {
	public String station;
	public String location;
	@Override
	public String toString() {
		return "Station [station=" + station + "]";
	}

}
