/*
 * Wraps a single boolean result.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class JDCompanyRule extends BaseBean {
    
    public boolean result;
}
