/*
 * Drives the main city list as a header row, a history row and one row per letter group. Row 0
 * hosts a grid backed by CityHistoryAdapter, built from the selected city and the hot cities. Row
 * 1 hosts a grid of history entries, and each later row p hosts a nested list of cityGroups[p-2].
 * The setters replace the data and call notifyDataSetChanged, and getView builds a new child
 * adapter every time it binds a row, so new data reaches the nested grids on the next rebind. The
 * context must be a CityListActivity, because its cityType is read.
 */
package com.elrevex.enterprisehouse100.flight.city.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.city.activity.CityListActivity;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.view.MyGridView;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;
import java.util.List;

public class CityListAdapter extends BaseAdapter {

    /**
     * Passed to a new HistoryAdapter each time row 1 is bound.
     */
    public List<City> historyList;
    private List<List<City>> cityGroups;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Three row kinds: header (0), history (1) and letter group (2, the default that
     * getItemViewType returns).
     */
    private final int viewTypeCount = 3;
    private final int typeHistory = 1;
    private final int typeHead = 0;

    private List<City> hotCities;
    private City selectedCity;

    /**
     * Reassigned every time row 0 is bound, so it refers to the adapter of the latest header view;
     * it stays null until then.
     */
    public CityHistoryAdapter headAdapter;
    private HistoryAdapter historyAdapter;
    private HotCityAdapter hotCityAdapter;

    public void setHotCities(List<City> hotCities) {
        this.hotCities = hotCities;
        // The current header adapter still holds the previous list; the outer notify rebinds row
        // 0, where a new CityHistoryAdapter is built from the new hotCities.
        if (headAdapter != null) {
            headAdapter.notifyDataSetChanged();
        }
        notifyDataSetChanged();
    }

    public void setSelectedCity(City city) {
        // Likewise, the new selectedCity only reaches the header grid when row 0 is rebound and a
        // fresh CityHistoryAdapter is created.
        selectedCity = city;
        if (headAdapter != null) {
            headAdapter.notifyDataSetChanged();
        }
        notifyDataSetChanged();
    }

    public CityListAdapter(Context context, // 上下文对象
                           List<List<City>> cityGroups,
                           List<City> history) {
        this.context = context;
        this.historyList = history;
        this.cityGroups = cityGroups;
        this.inflater = LayoutInflater.from(context);
    }

    public void setCityGroups(List<List<City>> cityGroups) {
        this.cityGroups = cityGroups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Two fixed rows come before the groups, so 5 groups give 7 rows; cityGroups must not be
        // null.
        return cityGroups.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Worked example with 5 groups: positions 0 to 4 return cityGroups[0] to cityGroups[4],
        // and positions 5 and 6 return cityGroups[0].
        return cityGroups.get(position < getCount()-2?position:0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The default of 2 covers every position from 2 on.
        int type = 2;
        if (position == 0) {
            type = typeHead;
        } else if (position == 1) {
            type = typeHistory;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each case reuses convertView only for its own type; ListView hands back recycled views
        // grouped by getItemViewType.
        switch (getItemViewType(position)) {
            case 0:
                HotCityHolder cityHolder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.item_plane_city_list_head, null);
                    cityHolder = new HotCityHolder(convertView);
                    convertView.setTag(cityHolder);
                } else {
                    cityHolder = (HotCityHolder) convertView.getTag();
                }
                // Building a new adapter on every bind picks up the current selectedCity and
                // hotCities.
                headAdapter = new CityHistoryAdapter(context, selectedCity, hotCities);
                cityHolder.gridView.setAdapter(headAdapter);
                break;
            case 1:
                HistoryHolder historyHolder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.item_plane_search_history, null);
                    historyHolder = new HistoryHolder(convertView);
                    convertView.setTag(historyHolder);
                } else {
                    historyHolder = (HistoryHolder) convertView.getTag();
                }
                historyAdapter = new HistoryAdapter(context, historyList);
                historyHolder.gridView.setAdapter(historyAdapter);
                break;
            case 2:
                CityGroupHolder groupHolder = null;
                if (convertView == null) {
                    convertView = inflater.inflate(
                            R.layout.item_plane_city_list_city, null);
                    groupHolder = new CityGroupHolder(convertView);
                    convertView.setTag(groupHolder);
                } else {
                    groupHolder = (CityGroupHolder) convertView.getTag();
                }
                // For a cityType other than 0 or 1, the row keeps this empty list, so its nested
                // list shows nothing and the letter label is not set.
                List<City> datas = new ArrayList<City>();
                switch (((CityListActivity) context).cityType) {
                    case 0:
                    case 1:
                        // position - 2 skips the header and history rows; datas.get(0) needs every
                        // group to be non-empty.
                        datas = cityGroups.get(position - 2);
                        groupHolder.letterText.setText(datas.get(0).city_pyf);
                        break;
                }
                hotCityAdapter = new HotCityAdapter(context, datas);
                groupHolder.listView.setAdapter(hotCityAdapter);
                break;
        }
        return convertView;
    }

    /**
     * Caches a group row's letter heading and its nested city list.
     */
    class CityGroupHolder {
        private TextView letterText;
        private MyListView listView;

        public CityGroupHolder(View convertView) {
            letterText = (TextView) convertView
                    .findViewById(R.id.city_litter);
            listView = (MyListView) convertView.findViewById(R.id.item_listview);
        }
    }

    class HotCityHolder {
        private MyGridView gridView;

        public HotCityHolder(View convertView) {
            gridView = (MyGridView) convertView
                    .findViewById(R.id.hot_city);
        }
    }

    class HistoryHolder {
        private MyGridView gridView;

        public HistoryHolder(View convertView) {
            gridView = (MyGridView) convertView.findViewById(R.id.history);
        }
    }
}
