/*
 * Shows a list of bus orders, one row per BusOrder, with the status colored by order state and
 * taps passed back to the host screen. getView reuses recycled rows through OrderViewHolder, fills
 * them from the order at that position, and rebinds both click listeners on every call. The
 * constructor's context is cast to BusOrderListActivity inside the handlers, so the adapter only
 * works inside that activity. The orders list is kept by reference and read on every getCount and
 * getView, so callers that change it must then call notifyDataSetChanged.
 */
package com.elrevex.enterprisehouse100.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bus.activity.BusOrderListActivity;
import com.elrevex.enterprisehouse100.bus.bean.create.BusOrder;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

/**
 * 订单列表Adapter
 */
public class BusOrderAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Used both for color resources and as the BusOrderListActivity that receives row and
     * delete-icon taps.
     */
    private Context context;

    /**
     * Public and not copied: the activity may edit this list directly, but a null list would make
     * getCount throw.
     */
    public List<BusOrder> orders;

    public BusOrderAdapter(Context context, List<BusOrder> orders) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orders = orders;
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

        // The holder is attached as the row's tag, so findViewById runs only once per inflated row
        // and not on every scroll.
        OrderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_bus_order_list, null);
            holder = new OrderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }
        // Final so the anonymous click listeners below capture the order bound at this call, not a
        // later one.
        final BusOrder order = orders.get(position);
        holder.status.setText(order.state_name);
        // Calling equals on the constant also handles a null state. pending, issuing and issued
        // show blue, issue_failed shows red, and any other value, including null, shows the dark
        // minor color.
        if ("pending".equals(order.state) || "issuing".equals(order.state) || "issued".equals(order.state)) {
            holder.status.setTextColor(context.getResources().getColor(R.color.text_main_blue));
        } else if ("issue_failed".equals(order.state)) {
            holder.status.setTextColor(context.getResources().getColor(R.color.text_price_red));
        } else {
            holder.status.setTextColor(context.getResources().getColor(R.color.text_minor_dark));
        }
        // Route label, e.g. departure "A" and destination "B" give "A-B".
        holder.busName.setText(order.service_order.departure + "-" + order.service_order.destination);
        // Every field is set on both branches because a recycled row still holds text from the
        // order it showed before.
        if (StringUtil.isEmpty(order.service_order.departure_at))
            holder.busDate.setText("");
        else
            holder.busDate.setText("出发时间:" + order.service_order.departure_at);
        holder.amount.setText("¥" + order.amount);
        holder.payType.setText(StringUtil.isEmpty(order.pay_type_name) ? "" : order.pay_type_name);
        // Only orders flagged can_disable show the menu icon, and GONE also removes the icon's
        // space from the row.
        if (order.can_disable) holder.deleteIcon.setVisibility(View.VISIBLE);
        else holder.deleteIcon.setVisibility(View.GONE);

        // Listeners are replaced on every bind, so a recycled row never reports the order it
        // showed earlier.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BusOrderListActivity) context).showOrderMenu(order);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BusOrderListActivity) context).openOrderDetail(order);
            }
        });

        return convertView;
    }

    class OrderViewHolder {
        private TextView busName, busDate, amount, payType, status;
        private ImageView deleteIcon;

        public OrderViewHolder(View view) {
            busName = (TextView) view.findViewById(R.id.bus_order_list_tv_bus_name);
            busDate = (TextView) view.findViewById(R.id.bus_order_list_tv_bus_date);
            amount = (TextView) view.findViewById(R.id.bus_order_list_tv_amount);
            payType = (TextView) view.findViewById(R.id.bus_order_list_tv_pay_type);
            status = (TextView) view.findViewById(R.id.bus_order_list_tv_status);
            deleteIcon = (ImageView) view.findViewById(R.id.bus_order_list_iv_delete);
        }
    }

}
