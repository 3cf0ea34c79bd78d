/*
 * Shows city search results as a plain list of names and reports a tapped city through
 * CityPickerListener.onCitySelected. It starts empty. setCities replaces its contents with a copy
 * of the given results, and a null argument just clears them.
 */
package com.elrevex.enterprisehouse100.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bus.bean.BusCity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :汽车票首页-选择城市-adapter之搜索adapter
 */

public class CitySearchAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private CityPickerListener listener;

    private List<BusCity> cities = new ArrayList<>();

    public CitySearchAdapter(Context context, CityPickerListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCities(List<BusCity> cities) {
        this.cities.clear();
        if (cities != null) {
            this.cities.addAll(cities);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int i) {
        return cities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        SearchViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_lv_bus_city_search, viewGroup, false);
            holder = new SearchViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (SearchViewHolder) view.getTag();
        }

        // Only Name is shown; the city passed on a tap is looked up by position when the click
        // happens.
        holder.nameView.setText(cities.get(position).Name);
        // The click listener is attached again on every bind, so a recycled row stays tied to the
        // city now at this position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCitySelected(cities.get(position));
            }
        });
        return view;
    }

    public class SearchViewHolder {
        public TextView nameView;

        public SearchViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.unified_search_tv_name);
        }
    }
}
