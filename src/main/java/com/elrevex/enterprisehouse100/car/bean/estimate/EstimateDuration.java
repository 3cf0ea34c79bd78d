/*
 * Holds whether a car is available, plus the minimum distance and duration as strings. toString
 * prints only min_duration, so has_car and min_distance never appear in its output.
 */
package com.elrevex.enterprisehouse100.car.bean.estimate;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class EstimateDuration extends BaseBean {
    public boolean has_car;
    public String min_distance;
    public String min_duration;

    @Override
    public String toString() {
        return "EstimateDuration{" +
                "min_duration='" + min_duration + '\'' +
                '}';
    }
}
