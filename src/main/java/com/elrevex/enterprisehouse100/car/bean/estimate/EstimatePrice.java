/*
 * Holds one price quote: id, name, discount flag, price, memo and real_price. toString shows only
 * name and price. EstimateResult counts a quote as usable only when price is above zero.
 */
package com.elrevex.enterprisehouse100.car.bean.estimate;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class EstimatePrice extends BaseBean {

    public String estimate_id;
    public String name;
    public boolean favourable;
    public double price;
    public String memo;
    public double real_price;

    @Override
    public String toString() {
        return "EstimatePrice{" +
                "name='" + name + '\'' +
                ", price=" + price +
                '}';
    }
}
