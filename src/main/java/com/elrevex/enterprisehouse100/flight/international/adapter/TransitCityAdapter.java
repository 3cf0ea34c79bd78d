/*
 * Backs transit-city filter buttons, one per FiltrationCity, where a tap flips that city's
 * isSelect flag unless the whole list is disabled. Selection is stored on the city objects
 * themselves, so the caller's list sees every change. The disabled flag affects only drawing and
 * taps and leaves isSelect untouched. As a result, getSelectedNames still reports cities chosen
 * before disabling, and only clearSelection drops them.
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

public class TransitCityAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FiltrationCity> cities;
    /**
     * Defaults to false, so items can be selected until setDisabled(true) is called.
     */
    private boolean disabled;  // 控制按钮是否可选

    public TransitCityAdapter(Context context, ArrayList<FiltrationCity> categorys) {
        this.context = context;
        this.cities = categorys;
        inflater = LayoutInflater.from(context);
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
        final TransitCityAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.filtration_select_button_layout, null);
            viewHolder = new TransitCityAdapter.ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TransitCityAdapter.ViewHolder) convertView.getTag();
        }
        viewHolder.text.setText(cities.get(position).cityName);
        // While disabled, every row is drawn in gray with the plain background, whatever its
        // isSelect value.
        if (disabled) {
            viewHolder.text.setTextColor(ContextCompat.getColor(context, R.color.gray));
            viewHolder.text.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_yuanjiao_gray));
        } else {
            viewHolder.text.setTextColor(ContextCompat.getColor(context, R.color.text_main_black));
            if (cities.get(position).isSelect) {
                viewHolder.text.setTextColor(ContextCompat.getColor(context, R.color.blue));
                viewHolder.text.setBackground(ContextCompat.getDrawable(context, R.mipmap.bg_flight_filtration_selcet));
            } else {
                viewHolder.text.setTextColor(ContextCompat.getColor(context, R.color.text_main_black));
                viewHolder.text.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_yuanjiao_gray));
            }
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs at click time, so after setDisabled(false) the existing listeners
                // toggle again without rebinding.
                if (disabled) {
                    return;
                }
                // Toggles the flag in place and redraws so the tapped row picks up its new style.
                cities.get(position).isSelect = !cities.get(position).isSelect;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Resets every flag, even while the list is disabled, and redraws.
     */
    public void clearSelection() {
        for (int i = 0; i < cities.size(); i++) {
            cities.get(i).isSelect = false;
        }
        notifyDataSetChanged();
    }

    /**
     * 选择的名字
     */
    public String getSelectedNames() {
        // Appends the cityName of each selected city followed by a space, so two selections X and
        // Y give "X Y ". The result is an empty string when nothing is selected.
        String selectNames = "";
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).isSelect) {
                selectNames += cities.get(i).cityName + " ";
            }
        }
        return selectNames;
    }

    /**
     * Changes how items are drawn and whether taps toggle selection; the whole list is redrawn.
     */
    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
        notifyDataSetChanged();
    }

    class ViewHolder {
        private TextView text;

        public ViewHolder(View view) {
            text = (TextView) view.findViewById(R.id.select_text);
        }
    }
}
