/*
 * Lists the per-date price breakdown of an order. Each row shows its plan date with the days value
 * in parentheses, and the date's price multiplied by that same value. The single days string
 * passed to the constructor applies to every row.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderInfoBean;

import java.util.List;

/**
 * 价格明细ListView适配器
 */

public class HotelPricePopAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderItemsBean> items;
    /**
     * Kept as text because it is both shown in each row's label before "间" and parsed as the
     * multiplier for each price.
     */
    private String days;

    public HotelPricePopAdapter(Context context, List<HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderItemsBean> items, String days) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.days = days;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PricePopViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_hotel_price_pop, null);
            viewHolder = new PricePopViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PricePopViewHolder) convertView.getTag();
        }

        HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderItemsBean item = items.get(position);
        viewHolder.dateText.setText(item.getPlan_date() + "(" + days + "间)");
        // Both strings are parsed as floats, so a price of "199" with days "2" gives 398.0,
        // printed with a trailing ".0". Text that is not numeric throws NumberFormatException.
        float price = Float.valueOf(item.getPrice()) * Float.valueOf(days);
        viewHolder.priceText.setText(price + "");

        return convertView;
    }

    class PricePopViewHolder {
        private final TextView priceText, dateText;

        public PricePopViewHolder(View view) {
            dateText = (TextView) view.findViewById(R.id.hotel_price_pop_date);
            priceText = (TextView) view.findViewById(R.id.hotel_price_pop_price);
        }
    }

}
