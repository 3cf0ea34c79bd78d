/*
 * Groups one quote: an integer type, an EstimatePrice, and an EstimateDuration held in
 * min_duration. toString embeds each part's own toString, and a missing part prints as null.
 */
package com.elrevex.enterprisehouse100.car.bean.estimate;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Estimate extends BaseBean {

    public int type;
    public EstimatePrice estimate_price;
    public EstimateDuration min_duration;

    @Override
    public String toString() {
        return "Estimate{" +
                "type=" + type +
                ", estimate_price=" + estimate_price +
                ", min_duration=" + min_duration +
                '}';
    }
}
