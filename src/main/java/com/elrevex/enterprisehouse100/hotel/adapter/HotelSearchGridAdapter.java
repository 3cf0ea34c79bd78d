/*
 * Grid of text entries for the search screen with the same fold-to-nine behaviour as the
 * place-name grid. getCount works out the visible cell count from the size and the expanded flag,
 * and the last cell becomes the arrow when there are more than nine entries. Taps reach
 * HotelSearchActivity through a cast of the context. With more than nine entries, a name cell
 * calls openRailwayPicker with its index; otherwise onEnterSearch gets the entry text.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.activity.HotelSearchActivity;

import java.util.ArrayList;
import java.util.List;

public class HotelSearchGridAdapter extends BaseAdapter{
    private Context context;
    private List<String> items;
    private int visibleCount;
    private boolean expanded = false;

    public HotelSearchGridAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Null is replaced by an empty list so the size checks here and in getView have a list to
        // read.
        if (items == null){
            items = new ArrayList<>();
        }
        if (items.size() > 9){
            if (expanded){
                // Example: 15 entries give 9 cells when folded (8 entries plus the arrow) and 16
                // cells when expanded.
                visibleCount = items.size()+1;
            }else {
                visibleCount = 9;
            }
        }else {
            visibleCount = items.size();
        }
        return visibleCount;
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HotelSearchGridHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_hotel_search_grid, null);
            holder = new HotelSearchGridHolder(view);
            view.setTag(holder);
        } else {
            holder = (HotelSearchGridHolder) view.getTag();
        }

        // With more than 9 entries the last cell becomes the expand/collapse arrow
        if (items.size() > 9){
            if (i == getCount()-1){
                holder.textView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.VISIBLE);
                view.setEnabled(false);
                if (expanded){
                    holder.arrowView.setImageResource(R.mipmap.hotel_search_up);
                }else {
                    holder.arrowView.setImageResource(R.mipmap.hotel_search_down);
                }
                // Flipping expanded changes what getCount returns. notifyDataSetChanged makes the
                // grid ask for the count again and rebind every cell.
                holder.arrowView.setOnClickListener((view1) -> {
                    expanded = !expanded;
                    notifyDataSetChanged();
                });
            }else {
                holder.textView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
                // Reset because a recycled view may have been the disabled arrow cell before.
                view.setEnabled(true);
                if (i != getCount() && items.get(i) != null){
                    holder.textView.setText(items.get(i));
                }
                // Passes the cell position rather than its text, unlike the branch for nine or
                // fewer entries.
                view.setOnClickListener((view1) -> ((HotelSearchActivity)context).openRailwayPicker(i));
            }
        }else {
            if (items.get(i) != null){
                holder.textView.setText(items.get(i));
            }
            view.setOnClickListener((view1) -> ((HotelSearchActivity)context).onEnterSearch(items.get(i)));
        }


        return view;
    }

    class HotelSearchGridHolder{
        private TextView textView;
        private ImageView arrowView;

        public HotelSearchGridHolder(View view) {
            arrowView = (ImageView) view.findViewById(R.id.arrow);
            textView = (TextView) view.findViewById(R.id.tv_hotel_search_grid_text);
        }
    }
}
