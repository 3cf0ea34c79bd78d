/*
 * Renders one group of bus cities as a list of names; the first row also shows a header taken from
 * that city's FirstEnName. The adapter copies the given list into its own, and tapping a row
 * reports that city through CityPickerListener.onCitySelected. CityListAdapter creates one of
 * these for each group row.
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
 * 汽车票首页-选择城市-侧边栏右侧城市-adapter
 */

public class BusCityAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private CityPickerListener listener;

    /**
     * The adapter's own copy; setCities replaces its contents, so later changes to the caller's
     * list do not show through.
     */
    private List<BusCity> cities = new ArrayList<>();

    public BusCityAdapter(Context context, CityPickerListener listener, List<BusCity> cities) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);

        setCities(cities);
    }

    public void setCities(List<BusCity> cities) {
        this.cities.clear();
        // A null list just leaves the adapter empty.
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
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_lv_bus_city_all_item, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only position 0 shows the header. Other rows must hide it explicitly, because a recycled
        // view may still have it visible.
        if (position == 0) {
            holder.flagView.setVisibility(View.VISIBLE);
            holder.flagView.setText(cities.get(position).FirstEnName);
        } else {
            holder.flagView.setVisibility(View.GONE);
        }
        holder.nameView.setText(cities.get(position).Name);

        // The listener is attached again on every bind, so a recycled view reports the city at its
        // current position, not the one it was first inflated for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCitySelected(cities.get(position));
            }
        });
        return view;
    }

    public class ViewHolder {
        public TextView flagView, nameView;

        public ViewHolder(View view) {
            flagView = (TextView) view.findViewById(R.id.unified_all_tv_flag);
            nameView = (TextView) view.findViewById(R.id.unified_all_tv_name);
        }
    }
}
