/*
 * Shows a list of FiltrationCity entries as toggle buttons labelled with their airlineName, and
 * any number of them can be selected at once. The selection is kept in each bean's isSelect flag,
 * not in the adapter, so the list passed in is shared state. A tap flips the flag and redraws the
 * list, clearSelection resets every flag, and getSelectedNames reads the flags back into one
 * string.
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
 * 航空公司
 */

public class AirlineAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the list object the caller passed, not a copy, so the flag changes made here are seen
     * by the caller and by getSelectedNames.
     */
    private ArrayList<FiltrationCity> airlines;
    public AirlineAdapter(Context context,ArrayList<FiltrationCity> airlines){
        this.context=context;
        this.airlines=airlines;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return airlines.size();
    }

    @Override
    public Object getItem(int position) {
        return airlines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AirlineViewHolder holder;
        // Only a new row is inflated and given a holder; a recycled row reuses the holder stored
        // in its tag.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.filtration_select_button_layout,null);
            holder=new AirlineViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (AirlineViewHolder) convertView.getTag();
        }
        holder.nameText.setText(airlines.get(position).airlineName);
        // Both branches set the color and the background, because a recycled row still shows the
        // state of its previous item.
        if(airlines.get(position).isSelect){
            holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.blue));
            holder.nameText.setBackground(ContextCompat.getDrawable(context,R.mipmap.bg_flight_filtration_selcet));
        }else{
            holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.text_main_black));
            holder.nameText.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_yuanjiao_gray));
        }
        // The listener is replaced on every bind, so a recycled row toggles the item it now shows,
        // captured through the final position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				airlines.get(position).isSelect=!airlines.get(position).isSelect;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * 清除所有已选中的选项
     */
    public void clearSelection(){
        for(int i=0;i<airlines.size();i++){
            airlines.get(i).isSelect=false;
        }
        // The list is redrawn once, after all flags are reset, not once per item.
        notifyDataSetChanged();
    }

    /**
     * 获取所有已选中的选项
     */
    public String getSelectedNames(){
        String str = "";
        for(int i=0;i<airlines.size();i++){
            // Each selected name is followed by one space. With the first and third items
            // selected, named A and C, the result is "A C ". With none selected the result is
            // empty.
            str=airlines.get(i).isSelect?str+airlines.get(i).airlineName+" ":str;
        }
        return str;
    }

    class AirlineViewHolder{
        private TextView nameText;
        public AirlineViewHolder(View view){
            nameText=(TextView) view.findViewById(R.id.select_text);
        }
    }
}
