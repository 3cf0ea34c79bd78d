/*
 * Grid of place names for the search screen. When there are more than nine entries it stays folded
 * to nine cells. getCount works out the visible cell count from the list size and the expanded
 * flag, and getView uses that count to decide which position is the arrow cell. Tapping the arrow
 * flips expanded and redraws. Tapping a name passes it to HotelSearchActivity.searchFromHistory,
 * so the adapter must be built with that activity.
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
import com.elrevex.enterprisehouse100.hotel.bean.HotelPoisBean;

import java.util.ArrayList;
import java.util.List;

public class HotelPoisGridAdapter extends BaseAdapter {
    private Context context;
    private List<HotelPoisBean.DataBean.PoisBean> poisList;
    private int visibleCount;
    /**
     * Starts folded. Only the arrow cell's click listener changes it.
     */
    private boolean expanded = false;

    public HotelPoisGridAdapter(Context context, List<HotelPoisBean.DataBean.PoisBean> poisList) {
        this.context = context;
        this.poisList = poisList;
    }

    @Override
    public int getCount() {
        // A null list is replaced by an empty one, so the later size checks always have a list to
        // read.
        if (poisList == null){
            poisList = new ArrayList<>();
        }
        // Example: with 12 entries, the folded grid shows 9 cells (8 names plus the arrow) and the
        // expanded grid shows 13 cells (all 12 names plus the arrow). With 9 or fewer entries,
        // every entry gets a cell and there is no arrow.
        if (poisList.size() > 9){
            if (expanded){
                visibleCount = poisList.size()+1;
            }else {
                visibleCount = 9;
            }
        }else {
            visibleCount = poisList.size();
        }
        return visibleCount;
    }

    @Override
    public Object getItem(int i) {
        return poisList == null ? null : poisList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        HotelPoisGridHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_hotel_search_grid, null);
            holder = new HotelPoisGridHolder(view);
            view.setTag(holder);
        } else {
            holder = (HotelPoisGridHolder) view.getTag();
        }

        // With more than 9 entries the last cell becomes the expand/collapse arrow
        if (poisList.size() > 9){
            if (position == getCount()-1){
                holder.textView.setVisibility(View.GONE);
                holder.arrowView.setVisibility(View.VISIBLE);
                // The arrow cell's view is disabled, and its taps are handled by the listener on
                // the arrow image.
                view.setEnabled(false);
                if (expanded){
                    holder.arrowView.setImageResource(R.mipmap.hotel_search_up);
                }else {
                    holder.arrowView.setImageResource(R.mipmap.hotel_search_down);
                }
                holder.arrowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        expanded = !expanded;
                        notifyDataSetChanged();
                    }
                });
            }else {
                holder.textView.setVisibility(View.VISIBLE);
                holder.arrowView.setVisibility(View.GONE);
                // Re-enabled because a recycled view may have been the arrow cell before.
                view.setEnabled(true);
                // In this branch every cell before the last one maps directly onto a list entry at
                // the same index.
                if (position != getCount() && poisList.get(position) != null){
                    holder.textView.setText(poisList.get(position).getName());
                }
                // The listener looks up the name in the list when the click happens, not from the
                // text shown in the cell.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((HotelSearchActivity)context).searchFromHistory(poisList.get(position).getName());
                    }
                });
            }
        }else {
            if (poisList.get(position) != null){
                holder.textView.setText(poisList.get(position).getName());
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((HotelSearchActivity)context).searchFromHistory(poisList.get(position).getName());
                }
            });
        }

        return view;
    }

    class HotelPoisGridHolder{
        private TextView textView;
        private ImageView arrowView;

        public HotelPoisGridHolder(View view) {
            textView = (TextView) view.findViewById(R.id.tv_hotel_search_grid_text);
            arrowView = (ImageView) view.findViewById(R.id.arrow);
        }
    }
}
