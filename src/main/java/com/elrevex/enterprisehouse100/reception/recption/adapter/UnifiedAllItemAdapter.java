/*
 * Lists the UnifiedBase entries of one letter group, in the style of a contact list. The first row
 * shows its entry's pinyin_first as a header, and every other row hides it. mode picks the row
 * label: 0 shows city_name, and any other value shows name. Tapping a row sends its entry to the
 * CityPickerCallback through onCitySelected. The entries are a private copy that setItems replaces
 * as a whole.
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
 * 类似通讯录的列表数据Adapter
 */
public class UnifiedAllItemAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private CityPickerCallback listener;
    /**
     * 0 selects city_name for labels; any other value selects name.
     */
    private int mode;
    private Context context;
    private List<UnifiedBase> unifiedItems = new ArrayList<>();

    public UnifiedAllItemAdapter(Context context, CityPickerCallback listener, int mode, List<UnifiedBase> unifiedItems) {
        this.context = context;
        this.listener = listener;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        setItems(unifiedItems);
    }

    public void setItems(List<UnifiedBase> items) {
        unifiedItems.clear();
        if (items != null) {
            unifiedItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return unifiedItems.size();
    }

    @Override
    public Object getItem(int position) {
        return unifiedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UnifiedAllViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_unified_all_item, parent, false);
            viewHolder = new UnifiedAllViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UnifiedAllViewHolder) convertView.getTag();
        }
        // Only position 0 shows the header, read from that row's own entry, so one instance is
        // meant to hold a single group. For example, a group of three entries shows the letter
        // once, above the first row.
        if (position == 0) {
            viewHolder.flagView.setVisibility(View.VISIBLE);
            viewHolder.flagView.setText(unifiedItems.get(position).pinyin_first);
        } else {
            // Hidden explicitly because a recycled view may last have been used for position 0.
            viewHolder.flagView.setVisibility(View.GONE);
        }
        if (mode == 0) {
            viewHolder.nameView.setText(unifiedItems.get(position).city_name);
        } else {
            viewHolder.nameView.setText(unifiedItems.get(position).name);
        }
        // A new listener is attached on every bind so that a recycled view reports its current
        // position, not the one it was inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCitySelected(unifiedItems.get(position));
            }
        });
        return convertView;
    }

    public class UnifiedAllViewHolder {
        public TextView flagView;
        public TextView nameView;

        public UnifiedAllViewHolder(View view) {
            flagView = (TextView) view.findViewById(R.id.unified_all_tv_flag);
            nameView = (TextView) view.findViewById(R.id.unified_all_tv_name);
        }
    }
}
