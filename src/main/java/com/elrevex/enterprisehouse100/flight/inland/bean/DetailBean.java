/*
 * Pairs departure and return vendor price data, each a PlaneDetailVendorBean; PlaneDetailBean
 * keeps a list of these pairs.
 */
package com.elrevex.enterprisehouse100.flight.inland.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 国内机票详情数据
 */

public class DetailBean extends BaseBean{
    public PlaneDetailVendorBean departure_vendor;
    public PlaneDetailVendorBean return_vendor;
}
