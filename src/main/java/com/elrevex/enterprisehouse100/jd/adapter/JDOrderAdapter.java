/*
 * Lists orders as cards that show the state, the amount paid, the pay type and a nested list of
 * the order's products. A delete icon appears only for orders that allow it. getView binds each
 * card through a recycled holder and builds a new CartProductAdapter for the inner ListView on
 * every bind. Taps go to JDOrderListActivity: the delete icon passes the order object to its
 * dialog, and the state area passes the row position to open the order detail.
 */
package com.elrevex.enterprisehouse100.jd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.jd.activity.JDOrderListActivity;
import com.elrevex.enterprisehouse100.jd.bean.JDOrder;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class JDOrderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<JDOrder> orders = new ArrayList<>();

    /**
     * The context must be a JDOrderListActivity, because both card listeners cast it to that type.
     */
    public JDOrderAdapter(Context context, List<JDOrder> orders) {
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
    public View getView(final int position, View view, ViewGroup parent) {
        JDOrderHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_jd_order_list, null);
            holder = new JDOrderHolder(view);
            view.setTag(holder);
        } else {
            holder = (JDOrderHolder) view.getTag();
        }
        final JDOrder order = orders.get(position);
        holder.stateText.setText(order.state_name);
        holder.payText.setText("¥ " + StringUtil.formatTwoDecimals(order.amount));
        // The pay type field is always written, and is left blank when the name is empty, so a
        // recycled card never keeps another order's value.
        holder.payTypeText.setText(StringUtil.isEmpty(order.pay_type_name) ? "" : order.pay_type_name);
        // The inner adapter gets this order's products, a false flag and the outer row position.
        // Rebuilding it on each bind keeps a recycled card from showing another order's items.
        CartProductAdapter adapter = new CartProductAdapter(context, order.service_order.order_products, false, position);
        holder.shopListView.setAdapter(adapter);

        // Visibility is set in both branches, so a recycled card that showed the icon hides it for
        // an order whose can_disable is false.
        if (order.can_disable) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((JDOrderListActivity) context).showOrderDialog(order);

            }
        });

        holder.stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((JDOrderListActivity) context).openOrderDetail(position);
            }
        });
        return view;
    }

    class JDOrderHolder {
        private View stateView;
        private TextView stateText;
        private TextView payText;
        private TextView payTypeText;
        private ListView shopListView;
        private ImageView deleteButton;

        public JDOrderHolder(View view) {
            stateView = view.findViewById(R.id.order_list_rl_state);
            stateText = (TextView) view.findViewById(R.id.order_list_tv_state);
            payText = (TextView) view.findViewById(R.id.order_list_tv_pay);
            payTypeText = (TextView) view.findViewById(R.id.order_list_tv_pay_type);
            shopListView = (ListView) view.findViewById(R.id.order_list_lv_shop);
            deleteButton = (ImageView) view.findViewById(R.id.order_list_iv_delete);
        }
    }
}
