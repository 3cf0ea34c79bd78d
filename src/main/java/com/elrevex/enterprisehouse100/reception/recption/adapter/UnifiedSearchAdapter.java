/*
 * Shows search results for the picker's input box as a plain list. The owner pushes each new
 * result set through setItems, which replaces the private copy and redraws. The constructor leaves
 * the list empty, so nothing shows until setItems is first called. Each row shows city_name when
 * mode is 0 and name otherwise, and tapping a row passes its entry to onCitySelected.
 */
package com.elrevex.enterprisehouse100.reception.recption.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.reception.recption.activity.CityPickerCallback;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击顶部输入框后显示的搜索数据Adapter
 */
public class UnifiedSearchAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private CityPickerCallback listener;
    /**
     * 0 selects city_name as the row label; any other value selects name.
     */
    private int mode;
    private Context context;
    private List<UnifiedBase> searchItems = new ArrayList<>();

    public UnifiedSearchAdapter(Context context, CityPickerCallback listener, int mode) {
        this.context = context;
        this.listener = listener;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list clears the results instead of failing; either way the list redraws.
     */
    public void setItems(List<UnifiedBase> items) {
        searchItems.clear();
        if (items != null) {
            searchItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return searchItems.size();
    }

    @Override
    public Object getItem(int position) {
        return searchItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UnifiedSearchViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_unified_search, parent, false);
            viewHolder = new UnifiedSearchViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UnifiedSearchViewHolder) convertView.getTag();
        }
        // Only the field that matches the mode is read, so entries must fill that field for the
        // row to show text.
        if (mode == 0) {
            viewHolder.nameView.setText(searchItems.get(position).city_name);
        } else {
            viewHolder.nameView.setText(searchItems.get(position).name);
        }
        // Set again on every getView so that a recycled row selects the entry at its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCitySelected(searchItems.get(position));
            }
        });
        return convertView;
    }

    public class UnifiedSearchViewHolder {
        public TextView nameView;

        public UnifiedSearchViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.unified_search_tv_name);
        }
    }
}
