package com.elrevex.enterprisehouse100.car.city;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 用车城市；也是历史城市表中的一行（id 为行号，city_id 为城市编号）。
 */
public class CarCity extends BaseBean {
    public int id;
    public int city_id;
    public String name;
    public String pinyin_full;
    public long save_time;

    public CarCity() {
    }

    public CarCity(String name) {
        this.name = name;
    }
}
