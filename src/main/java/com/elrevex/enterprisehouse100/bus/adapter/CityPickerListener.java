package com.elrevex.enterprisehouse100.bus.adapter;

import com.elrevex.enterprisehouse100.bus.bean.BusCity;

/**
 * 汽车票首页-选择城市-adapter-listener
 */

public interface CityPickerListener {
    /**
     * 城市选择事件
     */
    void onCitySelected(BusCity city);

    /**
     * 点击定位中或无城市名的项时的事件
     */
    void onLocateOrIgnoredClick();

    /**
     * 展开热门城市信息事件
     */
    void onExpandClicked();

    /**
     * 折叠热门城市信息事件
     */
    void onCollapseClicked();
}
