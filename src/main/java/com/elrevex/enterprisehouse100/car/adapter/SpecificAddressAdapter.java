/*
 * Renders CarAddress entries as item_specific_address rows showing display name, address, and a
 * collected or uncollected icon chosen from each entry's collection flag. The adapter sets no
 * listeners of its own.
 */
package com.elrevex.enterprisehouse100.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.car.bean.CarAddress;

import java.util.ArrayList;
import java.util.List;

public class SpecificAddressAdapter extends BaseAdapter {

    private List<CarAddress> addresses = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public SpecificAddressAdapter(Context context, List<CarAddress> addresses) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Keeps the caller's list reference, so the caller's changes show once the adapter is
        // notified. It must be non-null, since getCount calls size on it.
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates only when no recycled row is offered; the ViewHolder travels as the view's tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_specific_address, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.titleView.setText(addresses.get(position).displayname);
        viewHolder.contentView.setText(addresses.get(position).address);

        // Both branches set an image, so a recycled row never keeps the previous entry's icon.
        if (addresses.get(position).collection) {
            viewHolder.iconView.setImageResource(R.mipmap.use_car_icon_address_collect);
        } else {
            viewHolder.iconView.setImageResource(R.mipmap.use_car_icon_address_uncollect);
        }

        return view;
    }

    public class ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private ImageView iconView;

        public ViewHolder(View view) {
            titleView = view.findViewById(R.id.car_address_tv_title);
            contentView = view.findViewById(R.id.car_address_tv_content);
            iconView = view.findViewById(R.id.car_address_iv_collect);
        }
    }
}
