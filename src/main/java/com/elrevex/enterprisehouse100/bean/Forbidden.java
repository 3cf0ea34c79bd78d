package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * Booking switches for one service; hidden takes priority, since a hidden service is left off the
 * grid whatever disabled says.
 */
public class Forbidden extends BaseBean {
    public boolean disabled;// false允许预订 true不允许预订
    public boolean hidden;// 是否显示  false显示 true不显示
}
