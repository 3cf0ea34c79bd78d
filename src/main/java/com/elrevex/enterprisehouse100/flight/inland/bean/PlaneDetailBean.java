/*
 * Top-level parse target for a flight detail response: vendor offers plus departure and return
 * schedules.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * GSON 最外层 机票详情班息内容页解析
 */

public class PlaneDetailBean extends BaseBean {
    public List<DetailBean> vendors;
    public PlaneDetail departure_trip;  //班息
    public PlaneDetail return_trip; //返程班息
}
