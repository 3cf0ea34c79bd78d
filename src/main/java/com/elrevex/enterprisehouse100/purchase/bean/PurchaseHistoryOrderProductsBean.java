/*
 * Carries one product line of a purchase order, with price and count kept as unparsed strings
 * behind getters.
 */
package com.elrevex.enterprisehouse100.purchase.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class PurchaseHistoryOrderProductsBean extends BaseBean {

    private String name;
    private String price;
    private String product_count;
    private String image;

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getProduct_count() {
        return product_count;
    }

    public String getImage() {
        return image;
    }
}
