/*
 * Holds one flight offered when a ticket is changed, as public fields that callers read and write
 * directly. There is no logic here. Most values, including both fees, are strings. The total is a
 * double and the code-share flag a boolean. Stop-over details sit in a nested PlaneChangeStopBean.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * A flight offered for a change (改签); element of PlaneChangeBean.changeFlightSegmentList.
 */
public class PlaneChangeFlightBean extends BaseBean {
    public String uniqKey;        //航班唯一标识
    public String flightNo;       //航班号
    public String actFlightNo;    //实际承运航班号
    public String flightType;     //机型
    public String flight;         //航空公司
    public String carrier;        //航司二字码
    public String cabinCode;      //舱位代码
    public String cabin;          //舱位
    public String startTime;      //起飞时间 HH:mm
    public String endTime;        //到达时间 HH:mm
    public String startPlace;     //出发机场
    public String endPlace;       //到达机场
    public String dptAirportCode; //出发机场三字码
    public String arrAirportCode; //到达机场三字码
    public String dptTerminal;    //出发航站楼
    public String arrTerminal;    //到达航站楼
    public String gqFee;          //改签费
    public String upgradeFee;     //升舱费
    public double allFee;         //合计
    public boolean share;         //是否共享
    /**
     * A reference to a separate bean. Expect it to be null when the flight has no stop.
     */
    public PlaneChangeStopBean stopFlightInfo; //经停信息
}
