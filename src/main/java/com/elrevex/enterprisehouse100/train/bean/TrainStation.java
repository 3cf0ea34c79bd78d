/*
 * Holds a station name and code with hot and priority ints; the two-argument constructor sets only
 * name and code, leaving hot and priority at 0, and toString prints all four.
 */
package com.elrevex.enterprisehouse100.train.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class TrainStation extends BaseBean {
    public String name;
    public String code;
    public int hot;
    public int priority;

    public TrainStation() {

    }

    public TrainStation(String stationName, String stationCode) {
        name = stationName;
        code = stationCode;
    }

    @Override
    public String toString() {
        return "TrainStation{" + "name='" + name + '\'' + ", code='" + code + '\'' + ", hot=" + hot + ", priority=" + priority + '}';
    }
}
