/*
 * Describes a stopover by a type code, a readable type text and a list of stop city entries whose
 * type is left open.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class PlaneChangeStopBean extends BaseBean {
    public String stopType;        // 经停类型
    public String stopTypeDesc;    // 经停类型描述
    public List<Object> stopCityInfoList; // 经停城市信息
}
