package com.elrevex.enterprisehouse100.car.city;

/**
 * 城市列表各 Adapter 回调给选择城市界面的操作。
 */
public interface CityActionListener {

    void onCitySelected(CarCity city);

    void onExpandClick();

    void onCollapseClick();

    void onHistoryCityDelete(CarCity city);

    void onClearHistory();

    void onLocateClick();
}
