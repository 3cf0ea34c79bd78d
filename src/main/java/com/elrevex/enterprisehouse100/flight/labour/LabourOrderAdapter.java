/*
 * Binds a list of LabourBean orders to reused order-list rows. Each row shows route, departure and
 * arrival times, price and state, with empty text for missing values. A tap on a row calls back
 * into the hosting activity to open that order.
 */
package com.elrevex.enterprisehouse100.flight.labour;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.labour.labour.LabourBean;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

/**
 * Adapter for LabourOrderOldActivity's list (the old manual orders); a tap opens the order.
 */
public class LabourOrderAdapter extends BaseAdapter {

    /**
     * Must be a LabourOrderOldActivity, because the row click casts it to that type. Any other
     * host throws ClassCastException on tap.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference and must not be null, since getCount reads its size. After the list
     * changes, call notifyDataSetChanged so the rows are redrawn.
     */
    private List<LabourBean> orders;

    public LabourOrderAdapter(Context context, List<LabourBean> orders) {
        this.context = context;
        this.orders = orders;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given and inflates a new one only on the first use of
        // a slot.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_plane_list_order, null);
        }
        // Declared final so the click listener below can capture the order for this position.
        final LabourBean order = orders.get(position);
        ((TextView) convertView.findViewById(R.id.plane_order_list_from_city)).setText(order.departure);
        ((TextView) convertView.findViewById(R.id.plane_order_list_back_city)).setText(order.destination);
        ((TextView) convertView.findViewById(R.id.single_start)).setText("出行时间:" + (StringUtil.isEmpty(order.departure_time_text) ? "" : order.departure_time_text));
        ((TextView) convertView.findViewById(R.id.single_end)).setText("抵达时间:" + (StringUtil.isEmpty(order.arrive_time_text) ? "" : order.arrive_time_text));
        ((TextView) convertView.findViewById(R.id.plane_order_list_price)).setText("￥" + (StringUtil.isEmpty(order.price) ? "" : order.price));
        ((TextView) convertView.findViewById(R.id.single_status)).setText(StringUtil.isEmpty(order.out_order_state) ? "" : order.out_order_state);
        // The shared layout has a delete icon. This list never offers deletion, so the icon is
        // hidden on every bind.
        convertView.findViewById(R.id.plane_order_list_iv_delete).setVisibility(View.GONE);
        // The listener is set again on every bind. Without that, a recycled row would open the
        // order it showed earlier instead of the current one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LabourOrderOldActivity) context).openDetail(order);
            }
        });
        return convertView;
    }
}
