/*
 * Adapter for a grid of station names. It wraps the given list, reports zero items when the list
 * is null, and binds each cell's name through a cached view holder.
 */
package com.elrevex.enterprisehouse100.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途：热门城市
 */
public class HotCityAdapter extends BaseAdapter {
    private Context context;
    private List<TrainStation> stations = new ArrayList<>();
    private LayoutInflater inflater;

    public HotCityAdapter(Context context, List<TrainStation> stations) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Replaces the empty default list with the caller's list reference, which may be null.
        this.stations = stations;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so no cell is bound in that case.
        return stations == null ? 0 : stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations == null ? null : stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotCityHolder holder;
        if (convertView == null) {
            // Inflated with a null parent; the holder is stored in the tag so that a recycled view
            // skips the findViewById lookup.
            convertView = inflater.inflate(R.layout.item_gv_hot_city, null);
            holder = new HotCityHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HotCityHolder) convertView.getTag();
        }
        if (StringUtil.isEmpty(stations.get(position).name)) {
            holder.nameView.setText(stations.get(position).name);
        } else {
            holder.nameView.setText(stations.get(position).name);
        }

        return convertView;
    }

    public class HotCityHolder {
        private TextView nameView;

        public HotCityHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.hot_city_tv_name);
        }
    }
}
