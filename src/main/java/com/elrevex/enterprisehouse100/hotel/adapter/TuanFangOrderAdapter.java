/*
 * Lists group-booking orders, showing hotel name, state, stay length, date range and total amount
 * in each row. The order list is public and is read on every bind. Row taps and the delete icon
 * cast the context to TuanFangOrderListActivity and pass that row's order object, so the adapter
 * must be built with that activity.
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
import com.elrevex.enterprisehouse100.hotel.activity.TuanFangOrderListActivity;
import com.elrevex.enterprisehouse100.hotel.bean.TuanFangBean;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;

import java.util.List;

public class TuanFangOrderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    public List<TuanFangBean.DataBean> orders;

    public TuanFangOrderAdapter(Context context, List<TuanFangBean.DataBean> orders) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.orders = orders;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int i) {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TuanFangOrderHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_lv_tuanfang_list, null);
            holder = new TuanFangOrderHolder(view);
            view.setTag(holder);
        } else {
            holder = (TuanFangOrderHolder) view.getTag();
        }

        TuanFangBean.DataBean bean = orders.get(i);

        // Most row fields come from the nested service order, so every entry needs a non-null
        // getService_order().
        holder.nameText.setText(bean.getService_order().getHotel_name());

        holder.statusText.setText(bean.getState());

        CalendarDate.parseDate(bean.getService_order().getDeparture_date());
        CalendarDate.parseDate(bean.getService_order().getArrival_date());
        // Builds "住N晚 / M间" from the day count and room count. For example, days 2 and 1 room give
        // "住2晚 / 1间".
        holder.durationText.setText("住"+bean.getService_order().getDays()+"晚 / "+bean.getService_order().getRoom_nums()+"间");

        // Shows the arrival and departure dates joined by "至", using the strings as the bean holds
        // them.
        holder.infoText.setText(bean.getService_order().getArrival_date()+"至"+bean.getService_order().getDeparture_date());

        // Puts the full-width yen sign before the amount, which is printed as the bean returns it.
        holder.amountText.setText("￥"+bean.getTotal_amount());

        // The delete icon is visible only for orders that the bean marks can_disable. When set to
        // GONE it takes no space and gets no taps.
        if (bean.isCan_disable()){
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }else {
            holder.deleteIcon.setVisibility(View.GONE);
        }

        // Both listeners capture this row's bean, so the activity receives the order object itself
        // rather than a position.
        holder.deleteIcon.setOnClickListener((v -> ((TuanFangOrderListActivity)context).showCancelDialog(bean)));

        view.setOnClickListener((v -> ((TuanFangOrderListActivity)context).openOrderInfo(bean)));

        return view;
    }

    class TuanFangOrderHolder {
        private final ImageView deleteIcon;
        private final TextView nameText;
        private final TextView amountText;
        private final TextView durationText;
        private final TextView infoText;
        private final TextView statusText;

        public TuanFangOrderHolder(View view) {
            deleteIcon = (ImageView) view.findViewById(R.id.order_iv_delete);
            nameText = (TextView) view.findViewById(R.id.hotel_order_list_tv_name);
            amountText = (TextView) view.findViewById(R.id.hotel_order_list_tv_amount);
            durationText = (TextView) view.findViewById(R.id.hotel_order_list_tv_duration);
            infoText = (TextView) view.findViewById(R.id.hotel_order_list_tv_info);
            statusText = (TextView) view.findViewById(R.id.hotel_order_list_tv_status);
        }
    }

}
