/*
 * Lays out points of interest as a grid whose cells start a search by name in the hosting search
 * activity. Up to nine entries are shown as plain cells. With more than nine, the grid can be
 * collapsed, and its last cell becomes an arrow that toggles the expanded flag and refreshes.
 * getCount and getView must therefore agree on which position holds the arrow.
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

public class PoiGridAdapter extends BaseAdapter {

    private Context context;
    private List<HotelPoisBean.DataBean.PoisBean> pois;
    private boolean expanded = false;
    /**
     * Holds the last value computed by getCount; getView calls getCount again to locate the arrow
     * cell.
     */
    private int displayCount;

    public PoiGridAdapter(Context context, List<HotelPoisBean.DataBean.PoisBean> pois) {
        this.context = context;
        this.pois = pois;
    }

    @Override
    public int getCount() {
        // A null list is replaced with an empty one, so the grid shows no cells instead of
        // failing.
        if (pois == null)pois = new ArrayList<>();

        // 超过9项时折叠显示，展开后末尾多出一项作为箭头
        if (pois.size()>9){
            if (expanded){
                displayCount = pois.size()+1;
            }else{
                displayCount = 9;
            }
        }else{
            displayCount = pois.size();
        }
        return displayCount;
    }

    @Override
    public Object getItem(int position) {
        return pois==null?null:pois.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoiGridHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hotel_search_grid, null);
            holder = new PoiGridHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PoiGridHolder) convertView.getTag();
        }

        // With nine or fewer entries, every cell is a name that searches on tap, and no arrow is
        // set up.
        if (this.pois.size()<=9){
            if (this.pois.get(position)!=null){
                holder.text.setText(this.pois.get(position).getName());
            }

            convertView.setOnClickListener(v -> ((HotelSearchActivity)context).searchFromHistory(pois.get(position).getName()));

        }else{
            // The arrow cell is disabled as a view, so only the arrow image reacts; its icon
            // points up when expanded and down when collapsed.
            if (position == getCount()-1){
                holder.text.setVisibility(View.GONE);
                holder.arrow.setVisibility(View.VISIBLE);

                convertView.setEnabled(false);
                if (expanded){
                    holder.arrow.setImageResource(R.mipmap.hotel_search_up);
                }else{
                    holder.arrow.setImageResource(R.mipmap.hotel_search_down);
                }

                holder.arrow.setOnClickListener(v -> {
                    // Flipping the flag changes getCount, and notifyDataSetChanged makes the grid
                    // rebind with the new number of cells.
                    expanded = !expanded;
                    notifyDataSetChanged();
                });



            }else{
                // Visibility and the enabled state are restored here because a recycled view may
                // previously have been the arrow cell.
                holder.text.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
                convertView.setEnabled(true);
                if (position!=getCount() && this.pois.get(position)!=null){
                    holder.text.setText(this.pois.get(position).getName());
                }
                convertView.setOnClickListener(v -> ((HotelSearchActivity)context).searchFromHistory(pois.get(position).getName()));
            }
        }


        return convertView;
    }

    class PoiGridHolder {
        private TextView text;
        private ImageView arrow;

        public PoiGridHolder(View view) {
            text = (TextView) view.findViewById(R.id.tv_hotel_search_grid_text);
            arrow = (ImageView) view.findViewById(R.id.arrow);
        }
    }
}
