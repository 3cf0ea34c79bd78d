/*
 * Shows the passengers of a bus order as list rows, one Tickets entry per row, with the name, the
 * ID type and number, and pickup details once a ticket number exists. It uses the usual
 * recycled-row pattern with a tag-held PassengerViewHolder and keeps the passed list by reference.
 * The list has no click handling.
 */
package com.elrevex.enterprisehouse100.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bus.bean.create.Tickets;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

public class BusPassengerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Kept by reference and not copied; changes need notifyDataSetChanged to appear.
     */
    public List<Tickets> passengers;

    public BusPassengerAdapter(Context context, List<Tickets> passengers) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.passengers = passengers;
    }

    @Override
    public int getCount() {
        return passengers.size();
    }

    @Override
    public Object getItem(int position) {
        return passengers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PassengerViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_bus_passenger, null);
            holder = new PassengerViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PassengerViewHolder) convertView.getTag();
        }
        // Each entry must have a non-null passenger, because name and ID are read from it with no
        // check.
        final Tickets tickets = passengers.get(position);
        holder.name.setText(tickets.passenger.name);
        // ID type name and number are joined with a full-width colon, e.g. type "X" and number
        // "123" give "X：123".
        holder.card.setText(tickets.passenger.id_type_name + "：" + tickets.passenger.id_no);
        // Gate and seat appear only when ticket_no is non-empty. The else branch hides the block
        // without clearing its old text, which stays out of sight.
        if (StringUtil.isNotEmpty(tickets.ticket_no)) {
            holder.pickInfo.setVisibility(View.VISIBLE);
            holder.checkNo.setText(tickets.gate);
            holder.seatNo.setText(tickets.seat_no);
        } else {
            holder.pickInfo.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the row's views. pickInfo is a plain View because it only toggles the visibility of
     * the gate and seat block.
     */
    class PassengerViewHolder {
        private TextView name, card, checkNo, seatNo;
        private View pickInfo;

        public PassengerViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.bus_take_tv_name);
            card = (TextView) view.findViewById(R.id.bus_take_tv_card);
            pickInfo = view.findViewById(R.id.bus_order_detail_rl_pick_info);
            checkNo = (TextView) view.findViewById(R.id.bus_order_detail_tv_check_no);
            seatNo = (TextView) view.findViewById(R.id.bus_order_detail_tv_seat_no);
        }
    }

}
