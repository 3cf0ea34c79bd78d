/*
 * Holds an id and a name.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class FirstType extends BaseBean {
    
    public int id;
    
    public String name;
}
