/*
 * Displays a list of text labels, one per row, and reuses views through a view holder. Unlike the
 * other city adapters it keeps the caller's list object instead of copying it. Changes to that
 * list appear once the caller notifies the adapter. The list must be non-null, because getCount
 * calls size on it. Rows have no click handling.
 */
package com.elrevex.enterprisehouse100.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 汽车票首页-选择城市-侧边栏右侧城市-标签-adapter
 */

public class CityFlagAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<String> items = new ArrayList<>();

    public CityFlagAdapter(Context context, List<String> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Keeps the caller's reference, replacing the empty list created by the field initialiser.
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FlagViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_lv_bus_city_flag, viewGroup, false);
            holder = new FlagViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FlagViewHolder) view.getTag();
        }
        holder.nameView.setText(items.get(i));
        return view;
    }

    public class FlagViewHolder {
        private TextView nameView;

        public FlagViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.unified_flag_tv_name);
        }
    }
}
