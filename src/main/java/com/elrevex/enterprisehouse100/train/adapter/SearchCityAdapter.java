/*
 * Plain list adapter that shows the name of each TrainStation in a search result and reports zero
 * rows when the list is null.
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

import java.util.List;

/**
 * 用途：搜索城市列表
 */
public class SearchCityAdapter extends BaseAdapter {

    private List<TrainStation> stations;
    private LayoutInflater inflater;
    private Context context;

    public SearchCityAdapter(Context context, List<TrainStation> stations) {
        // Keeps the caller's list reference, so changes to that list show after
        // notifyDataSetChanged.
        this.stations = stations;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return stations == null ? 0 : stations.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing when the list is null; a non-null list still throws for
        // an out-of-range position.
        return stations == null ? null : stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchCityHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_search_city, null);
            holder = new SearchCityHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchCityHolder) convertView.getTag();
        }
        // The holder cached in the tag lets a recycled row skip findViewById; only the name is
        // bound.
        holder.nameView.setText(stations.get(position).name);
        return convertView;
    }

    public class SearchCityHolder {
        private TextView nameView;

        public SearchCityHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.search_city_tv_name);
        }
    }
}
