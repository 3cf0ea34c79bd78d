/*
 * Builds the outer city-picker list. Row 0 holds the current/history grid, row 1 the hot-city
 * grid, and each later row a nested list of cities for one index letter. Each set method replaces
 * its backing list and calls notifyDataSetChanged. getView then builds a fresh inner adapter from
 * those lists on each bind. The same CityActionListener is passed into each inner adapter, so
 * every tap ends there. The row count comes from indexLetters alone.
 */
package com.elrevex.enterprisehouse100.car.city;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class CarCityListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts as a placeholder whose name contains 定位, which the history grid treats as a locate
     * request rather than a city choice.
     */
    public CarCity currentCity=new CarCity("定位中");
    /**
     * This is what the hot grid shows: all of fullHotCities or its first eight, plus an empty-name
     * toggle entry once eight or more are shown.
     */
    private List<CarCity> displayedHotCities = new ArrayList<>();
    private List<CarCity> fullHotCities = new ArrayList<>();
    private List<CarCity> historyCities = new ArrayList<>();
    /**
     * Row i, for i of 2 or more, reads allCities.get(i - 2), so entry k pairs with
     * indexLetters.get(k + 2).
     */
    private ArrayList<AllCity> allCities = new ArrayList<>();
    private List<String> indexLetters = new ArrayList<>();
    private CityActionListener listener;
    private boolean expanded;

    public CarCityListAdapter(Context context, CityActionListener listener) {
        this.context = context;
        this.listener = listener;
        // Fills displayedHotCities, which stays empty here, before any bind can read it.
        setHotCities(new ArrayList<CarCity>(), false);
        this.inflater = LayoutInflater.from(context);
    }

    public void setCurrentCity(CarCity currentCity) {
        this.currentCity = currentCity;
        // An empty history grows to one slot so index 0 can be replaced. Any history past slot 0
        // stays as it was.
        if(historyCities.size() == 0)
            historyCities.add(new CarCity());
        historyCities.set(0, this.currentCity);
        notifyDataSetChanged();
    }

    public void setHotCities(List<CarCity> hotCities, boolean expanded) {
        this.fullHotCities.clear();
        if (hotCities != null && hotCities.size() > 0) {
            this.fullHotCities.addAll(hotCities);
        }
        setExpanded(expanded);
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        displayedHotCities.clear();
        if (expanded) {
            displayedHotCities.addAll(fullHotCities);
        } else if (fullHotCities.size() > 8) {
            for (int i = 0; i < 8; i++) {
                displayedHotCities.add(fullHotCities.get(i));
            }
        } else {
            displayedHotCities.addAll(fullHotCities);
        }
        // The toggle lands at index 8 when collapsed and at the end when expanded, which are the
        // two positions CarCityHotAdapter checks.
        if (displayedHotCities.size() >= 8) {
            // 添加"展开"或"收起"按钮
            displayedHotCities.add(new CarCity(""));
        }
        notifyDataSetChanged();
    }

    public void setHistoryCities(List<CarCity> historyCities) {
        this.historyCities.clear();
        // currentCity always takes slot 0, which the history grid styles as the current entry. The
        // trailer added below becomes the last cell, which the grid treats as clear-all.
        this.historyCities.add(this.currentCity);
        if (historyCities !=null && historyCities.size()>0){
            this.historyCities.addAll(historyCities);
            //有历史记录时才显示“清除全部”标签
            this.historyCities.add(new CarCity("清除全部"));
        }
        notifyDataSetChanged();
    }

    public void setAllCities(ArrayList<AllCity> allCities) {
        this.allCities.clear();
        if (allCities!=null&&allCities.size()>0){
            this.allCities.addAll(allCities);
        }
        notifyDataSetChanged();
    }

    public void setIndexLetters(List<String> letters){
        this.indexLetters.clear();
        if (letters!=null&&letters.size()>0){
            this.indexLetters.addAll(letters);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Positions 0 and 1 are the history and hot rows, and a letter row reads
        // indexLetters.get(position). So indexLetters carries two leading entries before the
        // letters.
        return indexLetters.size();
    }

    @Override
    public Object getItem(int position) {
        return indexLetters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are three layouts: 0 for history, 1 for hot and 2 for a letter block. Declaring
        // them lets the ListView recycle each kind of view only into the same kind.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Maps 0 to 0, 1 to 1 and every later position to 2.
        return position>1?2:position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)){
            case 0:
            case 1:
                TypeHolder holder=null;
                if (convertView==null){
                    View view=null;
                    if (0==getItemViewType(position)){
                        view=inflater.inflate(R.layout.item_lv_car_city_history,parent,false);
                    }else {
                        view=inflater.inflate(R.layout.item_lv_car_city_hot,parent,false);
                    }
                    holder=new TypeHolder(view);
                    view.setTag(holder);
                    convertView=view;
                }else holder=(TypeHolder)convertView.getTag();
                if (0==getItemViewType(position)){//历史记录
                    holder.titleView.setText("当前/历史");
                    // A new inner adapter is built on each bind from the current lists, so a
                    // change shows once notifyDataSetChanged causes a rebind.
                    CarCityHistoryAdapter history=new CarCityHistoryAdapter(context,listener,historyCities);
                    holder.gridView.setAdapter(history);
                }else {
                    holder.titleView.setText("热门城市");
                    CarCityHotAdapter hot=new CarCityHotAdapter(context,listener,expanded,displayedHotCities);
                    holder.gridView.setAdapter(hot);
                }
                // A transparent selector hides the grid's default pressed highlight.
                holder.gridView.setSelector(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
                break;
            default:
                ListHolder listHolder=null;
                if (convertView==null){
                    convertView=inflater.inflate(R.layout.item_lv_unified_all,parent,false);
                    listHolder=new ListHolder(convertView);
                    convertView.setTag(listHolder);
                }else listHolder=(ListHolder)convertView.getTag();
                // Until city data is loaded, the nested list keeps whatever adapter the view
                // already had.
                if (allCities.size() > 0 && position>=2){
                    CarCityAdapter adapter=new CarCityAdapter(context,listener,indexLetters.get(position),allCities.get(position-2).cities);
                    listHolder.listView.setAdapter(adapter);
                }
                break;
        }
        return convertView;
    }

    public class TypeHolder{
        private TextView titleView;
        private MyGridView gridView;
        public TypeHolder(View view){
            titleView=(TextView)view.findViewById(R.id.tv_type);
            gridView=(MyGridView)view.findViewById(R.id.gv);
        }
    }

    public class ListHolder{
        public ListView listView;
        public ListHolder(View view){
            listView=(ListView)view.findViewById(R.id.unified_all_lv);
        }
    }

}
