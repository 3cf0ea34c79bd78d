package com.elrevex.enterprisehouse100.car.city;

import com.elrevex.enterprisehouse100.http.BaseBean;

import java.util.List;

/**
 * assets/City.txt 中的一项：首字母及其城市。
 */
public class AllCity extends BaseBean {
    public String pinyin_first;
    public List<CarCity> cities;
}
