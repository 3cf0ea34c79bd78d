/*
 * Holds the cart id and its lines, which ShopCarActivity copies into its own list.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class ShopCar extends BaseBean {
    
    public int id;
    
    public List<CartProduct> cart_products;
}
