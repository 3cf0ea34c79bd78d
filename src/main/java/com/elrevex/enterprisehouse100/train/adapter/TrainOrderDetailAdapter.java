/*
 * Shows one row per ticket of a new-format order, taken from TrainOrderList.service_order.tickets.
 * The list is copied once in the constructor and left empty when any step of that chain is null.
 * getView fills passenger, seat, insurance and gate text in bindTicketInfo. bindTicketButtons then
 * sets up the bottom action bar from the ticket's state string, the order's order_type and
 * DateTimeUtil's reading of the departure time. Finally getView wires the tip, insurance, look,
 * change and refund views to TrainOrderDetailNewActivity methods, passing the row position as the
 * ticket index, so the context must be that activity.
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
import com.elrevex.enterprisehouse100.train.activity.TrainOrderDetailNewActivity;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.creat.Tickets;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

public class TrainOrderDetailAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private TrainOrderList orderList;
    /**
     * Copied from the order at construction and never refreshed afterward. getView uses an index
     * into this list as the position it hands to the activity.
     */
    private List<Tickets> ticketList = new ArrayList<>();

    public TrainOrderDetailAdapter(Context context, TrainOrderList orderList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orderList = orderList;
        // Rows exist only when service_order is non-null. bindTicketButtons relies on this when it
        // reads orderList.service_order without a check.
        if (orderList != null && orderList.service_order != null && orderList.service_order.tickets != null) {
            ticketList.addAll(orderList.service_order.tickets);
        }

    }

    @Override
    public int getCount() {
        return ticketList.size();
    }

    @Override
    public Object getItem(int position) {
        return ticketList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrderDetailViewHolder viewHolder;
        if (convertView == null) {
            // Inflated without a parent, so the XML root's layout_ attributes are not taken from
            // the ListView.
            convertView = inflater.inflate(R.layout.item_lv_train_order_detail, null);
            viewHolder = new OrderDetailViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderDetailViewHolder) convertView.getTag();
        }
        Tickets ticket = ticketList.get(position);

        // Text is bound first, then button visibility and colours. Both steps write every view
        // they manage on each bind, so a reused row does not keep the previous ticket's state.
        bindTicketInfo(viewHolder, ticket);
        bindTicketButtons(viewHolder, ticket);

        // Each listener is replaced on every bind and captures this row's position, so a reused
        // row reports its current index.
        viewHolder.policeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TrainOrderDetailNewActivity) context).openTrainTip();
            }
        });

        viewHolder.insuranceTipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TrainOrderDetailNewActivity) context).openInsuranceDetail(position);
            }
        });

        viewHolder.lookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TrainOrderDetailNewActivity) context).openTicketDetail(position);
            }
        });

        viewHolder.endorseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TrainOrderDetailNewActivity) context).changeTicket(position);
            }
        });

        viewHolder.refundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TrainOrderDetailNewActivity) context).refundTicket(position);
            }
        });

        return convertView;
    }

    private void bindTicketInfo(OrderDetailViewHolder viewHolder, Tickets ticket) {
        viewHolder.seatNameText.setText(ticket.seat_category_name);
        if (StringUtil.isEmpty(ticket.seat_no)) {
            viewHolder.carriageText.setText("");
            viewHolder.seatNumberText.setText("");
        } else {
            String[] seatInfos = ticket.seat_no.split(",");
            if (seatInfos != null && seatInfos.length == 2) {
                viewHolder.carriageText.setText(seatInfos[0]);
                viewHolder.seatNumberText.setText(seatInfos[1]);
            } else {
                viewHolder.carriageText.setText("");
                viewHolder.seatNumberText.setText("");
            }
        }
        viewHolder.nameText.setText(ticket.passenger.name);
        // The ID type name and number share one view, joined by two spaces.
        viewHolder.idTypeText.setText(ticket.passenger.id_type_name + "  " + ticket.passenger.id_no);

        // Insurance is per ticket here. Without it the row shows "未选择保险" (no insurance chosen) and
        // hides the tip icon that opens insurance details.
        if (ticket.insurance == null) {
            viewHolder.insuranceText.setText("未选择保险");
            viewHolder.insuranceTipIcon.setVisibility(View.GONE);
        } else {
            viewHolder.insuranceText.setText(ticket.insurance.insure_name);
            viewHolder.insuranceTipIcon.setVisibility(View.VISIBLE);
        }

        // The gate line appears only when the ticket has a gate, prefixed with "检票口" (ticket gate)
        // and spaces.
        if (StringUtil.isNotEmpty(ticket.gate)) {
            viewHolder.gateText.setVisibility(View.VISIBLE);
            viewHolder.gateText.setText("检票口    " + ticket.gate);
        } else {
            viewHolder.gateText.setVisibility(View.GONE);
        }
    }

    /**
     * Decides the bottom bar from the state string. Any state outside refunding, rescheduling,
     * refunded, issued and rescheduled hides the whole bar and returns early. The buttons inside
     * keep whatever they had from an earlier bind, but they are hidden with the bar.
     */
    private void bindTicketButtons(OrderDetailViewHolder viewHolder, Tickets ticket) {
        // 当票的状态不是 正在退票 正在改签 已退票 出票成功 已改签
        if (!"refunding".equals(ticket.state) && !"rescheduling".equals(ticket.state) && !"refunded".equals(ticket.state)
                && !"issued".equals(ticket.state) && !"rescheduled".equals(ticket.state)) {
            viewHolder.bottomLayout.setVisibility(View.GONE);    // 整个布局隐藏
            return;
        }
        viewHolder.bottomLayout.setVisibility(View.VISIBLE);
        /****************   left_button  ******************/
        // 如果状态为    正在退票 正在改签 已退票
        if ("refunding".equals(ticket.state) || "rescheduling".equals(ticket.state) || "refunded".equals(ticket.state)) {
            // The left label is a status display showing the ticket's state_name, only for the
            // three in-progress or refunded states.
            viewHolder.statusButton.setVisibility(View.VISIBLE);     // left_button显示
            viewHolder.statusButton.setText(ticket.state_name);
        } else {
            viewHolder.statusButton.setVisibility(View.GONE);        // left_button隐藏
        }
        /**************    middle_button    ***************/
        // 投保小贴士   ---->    只有出票成功显示，其他情况全部隐藏
        if ("issued".equals(ticket.state)) {
            viewHolder.policeText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.policeText.setVisibility(View.GONE);
        }
        /***************    right_button  按钮 1   ******************/
        if (("refunded".equals(ticket.state) || "issued".equals(ticket.state))
                && orderList.service_order.order_type == 1) {
            viewHolder.lookButton.setVisibility(View.VISIBLE);
            viewHolder.lookButton.setText("查看原票");
        } else if ("rescheduled".equals(ticket.state) && orderList.service_order.order_type == 0) {
            viewHolder.lookButton.setVisibility(View.VISIBLE);
            viewHolder.lookButton.setText("查看改签");
        } else {
            viewHolder.lookButton.setVisibility(View.GONE);
        }
        /***************    right按钮  按钮   2   ***********/
        if ("issued".equals(ticket.state)) {
            // The change button is possible only for issued tickets whose order_type is 0 or 2.
            // Any other type hides it before the time check.
            if (!(orderList.service_order.order_type == 0 || orderList.service_order.order_type == 2)) {
                viewHolder.endorseButton.setVisibility(View.GONE);
            } else {
                // getTimeStatus takes departure_at in "yyyy-MM-dd HH:mm" form and a 40 × 60 × 1000
                // = 2,400,000 ms window. A result of 2 shows the button in blue, 1 shows it in
                // grey, and anything else hides it. The else-if calls the method again instead of
                // reusing the first result.
                if (DateTimeUtil.getTimeStatus(orderList.service_order.departure_at, "yyyy-MM-dd HH:mm", 40 * 60 * 1000L) == 2) {
                    viewHolder.endorseButton.setVisibility(View.VISIBLE);
                    viewHolder.endorseButton.setBorderColor(context.getResources().getColor(R.color.text_main_blue));
                    viewHolder.endorseButton.setTextColor(context.getResources().getColor(R.color.text_main_blue));
                } else if (DateTimeUtil.getTimeStatus(orderList.service_order.departure_at, "yyyy-MM-dd HH:mm", 40 * 60 * 1000L) == 1) {
                    viewHolder.endorseButton.setVisibility(View.VISIBLE);
                    viewHolder.endorseButton.setBorderColor(context.getResources().getColor(R.color.text_minor_dark));
                    viewHolder.endorseButton.setTextColor(context.getResources().getColor(R.color.text_minor_dark));
                } else {
                    viewHolder.endorseButton.setVisibility(View.GONE);
                }
            }
        } else {
            viewHolder.endorseButton.setVisibility(View.GONE);
        }
        /**************    right按钮  按钮   3   ********************/
        if ("issued".equals(ticket.state)) {
            // Refund follows the same time rules as change but applies to every order_type. It
            // shows only for issued tickets.
            if (DateTimeUtil.getTimeStatus(orderList.service_order.departure_at, "yyyy-MM-dd HH:mm", 40 * 60 * 1000L) == 2) {
                viewHolder.refundButton.setVisibility(View.VISIBLE);
                viewHolder.refundButton.setBorderColor(context.getResources().getColor(R.color.text_main_blue));
                viewHolder.refundButton.setTextColor(context.getResources().getColor(R.color.text_main_blue));
            } else if (DateTimeUtil.getTimeStatus(orderList.service_order.departure_at, "yyyy-MM-dd HH:mm", 40 * 60 * 1000L) == 1) {
                viewHolder.refundButton.setVisibility(View.VISIBLE);
                viewHolder.refundButton.setBorderColor(context.getResources().getColor(R.color.text_minor_dark));
                viewHolder.refundButton.setTextColor(context.getResources().getColor(R.color.text_minor_dark));
            } else {
                viewHolder.refundButton.setVisibility(View.GONE);
            }
        } else {
            viewHolder.refundButton.setVisibility(View.GONE);
        }

        // This must run after the time-based colouring because it overwrites it. A visible,
        // enabled refund button turns grey whenever TrainBase.checkNightTime() returns true, even
        // if the time status chose blue.
        if (viewHolder.refundButton.getVisibility() == View.VISIBLE) {
            if (viewHolder.refundButton.isEnabled() && TrainBase.checkNightTime()) {
                viewHolder.refundButton.setBorderColor(context.getResources().getColor(R.color.text_minor_dark));
                viewHolder.refundButton.setTextColor(context.getResources().getColor(R.color.text_minor_dark));
            }
        }

        // The same night-time override applies to the change button, again after its time-based
        // colour was set.
        if (viewHolder.endorseButton.getVisibility() == View.VISIBLE) {
            if (viewHolder.endorseButton.isEnabled() && TrainBase.checkNightTime()) {
                viewHolder.endorseButton.setBorderColor(context.getResources().getColor(R.color.text_minor_dark));
                viewHolder.endorseButton.setTextColor(context.getResources().getColor(R.color.text_minor_dark));
            }
        }
    }

    /**
     * Keeps each row's widgets after the first lookup. The bottom group holds the status label and
     * three action buttons that bindTicketButtons shows, hides and colours.
     */
    class OrderDetailViewHolder {
        // 投保小贴士
        private TextView policeText;
        // 上部分
        private TextView seatNameText;
        private TextView carriageText;
        private TextView seatNumberText;
        private TextView nameText;
        private TextView idTypeText;
        private TextView idCardText;
        private TextView insuranceText;
        private ImageView insuranceTipIcon;
        private TextView gateText;
        // 下部分
        private View bottomLayout;
        private TextBorderView statusButton;
        private TextBorderView refundButton;    // 退票按钮
        private TextBorderView lookButton;      // 查看原票/改签按钮
        private TextBorderView endorseButton;   // 改签按钮

        public OrderDetailViewHolder(View view) {
            bottomLayout = view.findViewById(R.id.train_order_detail_rl_bottom);
            policeText = (TextView) view.findViewById(R.id.train_order_detail_tv_police);
            statusButton = (TextBorderView) view.findViewById(R.id.train_order_detail_tbv_status);
            lookButton = (TextBorderView) view.findViewById(R.id.train_order_detail_tbv_look);
            refundButton = (TextBorderView) view.findViewById(R.id.train_order_detail_tbv_refund);
            endorseButton = (TextBorderView) view.findViewById(R.id.train_order_detail_tbv_endorse);
            seatNameText = (TextView) view.findViewById(R.id.train_order_detail_tv_seat_name);
            carriageText = (TextView) view.findViewById(R.id.train_order_detail_tv_carriage);
            seatNumberText = (TextView) view.findViewById(R.id.train_order_detail_tv_seat_number);
            nameText = (TextView) view.findViewById(R.id.train_order_detail_tv_name);
            idTypeText = (TextView) view.findViewById(R.id.train_order_detail_tv_id_type);
            idCardText = (TextView) view.findViewById(R.id.train_order_detail_tv_idcard);
            insuranceText = (TextView) view.findViewById(R.id.train_order_detail_tv_insurance);
            insuranceTipIcon = (ImageView) view.findViewById(R.id.train_order_detail_iv_insurance_tip);
            gateText = (TextView) view.findViewById(R.id.train_order_detail_tv_gate);
        }
    }
}
