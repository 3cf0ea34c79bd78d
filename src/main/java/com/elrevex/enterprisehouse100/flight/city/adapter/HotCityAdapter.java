/*
 * Shows a grid of city names for the city picker and reports a tapped city to the hosting
 * CityListActivity, which the context must be because getView casts it. The list is kept exactly
 * as passed in and has no setter, so changes made to it show only after notifyDataSetChanged.
 */
package com.elrevex.enterprisehouse100.flight.city.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.city.activity.CityListActivity;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

/**
 * The cities of one letter group of the city picker; a tap picks the city.
 */
public class HotCityAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<City> cities;

    public HotCityAdapter(Context context, List<City> cities) {
        this.context = context;
        this.cities = cities;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid rather than failing.
        return cities == null ? 0 : cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_flight_city_name, parent, false);
        }
        final City city = cities.get(position);
        // cityType 2 shows the city field, otherwise city_name; whichever is chosen gives way to
        // short_name on the next line when it is empty.
        String name = ((CityListActivity) context).cityType == 2 ? city.city : city.city_name;
        ((TextView) convertView.findViewById(R.id.flight_city_name)).setText(StringUtil.isEmpty(name) ? city.short_name : name);
        // Set again on every bind so a reused view reports the city at its current position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CityListActivity) context).onCitySelected(city);
            }
        });
        return convertView;
    }
}
