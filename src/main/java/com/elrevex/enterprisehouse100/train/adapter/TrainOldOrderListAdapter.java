/*
 * Lists old-format train orders, one row each, over the list given to the constructor. The adapter
 * holds that list by reference and does not copy it. getView reuses rows through a holder and
 * shows divider lines only at the ends of the list. It marks changed orders with an icon and
 * chooses the status text. When some but not all tickets carry state code G or Y from
 * TrainBase.getTicketStateCode, the row reads "部分改签" (partially changed); otherwise it shows the
 * order's own state text. Tapping a row casts the context to TrainOldOrderListActivity and calls
 * openOrderDetail, so the adapter must be built with that activity as its context.
 */
package com.elrevex.enterprisehouse100.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.train.activity.TrainOldOrderListActivity;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.old.TrainOrderInfo;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

public class TrainOldOrderListAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public and shared with the caller. After the caller edits it, notifyDataSetChanged must be
     * called before the rows reflect the change.
     */
    public List<TrainOrderInfo> orders;

    public TrainOldOrderListAdapter(Context context, List<TrainOrderInfo> orders) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        OldOrderListViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_train_old_order_list, null);
            viewHolder = new OldOrderListViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OldOrderListViewHolder) convertView.getTag();
        }

        // Both lines are set in every branch because rows are reused. The first row gets only the
        // top line and the last row only the bottom line. With a single order, position 0 matches
        // the first branch, so that row shows the top line and no bottom line.
        if (position == 0) {
            viewHolder.topLine.setVisibility(View.VISIBLE);
            viewHolder.bottomLine.setVisibility(View.GONE);
        } else if (position == orders.size() - 1) {
            viewHolder.topLine.setVisibility(View.GONE);
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            viewHolder.topLine.setVisibility(View.GONE);
            viewHolder.bottomLine.setVisibility(View.GONE);
        }

        final TrainOrderInfo order = orders.get(position);

        // 显示改签标记
        if (order.isChange()) {
            // A non-changed order sets a transparent resource so that a reused row drops the
            // change icon of its previous order.
            viewHolder.changeIcon.setImageResource(R.mipmap.train_order_list_icon_change);
        } else {
            viewHolder.changeIcon.setImageResource(R.color.transparent);
        }
        // 显示改签状态
        if (countChangedTickets(order) > 0 && countChangedTickets(order) < order.traintickets.size()) {
            viewHolder.statusText.setText("部分改签");   // 部分改签
        } else {
            viewHolder.statusText.setText(order.out_order_state_code_text);
        }

        viewHolder.trainNameText.setText(order.from_station + "-" + order.to_station + "(" + order.train_no + ")");
        viewHolder.dateText.setText(order.departure_time + "发车");
        // The price is shown as stored, prefixed with ¥, with no formatting.
        viewHolder.amountText.setText("¥" + order.price);
        viewHolder.payTypeText.setText(StringUtil.isEmpty(order.pay_type_text) ? "" : order.pay_type_text);

        // A new listener replaces the old one on each bind and captures this row's order, so a
        // reused row opens the order it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TrainOldOrderListActivity) context).openOrderDetail(order);
            }
        });
        return convertView;
    }

    /**
     * 统计指定订单下改签的车票数量
     * @param trainOrderInfo    当前指定的订单
     */
    private int countChangedTickets(TrainOrderInfo trainOrderInfo) {
        int count = 0;
        // A null or empty ticket list counts as zero tickets rather than failing.
        if (trainOrderInfo.traintickets == null || trainOrderInfo.traintickets.size() <= 0) {
            return count;
        }
        // A ticket counts when its state code is "G" or "Y". The code is fetched again for the
        // second comparison.
        for (int i = 0; i < trainOrderInfo.traintickets.size(); i++) {
            if ("G".equals(TrainBase.getTicketStateCode(trainOrderInfo.traintickets.get(i)))
                    || "Y".equals(TrainBase.getTicketStateCode(trainOrderInfo.traintickets.get(i)))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Keeps each row's widgets after the first lookup. The two divider views are the ones getView
     * toggles by position.
     */
    class OldOrderListViewHolder {
        private View topLine;           // 顶部间隔线
        private ImageView changeIcon;
        private TextView trainNameText;
        private TextView dateText;
        private TextView amountText;
        private TextView payTypeText;
        private TextView statusText;
        private View bottomLine;        // 底部间隔线

        public OldOrderListViewHolder(View view) {
            changeIcon = (ImageView) view.findViewById(R.id.train_order_list_iv_change);
            trainNameText = (TextView) view.findViewById(R.id.train_order_list_tv_train_name);
            dateText = (TextView) view.findViewById(R.id.train_order_list_tv_train_date);
            amountText = (TextView) view.findViewById(R.id.train_order_list_tv_amount);
            payTypeText = (TextView) view.findViewById(R.id.train_order_list_tv_pay_type);
            statusText = (TextView) view.findViewById(R.id.train_order_list_tv_status);
            topLine = view.findViewById(R.id.train_order_list_v_top);
            bottomLine = view.findViewById(R.id.train_order_list_v_bottom);
        }
    }
}
