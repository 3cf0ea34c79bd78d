/*
 * Feeds a ListView of second-level categories: each row shows one SecondType's name and holds a
 * GridView of its children. Rows are recycled through a view holder. Every getView gives the row's
 * grid a new ThirdTypeAdapter2, so a recycled row never shows the children of an earlier category.
 */
package com.elrevex.enterprisehouse100.jd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.jd.bean.SecondType;
import com.elrevex.enterprisehouse100.jd.bean.ThirdType;

import java.util.ArrayList;
import java.util.List;

/**
 * Second-level categories of JDActivity: each row shows the category name over a grid of its
 * third-level children (ThirdTypeAdapter2, whose taps open the product screen).
 */
public class SecondTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with the caller's list.
     */
    private List<SecondType> types = new ArrayList<>();

    /**
     * The list is kept by reference; the caller changes it in place and calls
     * notifyDataSetChanged.
     */
    public SecondTypeAdapter(Context context, List<SecondType> types) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.types = types;
    }

    @Override
    public int getCount() {
        // The constructor's list is used as given, so a null list would fail here.
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids don't stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SecondTypeViewHolder holder;
        if (convertView == null) {
            // The layout is inflated with no parent, so the root layout params in item_second_type
            // are not applied.
            convertView = inflater.inflate(R.layout.item_second_type, null);
            holder = new SecondTypeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SecondTypeViewHolder) convertView.getTag();
        }
        SecondType type = types.get(position);
        holder.nameView.setText(type.name);
        // A category with null children gets an empty grid instead of passing null to
        // ThirdTypeAdapter2.
        holder.childGrid.setAdapter(new ThirdTypeAdapter2(context,
                type.children != null ? type.children : new ArrayList<ThirdType>()));
        return convertView;
    }

    /**
     * Keeps a row's two views so recycled rows skip findViewById.
     */
    class SecondTypeViewHolder {
        private TextView nameView;
        private GridView childGrid;

        public SecondTypeViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.second_type_tv_name);
            childGrid = (GridView) view.findViewById(R.id.second_type_gv_children);
        }
    }
}
