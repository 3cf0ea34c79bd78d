/*
 * Feeds a ListView with one row per train ticket of an old-format order, reading a
 * TrainOrderInfoResult once in the constructor. When the order reports isChange(), the constructor
 * builds a single Traintickets from the order's own fields, so a changed order shows as one row;
 * otherwise it copies in the order's ticket list. getView inflates or reuses a row, keeps its
 * widgets in a view holder stored as the row's tag, and fills seat, passenger and insurance text
 * through bindTicket. Insurance is read from the order result, not from the ticket, so every row
 * shows the same insurance line.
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
import com.elrevex.enterprisehouse100.train.bean.old.TrainOrderInfoResult;
import com.elrevex.enterprisehouse100.train.bean.old.Traintickets;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 旧版火车票订单详情适配器
 */

public class TrainOldOrderDetailAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private TrainOrderInfoResult orderResult;
    /**
     * The rows behind the adapter. It is filled only in the constructor, so later changes to the
     * order's ticket list do not appear here.
     */
    private List<Traintickets> tickets = new ArrayList<>();

    public TrainOldOrderDetailAdapter(Context context, TrainOrderInfoResult orderResult) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orderResult = orderResult;
        // A changed order carries its ticket data on the order itself, so it becomes one row built
        // from those fields instead of a copy of its ticket list.
        if (orderResult.order.isChange()) {
            tickets.add(createChangeTicket(orderResult));
        } else {
            tickets.addAll(orderResult.order.traintickets);
        }
    }

    /**
     * Copies order fields into a new ticket one at a time, so a field not copied here keeps its
     * default. Three fields change names on the way: out_order_no becomes change_order_no,
     * change_price_diff becomes change_price, and current_order_no becomes
     * current_change_order_no.
     */
    private Traintickets createChangeTicket(TrainOrderInfoResult orderResult) {
        Traintickets traintickets = new Traintickets();
        traintickets.id = orderResult.order.id;
        traintickets.passengerid = orderResult.order.passengerid;
        traintickets.passenger_name = orderResult.order.passenger_name;
        traintickets.passenger_type = orderResult.order.passenger_type;
        traintickets.id_type = orderResult.order.id_type;
        traintickets.id_card = orderResult.order.id_card;
        traintickets.birthday = orderResult.order.birthday;
        traintickets.seat_class = orderResult.order.seat_class;
        traintickets.seat_class_name = orderResult.order.seat_class_name;
        traintickets.ticket_state_code = orderResult.order.ticket_state_code;
        traintickets.ticket_state = orderResult.order.ticket_state;
        traintickets.ticket_price = orderResult.order.ticket_price;
        traintickets.refund_price = orderResult.order.refund_price;
        traintickets.created_at = orderResult.order.created_at;
        traintickets.updated_at = orderResult.order.updated_at;
        traintickets.seat_no = orderResult.order.seat_no;
        traintickets.p_ticket_no = orderResult.order.p_ticket_no;
        traintickets.real_p_ticket_no = orderResult.order.real_p_ticket_no;
        traintickets.change_order_no = orderResult.order.out_order_no;
        traintickets.change_price = orderResult.order.change_price_diff;
        traintickets.alipay_refund_out_request_no = orderResult.order.alipay_refund_out_request_no;
        traintickets.from_station = orderResult.order.from_station;
        traintickets.to_station = orderResult.order.to_station;
        traintickets.departure_time = orderResult.order.departure_time;
        traintickets.arrival_time = orderResult.order.arrival_time;
        traintickets.service_charge = orderResult.order.service_charge;
        traintickets.kind = orderResult.order.kind;
        traintickets.insurance_no = orderResult.order.insurance_no;
        traintickets.insure_bill_no = orderResult.order.insure_bill_no;
        traintickets.insure_state = orderResult.order.insure_state;
        traintickets.insure_state_text = orderResult.order.insure_state_text;
        traintickets.state = orderResult.order.state;
        traintickets.id_type_text = orderResult.order.id_type_text;
        traintickets.current_change_order_no = orderResult.order.current_order_no;
        return traintickets;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list's order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OldOrderDetailViewHolder viewHolder;
        if (convertView == null) {
            // Inflating without a parent means the XML root's layout_ attributes are not applied
            // from a parent here.
            convertView = inflater.inflate(R.layout.item_lv_train_old_order_detail, null);
            viewHolder = new OldOrderDetailViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A reused row already carries the holder set when it was first inflated, so the tag
            // must not be overwritten anywhere else.
            viewHolder = (OldOrderDetailViewHolder) convertView.getTag();
        }

        Traintickets ticket = tickets.get(position);
        bindTicket(viewHolder, ticket);
        // The bottom area is hidden on every bind, so no old-order row ever shows it, reused or
        // not.
        viewHolder.bottomLayout.setVisibility(View.GONE);
        return convertView;
    }

    private void bindTicket(OldOrderDetailViewHolder viewHolder, Traintickets traintickets) {
        // With no order data the method writes nothing, and a reused row keeps the text of
        // whatever ticket it showed before.
        if (orderResult == null || orderResult.order == null) {
            return;
        }
        viewHolder.seatNameText.setText(traintickets.seat_class_name);
        // seat_no is expected as "carriage,seat". For example "05,12A" gives carriage "05" and
        // seat "12A". "05" alone, or "05,12A,x", clears both fields. "05," splits to a single part
        // because split drops trailing empty strings, so it also clears them.
        if (StringUtil.isEmpty(traintickets.seat_no)) {
            viewHolder.carriageText.setText("");
            viewHolder.seatNumberText.setText("");
        } else {
            String[] seatInfos = traintickets.seat_no.split(",");
            if (seatInfos != null && seatInfos.length == 2) {
                viewHolder.carriageText.setText(seatInfos[0]);
                viewHolder.seatNumberText.setText(seatInfos[1]);
            } else {
                viewHolder.carriageText.setText("");
                viewHolder.seatNumberText.setText("");
            }
        }
        viewHolder.nameText.setText(traintickets.passenger_name);
        viewHolder.idTypeText.setText(traintickets.id_type_text);
        viewHolder.idCardText.setText(traintickets.id_card);

        // With no insurance on the order, the row shows "未选择保险" (no insurance chosen) and hides
        // the tip icon. Otherwise it shows the plan name and the icon.
        if (orderResult.insurance == null) {
            viewHolder.insuranceText.setText("未选择保险");
            viewHolder.insuranceTipIcon.setVisibility(View.GONE);
        } else {
            viewHolder.insuranceText.setText(orderResult.insurance.insure_name);
            viewHolder.insuranceTipIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds each row's widgets, found once at inflation, so rebinding a reused row does no view
     * lookups.
     */
    class OldOrderDetailViewHolder {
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
        // 下部分
        private View bottomLayout;
        private TextBorderView refundButton;

        public OldOrderDetailViewHolder(View view) {
            bottomLayout = view.findViewById(R.id.train_order_detail_rl_bottom);
            policeText = (TextView) view.findViewById(R.id.train_order_detail_tv_police);
            refundButton = (TextBorderView) view.findViewById(R.id.train_order_detail_tbv_refund);
            seatNameText = (TextView) view.findViewById(R.id.train_order_detail_tv_seat_name);
            carriageText = (TextView) view.findViewById(R.id.train_order_detail_tv_carriage);
            seatNumberText = (TextView) view.findViewById(R.id.train_order_detail_tv_seat_number);
            nameText = (TextView) view.findViewById(R.id.train_order_detail_tv_name);
            idTypeText = (TextView) view.findViewById(R.id.train_order_detail_tv_id_type);
            idCardText = (TextView) view.findViewById(R.id.train_order_detail_tv_idcard);
            insuranceText = (TextView) view.findViewById(R.id.train_order_detail_tv_insurance);
            insuranceTipIcon = (ImageView) view.findViewById(R.id.train_order_detail_iv_insurance_tip);
        }
    }
}
