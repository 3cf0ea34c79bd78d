/*
 * Binds hotel order rows in a history list to a recycled row layout, showing name, check-in and
 * check-out dates, nights and rooms, price and status. A delete icon appears only for orders that
 * can be disabled. The hosting context must be OnlineHotelListHistoryActivity: tapping the icon
 * calls its showCancelDialog, and tapping the row calls its openDetail.
 */
package com.elrevex.enterprisehouse100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.OnlineHotelListHistoryActivity;
import com.elrevex.enterprisehouse100.bean.OnlineHotel;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

public class OnlineHotelAdapter extends BaseAdapter {

    private Context context;

    /**
     * The list is held by reference, so changes made through this field show after
     * notifyDataSetChanged.
     */
    public List<OnlineHotel> hotels;

    private LayoutInflater inflater;

    public OnlineHotelAdapter(Context context, List<OnlineHotel> hotels) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.hotels = hotels;
    }

    @Override
    public int getCount() {
        return hotels.size();
    }

    @Override
    public Object getItem(int position) {
        return hotels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OnlineHotelViewHolder holder = null;
        // A new row is inflated and its holder stored as the tag; a recycled row reuses its
        // holder, so findViewById runs once per inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_online_hotel_order_list, null);
            holder = new OnlineHotelViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OnlineHotelViewHolder) convertView.getTag();
        }

        final OnlineHotel hotel = hotels.get(position);
        holder.nameView.setText(hotel.hotel_name);
        // Only the text before "T" is parsed, so a value shaped like yyyy-MM-ddTHH:mm:ss keeps
        // just its date part; an empty value leaves the date null.
        CalendarDate startDate = StringUtil.isNotEmpty(hotel.check_in_time) ? CalendarDate.parseDate(hotel.check_in_time.split("T")[0]) : null;
        CalendarDate endDate = StringUtil.isNotEmpty(hotel.check_out_time) ? CalendarDate.parseDate(hotel.check_out_time.split("T")[0]) : null;
        // The date views are cleared when there is no date, so a recycled row does not keep its
        // earlier dates.
        if (startDate != null) {
            holder.startView.setText(startDate.month_day);
        } else {
            holder.startView.setText("");
        }

        if (endDate != null) {
            holder.endView.setText(endDate.month_day);
        } else {
            holder.endView.setText("");
        }

        // Nights come from CalendarDate.dayDiff, so a stay across a month end counts right. Without
        // both dates only the room count is shown.
        String days = (startDate == null || endDate == null ? "" : "住 " + CalendarDate.dayDiff(startDate, endDate) + " 晚 / ");
        // For example, two nights and one room give "住 2 晚 / 1 间", and a missing date gives just
        // "1 间".
        days = days + hotel.room_unm + " 间";

        holder.passView.setText("" + days);
        holder.amountView.setText("￥" + hotel.total_price);

        holder.statusView.setText(hotel.status);
        // INVISIBLE hides the icon but keeps its space, so row content does not shift between
        // orders.
        if (hotels.get(position).can_disable) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on every bind, so a recycled row never keeps an earlier order's
        // handler. It looks up hotels.get(position) at click time, while the row click below uses
        // the order captured at bind.
        holder.deleteView.setOnClickListener(v -> {
            //取消操作
            ((OnlineHotelListHistoryActivity)context).showCancelDialog(hotels.get(position));
        });

        convertView.setOnClickListener(v -> {
            ((OnlineHotelListHistoryActivity)context).openDetail(hotel);

        });

        return convertView;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and then reused for every
     * order bound into that row.
     */
    class OnlineHotelViewHolder {
        private ImageView picView;
        private ImageView deleteView;
        private TextView nameView;
        private TextView startView;
        private TextView endView;
        private TextView statusView;
        private TextView passView;
        private TextView amountView;

        public OnlineHotelViewHolder(View view) {
            picView = (ImageView) view.findViewById(R.id.online_hotel_iv_pic);
            deleteView = (ImageView) view.findViewById(R.id.order_iv_delete);
            nameView = (TextView) view.findViewById(R.id.online_hotel_tv_name);
            startView = (TextView) view.findViewById(R.id.online_hotel_tv_start);
            endView = (TextView) view.findViewById(R.id.online_hotel_tv_end);
            statusView = (TextView) view.findViewById(R.id.online_hotel_tv_status);
            passView = (TextView) view.findViewById(R.id.online_hotel_tv_pass);
            amountView = (TextView) view.findViewById(R.id.online_hotel_tv_amount);
        }
    }

}
