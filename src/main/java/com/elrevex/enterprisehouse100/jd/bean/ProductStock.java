/*
 * Holds one product's stock: remaining count, state code, state name and an out-of-stock flag.
 */
package com.elrevex.enterprisehouse100.jd.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class ProductStock extends BaseBean {
    
    public int product_id;
    
    public int remain_num;
    
    public int stock_state;
    
    public String stock_state_name;
    
    public boolean out_of_stock;
    
    public ProductStock() {
    }
    
    /**
     * Sets only the state name and the out-of-stock flag; product_id, remain_num and stock_state
     * stay 0.
     */
    public ProductStock(String stock_state_name, boolean out_of_stock) {
        this.stock_state_name = stock_state_name;
        this.out_of_stock = out_of_stock;
    }
}
