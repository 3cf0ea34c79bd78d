package com.elrevex.enterprisehouse100.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.car.bean.GenerationTaxi;

import java.util.List;

/**
 * 代人叫车历史乘车人列表；显示调用方持有的同一个列表。
 */
public class GenerationTaxiAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<GenerationTaxi> records;

    public GenerationTaxiAdapter(Context context, List<GenerationTaxi> records) {
        this.inflater = LayoutInflater.from(context);
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_generation_taxi, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.generation_taxi_item_tv_name)).setText(records.get(position).name);
        ((TextView) convertView.findViewById(R.id.generation_taxi_item_tv_num)).setText(records.get(position).num);
        return convertView;
    }
}
