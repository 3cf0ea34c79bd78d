/*
 * Shows departure time-slot labels as filter buttons, with at most one of them highlighted,
 * tracked as an index. Unlike the city adapters, it binds no tap listener: the caller chooses the
 * slot and passes it to setSelectedPosition, which redraws the list.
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

public class StartTimeSlotAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> lists;
    /**
     * -1 means no slot is selected. Any index outside the list also leaves every row
     * unhighlighted.
     */
    private int selectedPosition = -1;

    public StartTimeSlotAdapter(Context context, ArrayList<String> lists) {
        this.context = context;
        this.lists = lists;
        inflater = LayoutInflater.from(context);
    }

    /**
     * There is no range check; the value is only compared with row positions when drawing.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.filtration_select_button_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.text.setText(lists.get(position));

        // Both branches set the style fully so recycled views don't keep the highlighted look.
        if (position == selectedPosition) {
            viewHolder.text.setTextColor(ContextCompat.getColor(context, R.color.blue));
            viewHolder.text.setBackground(ContextCompat.getDrawable(context, R.mipmap.bg_flight_filtration_selcet));
        } else {
            viewHolder.text.setTextColor(ContextCompat.getColor(context, R.color.text_main_black));
            viewHolder.text.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_yuanjiao_gray));
        }
        return convertView;
    }

    class ViewHolder {
        private TextView text;

        public ViewHolder(View view) {
            text = (TextView) view.findViewById(R.id.select_text);
        }
    }
}
