/*
 * Holds stock entries for several products together with one freight amount.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class StockAndFreight extends BaseBean {
    
    public List<ProductStock> stocks;
    
    public double freight;
}
