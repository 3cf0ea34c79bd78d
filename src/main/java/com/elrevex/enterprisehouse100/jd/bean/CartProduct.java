/*
 * Holds one cart line: its quantity, prices, stock and return flags, and the nested Product.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class CartProduct extends BaseBean {
    
    public int id;
    
    public int organization_id;
    
    public int numbers;
    
    public String state;
    
    public double current_price; //当前价格
    
    public double price;
    
    public boolean Stock; //当前商品是否有货
    
    public boolean refused;
    
    public boolean returned; //是否已退货
    
    public Product product;

    /**
     * Selection flag for the cart screen; ShopCarActivity flips it and keeps selectedProducts in
     * step with it.
     */
    public boolean isCheck;
    
    public double total_price;

    public CartProduct() {
    }

    /**
     * Builds a line from only a quantity and a product; every other field keeps its default.
     */
    public CartProduct(int numbers, Product product) {
        this.numbers = numbers;
        this.product = product;
    }
    
    @Override
    public String toString() {
        return "CartProduct{" +
                "numbers=" + numbers +
                ", total_price=" + total_price +
                ", isCheck=" + isCheck +
                '}';
    }
}
