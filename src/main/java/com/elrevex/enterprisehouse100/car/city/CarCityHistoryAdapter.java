/*
 * Shows the current city and past picks as a grid of cells. Index 0 is the current city, the
 * middle entries are past picks and, when history exists, the last entry is a clear-all label.
 * getView styles each cell by its position and sends each tap to the shared CityActionListener as
 * a select, delete, clear or locate request. The list is copied once in the constructor, so new
 * data needs a new adapter.
 */
package com.elrevex.enterprisehouse100.car.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CarCityHistoryAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * This is a private list filled from the caller's list, so later adds or removes there don't
     * reach it. Its order carries meaning, because getView keys on the first and last index.
     */
    private List<CarCity> cities = new ArrayList<>();

    private CityActionListener listener;

    public CarCityHistoryAdapter(Context context, CityActionListener listener, List<CarCity> cities) {
        this.context = context;
        this.listener=listener;
        inflater=LayoutInflater.from(context);
        if (cities!=null){
            this.cities.addAll(cities);
        }
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HistoryHolder holder=null;
        // Reuses the holder kept in a recycled view's tag, so the findViewById lookups run once
        // per inflated cell.
        if (convertView==null){
            convertView=inflater.inflate(R.layout.item_gv_car_city_history,parent,false);
            holder=new HistoryHolder(convertView);
            convertView.setTag(holder);
        }else holder=(HistoryHolder)convertView.getTag();
        holder.nameView.setText(cities.get(position).name);
        // Position 0 shows the locate icon and never a delete icon. A one-entry list, which has
        // only the current city, takes only this branch, so it shows no clear-all cell.
        if (position==0){
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_main_blue));
            holder.localIcon.setVisibility(View.VISIBLE);
            holder.clearIcon.setVisibility(View.GONE);
        }else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_minor_dark));
            holder.localIcon.setVisibility(View.GONE);
            // With history present, the last cell is the clear-all label: blue text and no delete
            // icon. For example, with size 4, position 3 is the label and positions 1 and 2 get
            // delete icons.
            if (position==cities.size()-1){
                holder.clearIcon.setVisibility(View.GONE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_main_blue));
            }else {
                holder.clearIcon.setVisibility(View.VISIBLE);
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_minor_dark));
            }
        }
        // The listeners are set again on every bind because a recycled cell still holds the
        // previous ones. The final position makes each tap report the entry this cell shows now.
        holder.clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHistoryCityDelete(cities.get(position));
            }
        });

        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last entry, unless it is the current one, clears history. Other entries whose name is non-empty and lacks
                // "定位" select a city. Everything else, such as the current entry while it still
                // reads "定位中", asks for a locate.
                if (position!=0&&position==cities.size()-1){
                    listener.onClearHistory();
                }else if (StringUtil.isNotEmpty(cities.get(position).name)&&!cities.get(position).name.contains("定位")){
                    listener.onCitySelected(cities.get(position));
                }else {
                    listener.onLocateClick();
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the name text and the two icons of one cell, found once when the cell is inflated.
     */
    public class HistoryHolder{
        private TextView nameView;
        private ImageView localIcon,clearIcon;
        public HistoryHolder(View view){
            localIcon=(ImageView)view.findViewById(R.id.unified_hot_iv_local);
            clearIcon=(ImageView)view.findViewById(R.id.unified_history_iv_clear);
            nameView=(TextView)view.findViewById(R.id.unified_history_tv_name);
        }
    }
}
