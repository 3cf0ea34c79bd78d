/*
 * Events a city picker reports to its host: a pick, a removed entry, a cleared history, a relocate
 * request and loading changes.
 */
package com.elrevex.enterprisehouse100.reception.recption.activity;

import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;

public interface CityPickerCallback {

    void onCitySelected(UnifiedBase city);

    void onHistoryItemRemoved(UnifiedBase item);

    void onLocating();

    void showLoading();

    void hideLoading();

    void onHistoryCleared();
}
