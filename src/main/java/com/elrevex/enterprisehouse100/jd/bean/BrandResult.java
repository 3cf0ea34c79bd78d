/*
 * Holds a list of brands, typed as ThirdType, plus price intervals whose elements are left
 * untyped.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class BrandResult extends BaseBean {
    
    public List<ThirdType> brands;
    
    public List<Object> price_intervals;
}
