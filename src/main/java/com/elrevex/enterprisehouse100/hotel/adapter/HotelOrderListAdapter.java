/*
 * Renders hotel orders, each row showing the hotel name, payment type, state, nights and rooms,
 * date range, total amount and an optional delete icon. The hosting context must be a
 * HotelOrderListActivity. A tap on the delete icon calls its showCancelDialog with the bound
 * order, and a tap on the row calls its openOrderInfo. getView recycles rows through a holder tag
 * and reads the nested service order on each bind.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderListActivity;
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderListBean;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 酒店订单列表适配器
 */

public class HotelOrderListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * The field is public and read live by getCount, getItem and getView, so whoever changes it
     * must notify the adapter afterwards.
     */
    public List<HotelOrderListBean.DataBean> orders;

    public HotelOrderListAdapter(Context context, List<HotelOrderListBean.DataBean> orders) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        OrderListViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_hotel_order_list, null);
            viewHolder = new OrderListViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (OrderListViewHolder) convertView.getTag();
        }

        final HotelOrderListBean.DataBean orderBusiness = orders.get(position);
        // Each order must carry a service order, because every field below is read from it without
        // a null check.
        HotelOrderListBean.DataBean.ServiceOrderBean serviceOrderBean = orderBusiness.getService_order();

        viewHolder.nameText.setText(serviceOrderBean.getHotel_name());
        viewHolder.payTypeText.setText(orderBusiness.getPay_type_name());
        viewHolder.statusText.setText(orderBusiness.getState_name());

        CalendarDate departure_date = CalendarDate.parseDate(serviceOrderBean.getDeparture_date());
        CalendarDate arrival_date = CalendarDate.parseDate(serviceOrderBean.getArrival_date());

        // Stays at 1 when either date is missing or fails to parse. For example, a three-night
        // stay in two rooms shows "3晚 2间".
        int days = 1;
        if (departure_date != null && arrival_date != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
                long stayCheckOutDate = format.parse(arrival_date.year_month_day).getTime();
                long lastCheckOutDate = format.parse(departure_date.year_month_day).getTime();
                //得出两个时间的时间差，并且让时间差的格式为天
                long testDays = (lastCheckOutDate - stayCheckOutDate) / 1000 / 60 / 60 / 24;
                days = (int) testDays;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        viewHolder.durationText.setText(days + "晚 " + serviceOrderBean.getRoom_nums() + "间");
        viewHolder.infoText.setText(serviceOrderBean.getArrival_date() + "至" + serviceOrderBean.getDeparture_date());

        // Adds up the per-night prices of the order items and multiplies the sum by the room
        // count. For example, items "300" and "320" with 2 rooms give 1240.0, shown as "￥1240.0".
        // A price that is not numeric makes Double.parseDouble throw.
        double salePrice = 0;
        for (int i = 0; i < serviceOrderBean.getOrder_items().size(); i++) {
            salePrice += Double.parseDouble(serviceOrderBean.getOrder_items().get(i).getPrice());
        }
        viewHolder.amountText.setText("￥" + (salePrice * serviceOrderBean.getRoom_nums()));

        // Visibility is set in both branches because a recycled row may come back with the icon in
        // either state.
        if (orderBusiness.isCan_disable()) {
            viewHolder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteIcon.setVisibility(View.GONE);
        }

        // The lambda captures the order bound in this call, so a tap acts on that order. Casting
        // the context means a host other than HotelOrderListActivity throws ClassCastException
        // when the icon is tapped.
        viewHolder.deleteIcon.setOnClickListener(v -> {
            ((HotelOrderListActivity) context).showCancelDialog(orderBusiness);
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HotelOrderListActivity) context).openOrderInfo(orderBusiness);
            }
        });

        return convertView;
    }

    class OrderListViewHolder {
        private TextView nameText, amountText, durationText, payTypeText, infoText, statusText;
        private ImageView deleteIcon;

        public OrderListViewHolder(View view) {
            nameText = (TextView) view.findViewById(R.id.hotel_order_list_tv_name);
            amountText = (TextView) view.findViewById(R.id.hotel_order_list_tv_amount);
            durationText = (TextView) view.findViewById(R.id.hotel_order_list_tv_duration);
            payTypeText = (TextView) view.findViewById(R.id.hotel_order_list_tv_pay_type);
            infoText = (TextView) view.findViewById(R.id.hotel_order_list_tv_info);
            statusText = (TextView) view.findViewById(R.id.hotel_order_list_tv_status);
            deleteIcon = (ImageView) view.findViewById(R.id.hotel_order_iv_delete);
        }
    }
}
