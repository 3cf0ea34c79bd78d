/*
 * Pairs an input string with the list of CarAddress entries in place_data. It has no logic.
 */
package com.elrevex.enterprisehouse100.car.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

public class GetCarAddress extends BaseBean {

    public String input;
    public List<CarAddress> place_data;
}
