/*
 * Plain data holder for one bus city: a numeric code, the name in several forms and a hot flag.
 * toString prints only the four name fields and leaves out CityCode and IsHot.
 */
package com.elrevex.enterprisehouse100.bus.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class BusCity extends BaseBean {

    public int CityCode;
    public String Name;
    public String EnName;
    public String ShortEnName;
    public String FirstEnName;
    public boolean IsHot;

    @Override
    public String toString() {
        return "BusCity{" +
                "Name='" + Name + '\'' +
                ", EnName='" + EnName + '\'' +
                ", ShortEnName='" + ShortEnName + '\'' +
                ", FirstEnName='" + FirstEnName + '\'' +
                '}';
    }

    public BusCity() {
    }

    /**
     * Sets only Name; every other field keeps its Java default.
     */
    public BusCity(String name) {
        Name = name;
    }
}
