/*
 * Shows a list of airline filter options. Each row has the option's text, a logo that
 * FlightListUtils.airlineLogoRes picks from that same text, and a check image that follows
 * ScreenBean.isSelect. Tapping a row flips isSelect on the shared bean in place and redraws the
 * list. The owner of the list therefore reads the chosen airlines straight from its beans.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.bean.ScreenBean;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightListUtils;

import java.util.ArrayList;
import java.util.List;

public class AirlineFilterAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<ScreenBean> screens = new ArrayList<>();

    public AirlineFilterAdapter(Context context, List<ScreenBean> screens) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setScreens(screens);
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so a caller that swaps data
     * on a list already shown must notify the adapter itself. A null argument becomes an empty
     * list, so getCount returns 0 instead of throwing.
     */
    public void setScreens(List<ScreenBean> screens) {
        this.screens = screens;
        if (this.screens == null) {
            this.screens = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return screens.size();
    }

    @Override
    public Object getItem(int position) {
        return screens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_plane_filtration_airline, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Every bind resets the text, icon and check image, because a recycled convertView still
        // shows the previous row's values.
        final ScreenBean bean = screens.get(position);
        vh.nameView.setText(bean.text);
        vh.iconView.setImageResource(FlightListUtils.airlineLogoRes(bean.text));
        if (bean.isSelect) {
            vh.checkView.setImageResource(R.mipmap.train_order_insurance_select);
        } else {
            vh.checkView.setImageResource(R.mipmap.train_order_insurance);
        }
        // The listener is replaced on each bind, so a recycled row toggles its current position
        // and not the one it was first inflated for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSelect(position);
            }
        });
        return convertView;
    }

    /**
     * Mutates the bean inside the caller's list, then redraws so the check image flips; for
     * example, isSelect false becomes true and the selected image shows.
     */
    private void toggleSelect(int position) {
        screens.get(position).isSelect = !screens.get(position).isSelect;
        notifyDataSetChanged();
    }

    class ViewHolder{
        private final ImageView iconView;
        private final TextView nameView;
        private final ImageView checkView;

        public ViewHolder(View view){
            iconView = (ImageView) view.findViewById(R.id.airline_icon);
            nameView = (TextView) view.findViewById(R.id.airline_name);
            checkView = (ImageView) view.findViewById(R.id.airline_check);
        }
    }
}
