/*
 * Shows a list of FiltrationCity entries as toggle buttons labelled with their name field, and any
 * number of them can be selected. The selection is kept in each bean's isSelect flag inside the
 * list the caller passed, so the caller sees the same state. A tap flips one flag and redraws the
 * list, clearSelection resets them all, and getSelectedNames collects the selected names.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.international.bean.FiltrationCity;

import java.util.ArrayList;

/**
 * 到达城市adapter
 */

public class ArrivalCityAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept by reference as given, so this adapter and its caller share the isSelect flags.
     */
    private ArrayList<FiltrationCity> cities;
    public ArrivalCityAdapter(Context context,ArrayList<FiltrationCity> cities){
        this.context=context;
        this.cities=cities;
        inflater=LayoutInflater.from(context);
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
        final CityViewHolder holder;
        // The holder is created and tagged only when a row is first inflated; later binds fetch it
        // from the tag.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.filtration_select_button_layout,null);
            holder=new CityViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (CityViewHolder) convertView.getTag();
        }
        holder.nameText.setText(cities.get(position).name);
        // Color and background are set in both cases, so a reused row never keeps the look of the
        // item it showed before.
        if(cities.get(position).isSelect){
            holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.blue));
            holder.nameText.setBackground(ContextCompat.getDrawable(context,R.mipmap.bg_flight_filtration_selcet));
        }else{
            holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.text_main_black));
            holder.nameText.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_yuanjiao_gray));
        }
        // A new listener is set on each bind, so the position it toggles always matches the row's
        // current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cities.get(position).isSelect=!cities.get(position).isSelect;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
    /**
     * 清除所有已选中的选项
     */
    public void clearSelection(){
        for(int i=0;i<cities.size();i++){
            cities.get(i).isSelect=false;
        }
        // One redraw covers the whole reset.
        notifyDataSetChanged();
    }
    /**
     * 获取所有已选中的选项
     */
    public String getSelectedNames(){
        String str = "";
        for(int i=0;i<cities.size();i++){
            // Selected names are each followed by a space, so selecting B and D gives "B D ". An
            // empty list, or no selection, returns "".
            str=cities.get(i).isSelect?str+cities.get(i).name+" ":str;
        }
        return str;
    }

    class CityViewHolder{
        private TextView nameText;
        public CityViewHolder(View view){
            nameText=(TextView) view.findViewById(R.id.select_text);
        }
    }
}
