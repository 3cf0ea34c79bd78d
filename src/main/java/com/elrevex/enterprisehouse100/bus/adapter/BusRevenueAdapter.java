/*
 * Shows the insurance products offered for a bus trip as a single-choice list, with a tip icon on
 * each row. Each row shows either a price and coverage amount or, for the opt-out entry, a
 * suggestion to buy. The checked icon follows each item's isSelect flag, which this adapter only
 * reads. Both taps are passed to the hosting BusRevenueActivity: the tip icon opens the product's
 * tip, and a row tap returns the chosen product as the result.
 */
package com.elrevex.enterprisehouse100.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bus.activity.BusRevenueActivity;
import com.elrevex.enterprisehouse100.bus.bean.BusRevenue;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

public class BusRevenueAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Must be a BusRevenueActivity, because both click handlers cast it to that type.
     */
    private Context context;

    /**
     * Held by reference. The selection state lives in each item's isSelect, so the caller changes
     * that and refreshes the list.
     */
    public List<BusRevenue> revenues;

    public BusRevenueAdapter(Context context, List<BusRevenue> revenues) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.revenues = revenues;
    }

    @Override
    public int getCount() {
        return revenues.size();
    }

    @Override
    public Object getItem(int position) {
        return revenues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RevenueViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_bus_revenue, null);
            holder = new RevenueViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RevenueViewHolder) convertView.getTag();
        }
        final BusRevenue revenue = revenues.get(position);
        // A product named "不购买" (do not buy) is the opt-out entry, and it shows that text and a
        // buy suggestion instead of a price.
        if ("不购买".equals(revenue.product_name)) {
            holder.price.setText("不购买");
            holder.quota.setText("建议购买，安心出行");
        } else {
            // Price is shown per copy and coverage in units of 万, e.g. product_price 5 and
            // ins_quota 20 give "¥5.00/份" and "保额20.00万" if formatTwoDecimals pads to two places.
            holder.price.setText("¥" + StringUtil.formatTwoDecimals(revenue.product_price) + "/份");
            holder.quota.setText("保额" + StringUtil.formatTwoDecimals(revenue.ins_quota) + "万");
        }
        // The icon is reset on every bind so a recycled row does not keep an earlier checked
        // state.
        if (revenue.isSelect)
            holder.choiceIcon.setImageResource(R.mipmap.icon_insurance_selected);
        else
            holder.choiceIcon.setImageResource(R.mipmap.icon_insurance_selected_normal);

        // Listeners capture the final revenue of this bind, so each recycled row reports its
        // current product.
        holder.tipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BusRevenueActivity) context).showRevenueTip(revenue);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BusRevenueActivity) context).returnResult(revenue);
            }
        });

        return convertView;
    }

    class RevenueViewHolder {
        private TextView price, quota;
        private ImageView tipIcon, choiceIcon;

        public RevenueViewHolder(View view) {
            tipIcon = (ImageView) view.findViewById(R.id.bus_revenue_iv_tip);
            choiceIcon = (ImageView) view.findViewById(R.id.bus_revenue_iv_choice);
            price = (TextView) view.findViewById(R.id.bus_revenue_tv_price);
            quota = (TextView) view.findViewById(R.id.bus_revenue_tv_quota);
        }
    }

}
