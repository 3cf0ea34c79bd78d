/*
 * Shows a list of strings as buttons and highlights at most one of them, chosen by its index
 * rather than by a flag on the item. The rows have no click handler here. The caller picks the
 * highlighted row through setSelectedPosition, which also redraws, and reads it back through
 * getSelectedPosition.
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

import java.util.ArrayList;

/**
 * 结束时间段
 */

public class EndTimeSlotAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> items;
    /**
     * Index of the highlighted row. The value -1 matches no position, so nothing is highlighted
     * until a caller sets one.
     */
    private int selectedPosition=-1;
    public EndTimeSlotAdapter(Context context,ArrayList<String> items){
        this.context=context;
        this.items=items;
        inflater=LayoutInflater.from(context);
    }

    /**
     * Any int is accepted. A value outside 0..getCount()-1 simply leaves every row unhighlighted.
     */
    public void setSelectedPosition(int position){
        this.selectedPosition=position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StringViewHolder holder;
        // A new row is inflated and its holder cached in the tag; a recycled row reuses that
        // holder.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.filtration_select_button_layout,null);
            holder=new StringViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (StringViewHolder) convertView.getTag();
        }
        holder.nameText.setText(items.get(position));
        // Only the row whose index equals selectedPosition gets the blue style. Every other row is
        // reset to the default, which matters for recycled views.
        if(position==selectedPosition){
            holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.blue));
            holder.nameText.setBackground(ContextCompat.getDrawable(context,R.mipmap.bg_flight_filtration_selcet));
        }else{
            holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.text_main_black));
            holder.nameText.setBackground(ContextCompat.getDrawable(context,R.drawable.bg_yuanjiao_gray));
        }
        return convertView;
    }

    class StringViewHolder{
        private TextView nameText;
        public StringViewHolder(View view){
            nameText=(TextView) view.findViewById(R.id.select_text);
        }
    }
}
