/*
 * Shows search hits as a plain list of city names. setResults replaces the whole list and
 * refreshes, and tapping a row passes that city to CityActionListener.onCitySelected.
 */
package com.elrevex.enterprisehouse100.car.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

import java.util.ArrayList;
import java.util.List;

public class CarCitySearchAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CarCity> results = new ArrayList<>();

    private CityActionListener listener;

    public CarCitySearchAdapter(Context context, CityActionListener listener) {
        this.context = context;
        this.listener=listener;
        inflater= LayoutInflater.from(context);
    }

    /**
     * A null argument leaves the results empty after the clear.
     */
    public void setResults(List<CarCity> results) {
        this.results.clear();
        if (results!=null){
            this.results.addAll(results);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchHolder holder=null;
        if (convertView==null){
            convertView=inflater.inflate(R.layout.item_lv_car_city_search,parent,false);
            holder=new SearchHolder(convertView);
            convertView.setTag(holder);
        }else holder=(SearchHolder)convertView.getTag();
        holder.nameView.setText(results.get(position).name);
        // The listener is set on every bind because a recycled row still holds the previous one.
        // The final position makes a tap report the city the row shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCitySelected(results.get(position));
            }
        });
        return convertView;
    }

    /**
     * Caches the name view, so findViewById runs once per inflated row.
     */
    public class SearchHolder{
        public TextView nameView;
        public SearchHolder(View view){
            nameView=(TextView)view.findViewById(R.id.unified_search_tv_name);
        }
    }
}
