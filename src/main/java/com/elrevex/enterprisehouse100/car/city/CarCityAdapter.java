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

/**
 * 同一首字母下的城市列表；第一行显示首字母。
 */
public class CarCityAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private CityActionListener listener;
    private String letter;
    private List<CarCity> cities = new ArrayList<>();

    public CarCityAdapter(Context context, CityActionListener listener, String letter, List<CarCity> cities) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.letter = letter;
        if (cities != null) {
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_unified_all_item, parent, false);
        }
        TextView flagView = (TextView) convertView.findViewById(R.id.unified_all_tv_flag);
        TextView nameView = (TextView) convertView.findViewById(R.id.unified_all_tv_name);
        if (position == 0) {
            flagView.setVisibility(View.VISIBLE);
            flagView.setText(letter);
        } else {
            flagView.setVisibility(View.GONE);
        }
        nameView.setText(cities.get(position).name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCitySelected(cities.get(position));
            }
        });
        return convertView;
    }
}
