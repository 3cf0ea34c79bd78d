/*
 * Lists the index labels beside the city list: two fixed rows for the hot and history sections,
 * then one label per city group taken from the city_pyf of that group's first city, then one blank
 * row. getItem returns the position itself, so a tapped label maps straight to the list position
 * to scroll to.
 */
package com.elrevex.enterprisehouse100.flight.city.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.city.bean.City;

import java.util.List;

/**
 * Letter index beside the city list. Its rows line up with CityListAdapter's rows (hot cities,
 * history, then one row per letter group), so a row's position is the list position to scroll to;
 * the trailing empty row is not used.
 */
public class LetterIndexAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<List<City>> cityGroups;

    public LetterIndexAdapter(Context context, List<List<City>> cityGroups) {
        this.cityGroups = cityGroups;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCityGroups(List<List<City>> cityGroups) {
        this.cityGroups = cityGroups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two fixed rows, one per group and the trailing blank; for example 22 letter groups give
        // 25 rows.
        return cityGroups.size() + 3;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_flight_city_letter, parent, false);
        }
        String label = "";
        if (position == 0) {
            label = "热门";
        } else if (position == 1) {
            label = "历史";
        } else if (position - 2 < cityGroups.size() && !cityGroups.get(position - 2).isEmpty()) {
            label = cityGroups.get(position - 2).get(0).city_pyf;
        }
        ((TextView) convertView).setText(label);
        return convertView;
    }
}
