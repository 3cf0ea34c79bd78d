/*
 * Holds a tracking number with its entries, plus isShow and position flags.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class LogisticsResult extends BaseBean {

    public String tracking_num;

    public List<Logistics> tracks;
    
    public boolean isShow;
    
    public int position;
}
