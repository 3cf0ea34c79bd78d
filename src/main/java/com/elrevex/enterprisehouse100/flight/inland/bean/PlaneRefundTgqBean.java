/*
 * Holds a refund query result: per-passenger fee entries, a flag for whether the refund may
 * proceed, a message and a code.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.ArrayList;

/**
 * 机票退票数据获取
 */

public class PlaneRefundTgqBean extends BaseBean {
    public ArrayList<Object> refundPassengerPriceInfoList;    //乘客费用详情
    public String changeFlightSegmentList;
    public boolean will;      //是否可操作
    public String msg;        //错误信息
    /**
     * A string here, unlike the int code in PlaneChangeBean.
     */
    public String code;          //错误码
}
