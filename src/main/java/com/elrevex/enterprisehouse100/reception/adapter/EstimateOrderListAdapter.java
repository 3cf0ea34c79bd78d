/*
 * Feeds a ListView with estimate orders, one row per Reception. Each row shows its route, its
 * product, time and contact, the amount, the pay type and the state. setData replaces the
 * adapter's own list and refreshes the view. Row taps call back into the hosting
 * EstimateOrderListActivity: the whole row opens the order detail, and the delete icon asks for
 * order actions.
 */
package com.elrevex.enterprisehouse100.reception.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.reception.activity.EstimateOrderListActivity;
import com.elrevex.enterprisehouse100.reception.bean.Reception;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class EstimateOrderListAdapter extends BaseAdapter {

    /**
     * The adapter's own list. setData copies the caller's elements into it, so later changes to
     * the caller's list show only after another setData call.
     */
    private List<Reception> receptions = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public EstimateOrderListAdapter(Context context, List<Reception> receptions) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // Filling the list goes through setData, so a null argument yields an empty list.
        setData(receptions);
    }

    public void setData(List<Reception> receptions) {
        this.receptions.clear();
        // A null list leaves the adapter empty instead of throwing.
        if (receptions != null)
            this.receptions.addAll(receptions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return receptions.size();
    }

    @Override
    public Object getItem(int i) {
        return receptions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        EstimateOrderViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_lv_estimate_order_list, viewGroup, false);
            viewHolder = new EstimateOrderViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (EstimateOrderViewHolder) view.getTag();
        }

        // Final so that the click listeners below capture this row's order.
        final Reception order = receptions.get(i);
        // service_order is dereferenced without a check. An order with a null service_order throws
        // NullPointerException while binding.
        viewHolder.departView.setText(order.service_order.start_address);
        viewHolder.arriveView.setText(order.service_order.end_address);
        // The info line joins the product name, the use time and the contact name with single
        // spaces. A null part appears as "null".
        viewHolder.infoView.setText(order.service_order.product_name + " "
                + order.service_order.car_use_time + " "
                + order.service_order.contact_name);
        // The price is prefixed with "¥ " and formatted to two decimals by
        // StringUtil.formatTwoDecimals.
        viewHolder.priceView.setText("¥ " + StringUtil.formatTwoDecimals(order.amount));
        // A null or empty pay type name shows as blank text.
        viewHolder.payView.setText(StringUtil.isEmpty(order.pay_type_name) ? "" : order.pay_type_name);
        viewHolder.statusView.setText(order.state_name);

        // The delete icon shows only for orders flagged can_disable.
        if (order.can_disable) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind, so a recycled row acts on its current order. The
        // context must be an EstimateOrderListActivity, or the cast throws ClassCastException when
        // tapped.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EstimateOrderListActivity) context).showOrderActions(order);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EstimateOrderListActivity) context).openOrderDetail(order);
            }
        });

        return view;
    }

    /**
     * Caches the row's child views so that findViewById runs only once per inflated row.
     */
    public class EstimateOrderViewHolder {
        private TextView departView;
        private TextView arriveView;
        private TextView infoView;
        private TextView priceView;
        private TextView payView;
        private TextView statusView;
        private ImageView deleteIcon;

        public EstimateOrderViewHolder(View view) {
            departView = view.findViewById(R.id.order_list_tv_depart);
            arriveView = view.findViewById(R.id.order_list_tv_arrive);
            infoView = view.findViewById(R.id.order_list_tv_info);
            priceView = view.findViewById(R.id.order_list_tv_price);
            payView = view.findViewById(R.id.order_list_tv_pay);
            statusView = view.findViewById(R.id.order_list_tv_status);
            deleteIcon = view.findViewById(R.id.order_list_iv_delete);
        }
    }
}
