/*
 * Wraps a list of OnlineHotel orders under the result field.
 */
package com.elrevex.enterprisehouse100.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class OnlineHotelResult extends BaseBean{

    public List<OnlineHotel> result;

}
