/*
 * List adapter for one filter column: shows each label with a selected or unselected icon and
 * keeps the selection as a map from position to label. toggleItem, deselect, selectAll and
 * restoreSelection change the selection, and each redraws through notifyDataSetChanged.
 * getSelectedMap returns the live map, which the dialog reads and which BusScreenBean copies on
 * confirm.
 */
package com.elrevex.enterprisehouse100.bus.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    private List<String> items = new ArrayList<>();//出发地或目的地列表
    private Map<Integer, String> selected = new HashMap<>();//选中项

    /**
     * Keeps the caller's list object, so later changes to that list change what is shown.
     */
    public ScreenItemAdapter(Context context, List<String> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Position must lie within items, because adding reads items.get(position).
     */
    public void toggleItem(int position) {
        if (selected.containsKey(position)) {
            selected.remove(position);
        } else {
            selected.put(position, items.get(position));
        }
        notifyDataSetChanged();
    }

    /**
     * Redraws only when something was actually removed.
     */
    public void deselect(int position) {
        if (selected.containsKey(position)) {
            selected.remove(position);
            notifyDataSetChanged();
        }
    }

    public List<String> getItems() {
        return items;
    }

    public Map<Integer, String> getSelectedMap() {
        return selected;
    }

    /**
     * Selecting puts every position into the map, including 0, the 全选 entry.
     */
    public void selectAll(boolean select) {
        if (!select) {//取消全选
            selected.clear();
        } else {//全选
            for (int i = 0; i < items.size(); i++) {
                selected.put(i, items.get(i));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the map by matching labels to current positions, and labels no longer in items are
     * dropped. Example: items [全选, A, B] with select [B] gives {2: B}.
     */
    public void restoreSelection(List<String> select) {
        selected.clear();
        for (int i = 0; i < items.size(); i++) {
            for (int j = 0; j < select.size(); j++) {
                if (items.get(i).equals(select.get(j))) {
                    selected.put(i, items.get(i));
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reuses recycled rows through the ViewHolder tag. Each call sets both the text and the
        // icon, so a reused row never keeps its old state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_bus_screen_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(items.get(position));
        if (selected.containsKey(position)) {
            holder.icon.setImageResource(R.mipmap.personal_icon_select);
        } else {
            holder.icon.setImageResource(R.mipmap.personal_icon_unselect);
        }
        return convertView;
    }

    class ViewHolder {
        private ImageView icon;
        private TextView name;

        public ViewHolder(View convertView) {
            this.icon = (ImageView) convertView.findViewById(R.id.bus_screen_iv_choice);
            this.name = (TextView) convertView.findViewById(R.id.bus_screen_tv_name);
        }
    }

}
