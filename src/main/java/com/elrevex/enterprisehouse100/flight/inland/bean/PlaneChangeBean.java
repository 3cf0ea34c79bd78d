/*
 * Holds the result of a change query: whether the change may go ahead, an int error code and
 * message, the passengers and the flight segments.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.ArrayList;

public class PlaneChangeBean extends BaseBean{
    public Object refundPassengerPriceInfoList;    //乘客费用详情
    public boolean will;      //是否可操作
    public String msg;        //错误信息
    public int code;          //错误码
    public ArrayList<PlaneChangePsBean> pasenger;   //乘客信息
    public ArrayList<PlaneChangeFlightBean> changeFlightSegmentList;    //航班信息集合
}
