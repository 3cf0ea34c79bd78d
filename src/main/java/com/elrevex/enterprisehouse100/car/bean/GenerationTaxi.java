package com.elrevex.enterprisehouse100.car.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 代人叫车的乘车人记录（数据库中的一行，id 为行号）。
 */
public class GenerationTaxi extends BaseBean {
    public int id;
    public String name;
    public String num;
    public long save_time;
}
