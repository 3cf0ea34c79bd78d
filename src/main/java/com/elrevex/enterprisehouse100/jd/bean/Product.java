/*
 * Holds one product: price, images, state flags, category, nested detail, rating, name, brand and
 * skuid. ShopCarActivity reads its id for the cart URLs and the detail screen. toString prints
 * only price, image_url, category_id and name.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class Product extends BaseBean {

    public int id;
    
    public double price;
    
    public String state; //产品状态
    
    public String image_url; //图片地址
    
    public List<String> image_urls;
    
    public ProductStates states;
    
    public int category_id; //分类
    
    public ProductDetail detail;
    
    public double good_rate; //好评度
    
    public String name; //名字
    
    public String brand; //品牌
    
    public String skuid;
    
    public boolean collected; //是否收藏

    @Override
    public String toString() {
        return "Product{" +
                "price=" + price +
                ", image_url='" + image_url + '\'' +
                ", category_id=" + category_id +
                ", name='" + name + '\'' +
                '}';
    }
}
