/*
 * Shows hotel search results as rows of name and address, and opens the tapped hotel's detail
 * through the hosting search activity. Views are recycled with a holder kept as the view tag. The
 * list is read straight from the caller's reference, so the caller must notify the adapter after
 * changing it, or getCount and getView will disagree with what is displayed.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.activity.HotelSearchActivity;
import com.elrevex.enterprisehouse100.hotel.bean.HotelItemBean;

import java.util.List;

public class HotelSearchAdapter extends BaseAdapter {

    private Context context;
    private List<HotelItemBean.DataBean> items;

    public HotelSearchAdapter(Context context, List<HotelItemBean.DataBean> items) {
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
        // The position serves as the id, so ids shift whenever the list is reordered or filtered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotelSearchHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lv_hotel_search, null);
            holder = new HotelSearchHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HotelSearchHolder) convertView.getTag();
        }

        HotelItemBean.DataBean item = items.get(position);

        holder.name.setText(item.getName());
        holder.details.setText(item.getAddress());
        // The click is attached to the inner layout rather than the row view. The listener
        // captures this position's bean and is replaced on each bind, so a recycled row opens the
        // right hotel. The cast requires a HotelSearchActivity context, otherwise a tap throws
        // ClassCastException.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HotelSearchActivity)context).openHotelDetail(item);
            }
        });

        return convertView;
    }

    class HotelSearchHolder {
        private final LinearLayout layout;
        private final ImageView image;
        private final TextView name;
        private final TextView details;

        public HotelSearchHolder(View view) {
            // All four views are looked up once per inflation, and these ids must exist in
            // item_lv_hotel_search for the casts and later setText calls to work.
            layout = (LinearLayout) view.findViewById(R.id.ll_hotel_search_layout);
            image = (ImageView) view.findViewById(R.id.iv_hotel_search_image);
            name = (TextView) view.findViewById(R.id.tv_hotel_search_name);
            details = (TextView) view.findViewById(R.id.tv_hotle_search_details);
        }
    }
}
