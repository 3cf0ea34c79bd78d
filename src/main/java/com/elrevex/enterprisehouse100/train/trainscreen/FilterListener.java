/*
 * Receives the filtered, sorted train list and state signals from the train filter dialog.
 */
package com.elrevex.enterprisehouse100.train.trainscreen;

import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;

import java.util.List;

public interface FilterListener {

    void onResultsReady(List<Trains> filteredTrains);

    void onDialogShown();

    void onFilterCleared();
}
