/*
 * Shows payment breakdown lines as simple two-column rows, one PayDetailBean per row with its left
 * and right text. It uses the usual recycled-row pattern with a tag-held holder and has no click
 * handling.
 */
package com.elrevex.enterprisehouse100.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bus.bean.PayDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付明细详情Adapter
 */
public class PayDetailAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * The empty initializer is replaced by the constructor argument, so passing null still makes
     * getCount throw.
     */
    private List<PayDetailBean> items = new ArrayList<>();

    public PayDetailAdapter(Context context, List<PayDetailBean> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Kept by reference, so the caller's later edits to the list appear after
        // notifyDataSetChanged.
        this.items = items;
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
        PayDetailViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_bus_pay_detail, null);
            holder = new PayDetailViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PayDetailViewHolder) convertView.getTag();
        }
        // Both columns are set on every bind, so a recycled row shows no text left over from an
        // earlier entry.
        PayDetailBean bean = items.get(position);
        holder.left.setText(bean.left);
        holder.right.setText(bean.right);
        return convertView;
    }

    class PayDetailViewHolder {
        private TextView left, right;

        public PayDetailViewHolder(View view) {
            left = (TextView) view.findViewById(R.id.bus_pay_detail_tv_left);
            right = (TextView) view.findViewById(R.id.bus_pay_detail_tv_right);
        }
    }
}
