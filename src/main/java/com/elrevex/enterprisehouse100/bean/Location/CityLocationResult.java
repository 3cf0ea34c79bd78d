/*
 * Wraps a status code with one CityLocation result.
 */
package com.elrevex.enterprisehouse100.bean.Location;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class CityLocationResult extends BaseBean {

    public int status;
    public CityLocation result;
}
