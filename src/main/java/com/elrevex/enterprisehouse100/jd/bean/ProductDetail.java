package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * Detail fields, all kept as strings, weight included, as received.
 */
public class ProductDetail extends BaseBean {
    
    public String brandName; //品牌名
    
    public String introduction; //介绍
    
    public String imageUrl; //图片地址
    
    public String state; //状态
    
    public String wareQD; //包装清单
    
    public String productArea; //产地
    
    public String category; //分类         
    
    public String sku; //编码
    
    public String upc; //国际商品标准码
    
    public String name; //名字
    
    public String param; //参数
    
    public String weight; //重量
    
    public String saleUnit; //单位
}
