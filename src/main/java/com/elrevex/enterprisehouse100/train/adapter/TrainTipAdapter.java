/*
 * Serves five fixed ticket-buying tips to a list view, one per row, numbering each row from 1.
 */
package com.elrevex.enterprisehouse100.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

/**
 * The fixed ticket-buying notes of the tips screen, one per row; they state the rules the booking
 * screens enforce.
 */
public class TrainTipAdapter extends BaseAdapter {

    /**
     * The row count and the text come only from this array, so adding an entry adds a row.
     */
    private static final String[] TIPS = {
            "晚22：50-次日6:00，无法购票哦~",
            "单次订单选择人数不允许超过5个",
            "发车前40分钟无法在线退票/改签，您需要去线下窗口操作。",
            "改签需支付改签新票票价及改签手续费，原票实付价格将在改签成功后退还至原账户",
            "如有退款，将在5个工作日内返还至付款账户中",
    };

    private LayoutInflater inflater;

    public TrainTipAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return TIPS.length;
    }

    @Override
    public Object getItem(int position) {
        return TIPS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating with the parent but without attaching keeps the row's layout parameters,
            // and a recycled view is reused as it is.
            convertView = inflater.inflate(R.layout.item_lv_train_tip, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.train_tip_tv_content)).setText((position + 1) + "、" + TIPS[position]);
        return convertView;
    }
}
