/*
 * Builds the city picker's main list. Row 0 is a grid of the current city plus hot cities, and
 * each later row is a nested list for one city group. The row count comes from groupTitles, so it
 * must hold one title for the hot row plus one for each group in cityGroups, whose index is one
 * behind the row position. visibleCities holds the grid content; setExpanded rebuilds it from
 * currentCity and hotCities. Once that list has eight or more entries it ends with a blank city,
 * which HotCityAdapter turns into the expand or collapse arrow. Each bind creates new child
 * adapters from the current state.
 */
package com.elrevex.enterprisehouse100.bus.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bus.bean.BusCity;
import com.elrevex.enterprisehouse100.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Description :汽车票首页-选择城市-adapter之listadapter
 */

public class CityListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private CityPickerListener listener;

    /**
     * Placeholder shown until setCurrentCity is called; HotCityAdapter sends taps on names
     * containing 定位 to onLocateOrIgnoredClick instead of selecting them.
     */
    public BusCity currentCity = new BusCity("定位中...");
    private List<BusCity> visibleCities = new ArrayList<>();
    private List<BusCity> hotCities = new ArrayList<>();
    private List<List<BusCity>> cityGroups = new ArrayList<>();
    private List<String> groupTitles = new ArrayList<>();

    /**
     * Decides whether the hot grid shows every hot city or only the first seven; it is passed to
     * each new HotCityAdapter.
     */
    private boolean expanded;

    public CityListAdapter(Context context, CityPickerListener listener) {
        this.context = context;
        this.listener = listener;

        // Fills visibleCities with just the placeholder current city, so the hot row has content
        // before any data arrives.
        this.setHotCities(new ArrayList<BusCity>(), false);
        inflater = LayoutInflater.from(context);
    }

    public void setCurrentCity(BusCity city) {
        this.currentCity = city;

        // After the constructor, visibleCities already holds the current city at index 0; the add
        // only covers an empty list.
        if (visibleCities.size() == 0) {
            visibleCities.add(new BusCity());
        }
        // Only index 0 is replaced, so the expansion state and the blank toggle entry stay as they
        // were. The currentCity field is updated too, so later setExpanded calls use the new city.
        visibleCities.set(0, currentCity);
        notifyDataSetChanged();
    }

    public void setHotCities(List<BusCity> cities, boolean expanded) {
        hotCities.clear();
        if (cities != null && cities.size() > 0) {
            hotCities.addAll(cities);
        }
        setExpanded(expanded);
    }

    /**
     * 控制是否展开热门城市组
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;

        visibleCities.clear();
        if (expanded) {
            visibleCities.add(currentCity);
            visibleCities.addAll(hotCities);
        } else {
            visibleCities.add(currentCity);
            // The collapsed grid shows at most seven hot cities, so with the current city it has
            // at most eight entries.
            if (hotCities.size() > 7) {
                for (int i = 0; i < 7; i++) {
                    visibleCities.add(hotCities.get(i));
                }
            } else {
                visibleCities.addAll(hotCities);
            }
        }
        // Example: with 10 hot cities, the collapsed list has current + 7 = 8 entries and the
        // blank lands at index 8, which shows a down arrow. Expanded, it has 11 entries and the
        // blank at index 11 shows an up arrow. With 3 hot cities there are only 4 entries and no
        // toggle.
        if (visibleCities.size() >= 8) {
            visibleCities.add(new BusCity(""));
        }

        notifyDataSetChanged();
    }

    public void setCityGroups(List<List<BusCity>> cityGroups) {
        this.cityGroups.clear();
        if (cityGroups != null && cityGroups.size() > 0) {
            this.cityGroups.addAll(cityGroups);
        }
        notifyDataSetChanged();
    }

    public void setGroupTitles(List<String> titles) {
        this.groupTitles.clear();
        if (titles != null && titles.size() > 0) {
            this.groupTitles.addAll(titles);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count follows the titles alone, so an empty title list hides even the hot row,
        // and a group without a matching title is never shown.
        return groupTitles.size();
    }

    @Override
    public Object getItem(int i) {
        return this.groupTitles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Two view types keep each recycled view matched to its holder: type 0 for the hot grid
        // row and type 1 for every group row.
        return position > 0 ? 1 : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (getItemViewType(position) == 0) {
            HotGroupViewHolder holder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.item_lv_bus_city_hot, viewGroup, false);
                holder = new HotGroupViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (HotGroupViewHolder) view.getTag();
            }

            holder.title.setText("所在及热门城市");
            // HotCityAdapter copies visibleCities, so the grid only reflects a change when a new
            // adapter is built here on the next bind.
            HotCityAdapter adapter = new HotCityAdapter(context, listener, expanded, visibleCities);
            holder.grid.setAdapter(adapter);
            // The transparent selector removes the grid's default press highlight.
            holder.grid.setSelector(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        } else {
            AllCitiesViewHolder holder;
            if (view == null) {
                view = this.inflater.inflate(R.layout.item_lv_bus_city_all, viewGroup, false);
                holder = new AllCitiesViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (AllCitiesViewHolder) view.getTag();
            }

            // Row position maps to cityGroups[position - 1]. While no groups have arrived, a
            // recycled view keeps whatever adapter it had before.
            if (cityGroups.size() > 0 && position > 0) {
                BusCityAdapter adapter = new BusCityAdapter(context, listener, cityGroups.get(position - 1));
                holder.listView.setAdapter(adapter);
            }
        }
        return view;
    }

    public class AllCitiesViewHolder {
        public ListView listView;

        public AllCitiesViewHolder(View view) {
            listView = (ListView) view.findViewById(R.id.unified_all_lv);
        }
    }

    public class HotGroupViewHolder {
        private TextView title;
        private MyGridView grid;

        public HotGroupViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tv_type);
            grid = (MyGridView) view.findViewById(R.id.gv);
        }
    }
}
