/*
 * Reuses HotCityAdapter unchanged for the cities picked before, so rows, name fallback and tap
 * handling behave the same.
 */
package com.elrevex.enterprisehouse100.flight.city.adapter;

import android.content.Context;

import com.elrevex.enterprisehouse100.flight.city.bean.City;

import java.util.List;

/**
 * Grid of the cities picked before; a tap picks the city again.
 */
public class HistoryAdapter extends HotCityAdapter {

    public HistoryAdapter(Context context, List<City> cities) {
        super(context, cities);
    }
}
