package com.elrevex.enterprisehouse100.car.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

/**
 * 用车地址：搜索结果、收藏地点和历史记录（历史记录是数据库中的一行，id 为行号）。
 * displayname 是地点名称，address 是详细地址，area 是城市编号。
 */
public class CarAddress extends BaseBean {
    public int id;
    public String displayname;
    public String address;
    public String city;
    public int area;
    public double lat;
    public double lng;
    public boolean collection;
    public int collection_id;
    public int collection_type;
    public long save_time;
}
