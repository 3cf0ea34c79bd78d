/*
 * Holds one hotel search keyword as a single public string.
 */
package com.elrevex.enterprisehouse100.hotel.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class HotelSearchHistory extends BaseBean {
    public String keyword;
}
