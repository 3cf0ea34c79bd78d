/*
 * Holds one address as a plain set of fields with no logic; the order screens read the name, cell,
 * region, street and the four region ids from it.
 */
package com.elrevex.enterprisehouse100.jd.jd_address;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 收货/寄件地址。企业采购用 region 与各级区域编号；快递用省市县名称，expressId 为空表示新地址。
 */
public class Address extends BaseBean {
    public String expressId;
    public boolean is_default;
    public String region;
    public int province_id;
    public int city_id;
    public int county_id;
    public int town_id;
    public String province_name;
    public String city_name;
    public String county_name;
    public String address;
    public String fully_address;
    public String company;
    public String name;
    public String cell;
}
