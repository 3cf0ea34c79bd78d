/*
 * Binds a list of place results into a list view, showing each place's display name and, when a
 * row is tapped, passing that name and its coordinates to the hosting search activity. Row views
 * are recycled through a holder stored as the view tag, so the text view lookup runs once per
 * inflated view.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.activity.HotelSearchActivity;
import com.elrevex.enterprisehouse100.hotel.bean.AddressSearchBean;

import java.util.List;

public class AddressSearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is kept by reference, so changes the caller makes to it appear once the adapter is
     * notified.
     */
    private List<AddressSearchBean.DataBean.PlaceDataBean> items;

    public AddressSearchAdapter(Context context, List<AddressSearchBean.DataBean.PlaceDataBean> items) {
        this.context = context;
        this.items = items;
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
        // The row position doubles as the id, so ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressSearchAdapter.AddressSearchHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_hotel_search_address, null);
            holder = new AddressSearchHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AddressSearchHolder) convertView.getTag();
        }

        AddressSearchBean.DataBean.PlaceDataBean item = items.get(position);

        holder.addressName.setText(item.getDisplayname());
        // The listener is set again on every bind because a recycled view would otherwise keep the
        // previous place; the cast requires the context to be a HotelSearchActivity, or a tap
        // throws ClassCastException.
        convertView.setOnClickListener(v -> ((HotelSearchActivity)context).openServiceByLocation(item.getDisplayname(),item.getLat(),item.getLng()));
        return convertView;
    }

    class AddressSearchHolder {
        private final TextView addressName;

        public AddressSearchHolder(View view) {
            addressName = (TextView) view.findViewById(R.id.tv_hotel_search_address_name);

        }
    }
}
