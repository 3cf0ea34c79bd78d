/*
 * Holds an id and a name with a list of ThirdType children.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class SecondType extends BaseBean {
    
    public int id;
    
    public String name;
    
    public List<ThirdType> children;
}
