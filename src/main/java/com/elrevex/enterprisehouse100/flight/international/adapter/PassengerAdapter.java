/*
 * Shows each ticketed passenger on an order with name, document type and number, plus refund
 * controls chosen from that passenger's order_status. getView maps the status to a single labelled
 * button, a three-button block or no controls. It then attaches click listeners that call back
 * into the hosting activity. isDouble decides which activity class the Context is cast to:
 * FlightDoubleInfoActivity when true, FlightInfoActivity otherwise, and any other Context throws
 * ClassCastException on the first click.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDoubleInfoActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightInfoActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightListUtils;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderPsBean;

import java.util.List;

public class PassengerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FlightOrderPsBean> passengers;
    private Context context;
    /**
     * Selects the host activity class for every callback. The two classes name some methods
     * differently, such as startRefund against openRefund and startRefundInfo against
     * openRefundInfo.
     */
    private boolean isDouble;

    public PassengerAdapter(Context context, List<FlightOrderPsBean> passengers, boolean isDouble) {
        this.context = context;
        this.isDouble = isDouble;
        this.passengers = passengers;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return passengers.size();
    }

    @Override
    public Object getItem(int i) {
        return passengers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The position is final so the anonymous listeners can capture it. Listeners are re-attached
     * on every bind, so a recycled row always acts on the passenger it currently shows.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        PassengerViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_plane_orderpay_passenger, null);
            viewHolder = new PassengerViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (PassengerViewHolder) view.getTag();
        }
        FlightOrderPsBean bean = passengers.get(i);

        // Surname first, both parts upper-cased and separated by one space; lasts_name and
        // first_name must be non-null.
        viewHolder.nameText.setText(bean.lasts_name.toUpperCase() + " " + bean.first_name.toUpperCase());
        viewHolder.idTypeText.setText(FlightListUtils.documentTypeName(bean.cardType));
        viewHolder.numberText.setText(bean.card_num);

        // Seven statuses show only the single button. Its label then follows the status: SUCCESS
        // and CANCEL give "退票"; REFUNDED, REFUNDING, TICKETREFUNDING and REFUNDCONFIRMED give
        // "查看详情"; PENDING gives "取消退票".
        if ("SUCCESS".equals(bean.order_status)
                || "REFUNDED".equals(bean.order_status)
                || "PENDING".equals(bean.order_status)
                || "TICKETREFUNDING".equals(bean.order_status)
                || "REFUNDING".equals(bean.order_status)
                || "REFUNDCONFIRMED".equals(bean.order_status)
                || "CANCEL".equals(bean.order_status)) {
            viewHolder.singleButton.setVisibility(View.VISIBLE);
            viewHolder.threeButtonLayout.setVisibility(View.GONE);
            if ("SUCCESS".equals(bean.order_status)
                    || "CANCEL".equals(bean.order_status)) {
                viewHolder.singleButton.setText("退票");
            }
            if ("REFUNDED".equals(bean.order_status)
                    || "REFUNDING".equals(bean.order_status)
                    || "TICKETREFUNDING".equals(bean.order_status)
                    || "REFUNDCONFIRMED".equals(bean.order_status)) {
                viewHolder.singleButton.setText("查看详情");
            }
            if ("PENDING".equals(bean.order_status)) {
                viewHolder.singleButton.setText("取消退票");
            }
        } else if ("WAITUSERCONFIRM".equals(bean.order_status)) {
            viewHolder.singleButton.setVisibility(View.GONE);
            viewHolder.threeButtonLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.singleButton.setVisibility(View.GONE);
            viewHolder.threeButtonLayout.setVisibility(View.GONE);
        }

        // The refund marker shows only for REFUNDED, independent of which buttons are visible.
        if ("REFUNDED".equals(bean.order_status)) {
            viewHolder.refundIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.refundIcon.setVisibility(View.GONE);
        }
        // The action is chosen by the button's current label rather than by the status. The labels
        // set above and the case strings here must match exactly, and a label matching no case
        // does nothing.
        viewHolder.singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (viewHolder.singleButton.getText().toString()) {
                    case "退票":
                        if (isDouble) {
                            ((FlightDoubleInfoActivity) context).startRefund(passengers.get(i));
                        } else {
                            ((FlightInfoActivity) context).openRefund(passengers.get(i));
                        }
                        break;
                    case "取消退票":
                        if (isDouble) {
                            ((FlightDoubleInfoActivity) context).cancelRefund(passengers.get(i));
                        } else {
                            ((FlightInfoActivity) context).cancelRefund(passengers.get(i));
                        }
                        break;
                    case "查看详情":
                        if (isDouble) {
                            ((FlightDoubleInfoActivity) context).startRefundInfo(passengers.get(i));
                        } else {
                            ((FlightInfoActivity) context).openRefundInfo(passengers.get(i));
                        }
                        break;
                }
            }
        });
        // Opens refund details through the same host methods as the "查看详情" label.
        viewHolder.checkInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDouble) {
                    ((FlightDoubleInfoActivity) context).startRefundInfo(passengers.get(i));
                } else {
                    ((FlightInfoActivity) context).openRefundInfo(passengers.get(i));
                }
            }
        });

        // Cancels the refund through the same host methods as the "取消退票" label.
        viewHolder.cancelRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDouble) {
                    ((FlightDoubleInfoActivity) context).cancelRefund(passengers.get(i));
                } else {
                    ((FlightInfoActivity) context).cancelRefund(passengers.get(i));
                }
            }
        });

        // This button lives in the three-button block, which getView makes visible only for
        // WAITUSERCONFIRM rows.
        viewHolder.affirmRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isDouble) {
                    ((FlightDoubleInfoActivity) context).confirmRefund(passengers.get(i));
                } else {
                    ((FlightInfoActivity) context).confirmRefund(passengers.get(i));
                }
            }
        });

        return view;
    }

    /**
     * Caches the views of item_plane_orderpay_passenger for one inflated row. getView never shows
     * the single button and the three-button block together.
     */
    class PassengerViewHolder {
        private TextView nameText;//name
        private TextView numberText;//number
        private TextView idTypeText;//id_type
        private TextView singleButton;//单个按钮
        private LinearLayout threeButtonLayout;//三个按钮
        private TextView checkInfo;//查看详情
        private TextView cancelRefund, affirmRefund;//取消退票,确认退票
        private TextView refundIcon;//icon
        private RelativeLayout refundLayout;//退票layout

        public PassengerViewHolder(View convertView) {
            this.refundLayout = (RelativeLayout) convertView.findViewById(R.id.refund_layout);
            this.nameText = (TextView) convertView.findViewById(R.id.name);
            this.numberText = (TextView) convertView.findViewById(R.id.number);
            this.idTypeText = (TextView) convertView.findViewById(R.id.id_type);
            this.singleButton = (TextView) convertView.findViewById(R.id.single_button);
            this.threeButtonLayout = (LinearLayout) convertView.findViewById(R.id.three_button);
            this.checkInfo = (TextView) convertView.findViewById(R.id.check_info);
            this.cancelRefund = (TextView) convertView.findViewById(R.id.cancel_refund);
            this.affirmRefund = (TextView) convertView.findViewById(R.id.affirm_refund);
            this.refundIcon = (TextView) convertView.findViewById(R.id.refund_icon);
        }
    }
}
