/*
 * Binds the newer hotel order type to the same recycled row layout used by the history list.
 * Display fields come from each order's service-order part, while the cancel flag is read on the
 * outer order. A delete icon appears only for orders that can be disabled. The hosting context
 * must be OnlineHotelListNewActivity: tapping the icon calls its showCancelDialog, and tapping the
 * row calls its openDetail, both with the whole order rather than its service-order part.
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
import com.elrevex.enterprisehouse100.activity.OnlineHotelListNewActivity;
import com.elrevex.enterprisehouse100.bean.OnlineHotelNew;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

public class OnlineHotelNewAdapter extends BaseAdapter {

    private Context context;

    /**
     * The list is held by reference, so changes made through this field show after
     * notifyDataSetChanged.
     */
    public List<OnlineHotelNew> hotels;

    private LayoutInflater inflater;

    public OnlineHotelNewAdapter(Context context, List<OnlineHotelNew> hotels) {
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
        OnlineHotelNewViewHolder holder = null;
        // A new row is inflated and its holder stored as the tag; a recycled row reuses its holder
        // instead of searching the views again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_online_hotel_order_list, null);
            holder = new OnlineHotelNewViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (OnlineHotelNewViewHolder) convertView.getTag();
        }

        // Everything shown below except the delete flag comes from this nested bean.
        OnlineHotelNew.ServiceOrderBean serviceOrderBean = hotels.get(position).getService_order();
        holder.nameView.setText(serviceOrderBean.getHotel_name());
        // Only the text before "T" is parsed, so a date-time value keeps its date part; an empty
        // value leaves the date null and its view is cleared below.
        CalendarDate startDate = StringUtil.isNotEmpty(serviceOrderBean.getCheck_in_time()) ? CalendarDate.parseDate(serviceOrderBean.getCheck_in_time().split("T")[0]) : null;
        CalendarDate endDate = StringUtil.isNotEmpty(serviceOrderBean.getCheck_out_time()) ? CalendarDate.parseDate(serviceOrderBean.getCheck_out_time().split("T")[0]) : null;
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

        // Nights come from CalendarDate.dayDiff; for example, three nights and two rooms give "住 3
        // 晚 / 2 间", and without both dates only "2 间" is shown.
        String days = (startDate == null || endDate == null ? "" : "住 " + CalendarDate.dayDiff(startDate, endDate) + " 晚 / ");
        days = days + serviceOrderBean.getRoom_unm() + " 间";

        holder.passView.setText("" + days);
        holder.amountView.setText("￥" + serviceOrderBean.getTotal_price());

        holder.statusView.setText(serviceOrderBean.getStatus());
        // GONE removes the icon's space, so non-cancellable rows lay out without it.
        if (hotels.get(position).getCan_disable()) {
            holder.deleteView.setVisibility(View.VISIBLE);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
        // Both listeners are replaced on every bind and look up hotels.get(position) when clicked,
        // so a recycled row acts on the order it now shows.
        holder.deleteView.setOnClickListener(v -> {
            //取消操作
            ((OnlineHotelListNewActivity)context).showCancelDialog(hotels.get(position));
        });

        convertView.setOnClickListener(v -> {
            ((OnlineHotelListNewActivity)context).openDetail(hotels.get(position));
        });

        return convertView;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and then reused.
     */
    class OnlineHotelNewViewHolder {
        private ImageView picView;
        private ImageView deleteView;
        private TextView nameView;
        private TextView startView;
        private TextView endView;
        private TextView statusView;
        private TextView passView;
        private TextView amountView;

        public OnlineHotelNewViewHolder(View view) {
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
