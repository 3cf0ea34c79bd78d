/*
 * Carries one row of the purchase order history list, read only through getters; counts and prices
 * are strings too, so callers parse or format them themselves.
 */
package com.elrevex.enterprisehouse100.purchase.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class PurchaseHistoryOrderListBean extends BaseBean {

    private String order_id;
    private String name;
    private String product_count;
    private String total_price;
    private String state;
    private String order_time;
    private String image;
    private String pay_type;

    public String getOrder_id() {
        return order_id;
    }

    public String getName() {
        return name;
    }

    public String getProduct_count() {
        return product_count;
    }

    public String getTotal_price() {
        return total_price;
    }

    public String getState() {
        return state;
    }

    public String getOrder_time() {
        return order_time;
    }

    public String getImage() {
        return image;
    }

    public String getPay_type() {
        return pay_type;
    }
}
