/*
 * Drives a three-row list for picking a train station: row 0 shows the located station, row 1 a
 * grid of hot cities and row 2 a grid of history cities. Each grid row builds a fresh
 * HotCityAdapter over its list. Every tap, on the located station or on a grid cell, goes to the
 * single registered CityClickListener. The data setters call notifyDataSetChanged so that the rows
 * are rebound.
 */
package com.elrevex.enterprisehouse100.train.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途：选择城市
 */
public class CitySelectAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as a placeholder station built from a locating label and stays that way until
     * setLocatingStation replaces it.
     */
    private TrainStation locatingStation;
    /**
     * 历史选中城市
     */
    private List<TrainStation> historyCities = new ArrayList<>();
    /**
     * 热门城市
     */
    private List<TrainStation> hotCities = new ArrayList<>();
    private CityClickListener listener;

    public CitySelectAdapter(Context context, List<TrainStation> historyCities) {
        this.context = context;
        this.locatingStation = new TrainStation("定位中...", "");
        this.inflater = LayoutInflater.from(context);
        // The field points to the caller's list, not a copy, so later changes to that list show on
        // the next rebind; the list must not be null because getView calls size() on it.
        this.historyCities = historyCities;
    }

    /**
     * Appends to the hot list without removing duplicates, so calling it twice with the same data
     * shows each city twice; null is ignored and triggers no refresh.
     */
    public void addHotCities(List<TrainStation> data) {
        if (data != null) {
            hotCities.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void setLocatingStation(TrainStation locatingStation) {
        this.locatingStation = locatingStation;
        notifyDataSetChanged();
    }


    @Override
    public int getViewTypeCount() {
        return 3;
    }


    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 map to their own types and every position from 2 up maps to type 2;
        // with getCount fixed at 3 the rows are 0 located, 1 hot and 2 history.
        return position >= 2 ? 2 : position;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not a station, because the rows are fixed sections.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemType = getItemViewType(position);

        switch (itemType) {
            case 0:
                // The located-station row is inflated anew on every bind and does not reuse
                // convertView.
                convertView = inflater.inflate(R.layout.view_local_city, parent, false);
                TextView localCityView = (TextView) convertView.findViewById(R.id.local_city_tv_name);
                localCityView.setText(locatingStation.name);
                localCityView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // Reads the field at tap time, so it reports the station most recently
                            // set by setLocatingStation.
                            listener.onCitySelected(locatingStation);
                        }
                    }
                });
                break;

            case 1:
            case 2:
                CityGroupHolder holder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.view_hot_city, parent, false);
                    holder = new CityGroupHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (CityGroupHolder) convertView.getTag();
                }
                HotCityAdapter adapter;
                if (itemType == 1) {
                    // Each bind builds a new grid adapter, and the title is hidden while the list
                    // is empty so an empty section shows no heading.
                    adapter = new HotCityAdapter(context, hotCities);
                    holder.titleView.setText("热门城市");
                    if (hotCities.size() == 0) {
                        holder.titleView.setVisibility(View.GONE);
                    } else {
                        holder.titleView.setVisibility(View.VISIBLE);
                    }
                } else {
                    adapter = new HotCityAdapter(context, historyCities);
                    holder.titleView.setText("历史城市");
                    if (historyCities.size() == 0) {
                        holder.titleView.setVisibility(View.GONE);
                    } else {
                        holder.titleView.setVisibility(View.VISIBLE);
                    }
                }
                holder.gridView.setAdapter(adapter);
                holder.gridView.setSelector(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listener != null) {
                            // position here is the index of the grid cell, looked up in whichever
                            // list itemType picked when this row was bound.
                            if (itemType == 1) {
                                listener.onCitySelected(hotCities.get(position));
                            } else {
                                listener.onCitySelected(historyCities.get(position));
                            }
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    public void setOnCityClickListener(CityClickListener listener) {
        this.listener = listener;
    }

    /**
     * 相同布局的holder
     */
    public class CityGroupHolder {
        private TextView titleView;
        private MyGridView gridView;

        public CityGroupHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.select_city_tv_type);
            gridView = (MyGridView) convertView.findViewById(R.id.select_city_gv_type);
        }
    }

    public interface CityClickListener {
        void onCitySelected(TrainStation station);
    }
}
