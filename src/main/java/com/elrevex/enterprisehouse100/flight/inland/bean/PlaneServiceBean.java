/*
 * Public fields describing one flight option with its times, airports, prices and flags.
 * PlaneServiceList filters and sorts lists of these by dptTime, stop, cabin, carrier, dptAirport,
 * arrAirport and ry_price, so those fields drive what the list screen shows.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class PlaneServiceBean extends BaseBean {

    public String dpt, arr, dptAirport,arrAirport,dptTime,arrTime,flightNum,carrier,flightTimes,distance,flightTypeFullName
            ,cabin,planetype,arrTerminal,dptTerminal,actFlightNum,stopAirportName,stopAirportCode,stopAirportFullName,stopCityCode,
    stopCityName,carrier_text,logo_url,tag;
    public double price;
    /**
     * This is the sort key for price ordering in PlaneServiceList.isDown. The price field is not
     * read there.
     */
    public double ry_price;
    public double discount;
    public double tof;
    public double arf;
    public double barePrice;
    public String flightQuotePrices;
    public double minVppr;
    public int stopsNum;
    public String strategy_amount;

    /**
     * The direct-only filter in PlaneServiceList reads stop and drops any flight where it is true.
     * That filter does not read meal.
     */
    public boolean meal,stop;
    //特价机票属性
    public double bfPrice;
    public String bfTag;
    public double bfBarePrice;
    public boolean isShare;
    //共享航班布尔值
    public boolean codeShare;


    /**
     * Prints only the route, time and flight fields. Prices, cabin and flags are left out.
     */
    @Override
    public String toString() {
        return "PlaneService{" +
                "dpt='" + dpt + '\'' +
                ", arr='" + arr + '\'' +
                ", dptAirport='" + dptAirport + '\'' +
                ", arrAirport='" + arrAirport + '\'' +
                ", dptTime='" + dptTime + '\'' +
                ", arrTime='" + arrTime + '\'' +
                ", flightNum='" + flightNum + '\'' +
                ", flightTimes='" + flightTimes + '\'' +
                ", distance='" + distance + '\'' +
                ", flightTypeFullName='" + flightTypeFullName + '\'' +
                '}';
    }
}
