/*
 * Holds an order's service part: price, freight, contact and region ids, and the item lines.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class JDOrderServer extends BaseBean {
    
    public int id;
    
    public double price;
    
    public double freight; //运费
    
    public String contacts; //联系人
    
    public String mobile; //联系人电话
    
    public String region; //省份地区市级信息
    
    public String province_id; //省份id
    
    public String city_id; //城市id
    
    public String county_id; //区县id
    
    public String town_id; //县镇id
    
    public String address; //地址详情
    
    /**
     * Items use the same CartProduct type as cart lines.
     */
    public List<CartProduct> order_products; 
}
