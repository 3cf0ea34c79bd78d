/*
 * Feeds a list of CarAddress entries into a list view, one item_select_address row each, and sends
 * taps back to the hosting CarAddressActivity. The adapter keeps its own copy of the list. setData
 * replaces that copy and the flag that decides whether the collect icon is shown, and getView
 * reads both on every bind. A row tap calls chooseAddress and an icon tap calls toggleCollect,
 * each with the entry at the bound position.
 */
package com.elrevex.enterprisehouse100.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.car.activity.CarAddressActivity;
import com.elrevex.enterprisehouse100.car.bean.CarAddress;

import java.util.ArrayList;
import java.util.List;

public class CarAddressAdapter extends BaseAdapter {

    /**
     * Owned by the adapter and filled by setData with addAll, so later changes to a caller's list
     * are not seen until setData runs again.
     */
    private List<CarAddress> addresses;
    private Context context;
    private boolean showCollect;

    public CarAddressAdapter(Context context, List<CarAddress> addresses, boolean showCollect) {
        // Must exist before setData, which clears and refills it.
        this.addresses = new ArrayList<>();
        this.context = context;
        setData(addresses, showCollect);
    }

    /**
     * Replaces the rows and the collect flag in one step. A null list leaves the adapter empty
     * rather than failing.
     */
    public void setData(List<CarAddress> addresses, boolean showCollect) {
        this.addresses.clear();
        if (addresses != null) {
            this.addresses.addAll(addresses);
        }
        this.showCollect = showCollect;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered. Its ViewHolder is kept as
        // the tag so later binds skip findViewById.
        if (view == null) {
            view = View.inflate(context, R.layout.item_select_address, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.titleView.setText(addresses.get(position).displayname);
        viewHolder.contentView.setText(addresses.get(position).address);
        // With the flag off, GONE hides the icon so it takes no space. With it on, the image
        // follows the entry's collection field.
        if (showCollect) {
            viewHolder.collectView.setVisibility(View.VISIBLE);
            if (addresses.get(position).collection) {
                viewHolder.collectView.setImageResource(R.mipmap.use_car_icon_address_collect);
            } else {
                viewHolder.collectView.setImageResource(R.mipmap.use_car_icon_address_uncollect);
            }
        } else {
            viewHolder.collectView.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind so a recycled row acts on its new position. The
        // context must be a CarAddressActivity or the cast throws on click.
        viewHolder.collectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CarAddressActivity) context).toggleCollect(addresses.get(position));
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CarAddressActivity) context).chooseAddress(addresses.get(position));
            }
        });

        return view;
    }

    public class ViewHolder {
        private TextView titleView;
        private TextView contentView;
        private ImageView collectView;

        public ViewHolder(View view) {
            titleView = view.findViewById(R.id.car_address_tv_title);
            contentView = view.findViewById(R.id.car_address_tv_content);
            collectView = view.findViewById(R.id.car_address_iv_collect);
        }
    }
}
