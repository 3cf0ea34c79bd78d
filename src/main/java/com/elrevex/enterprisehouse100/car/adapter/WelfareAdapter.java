/*
 * Binds WelfareBean entries to item_welfare_new rows. It formats the threshold, amount, name,
 * expiry and scope text, and picks the use button's label from the entry's status. A tap on the
 * name passes the entry to openWelfareTip, and a tap on the use button passes it to handleWelfare;
 * both belong to the hosting CarFinishActivity.
 */
package com.elrevex.enterprisehouse100.car.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.car.activity.CarFinishActivity;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareBean;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

public class WelfareAdapter extends BaseAdapter {
    private Context context;
    private List<WelfareBean> welfares = new ArrayList<>();
    private LayoutInflater inflater;

    public WelfareAdapter(Context context, List<WelfareBean> welfares) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Keeps the caller's list itself, which must be non-null since getCount calls size on it.
        this.welfares = welfares;
    }

    @Override
    public int getCount() {
        return welfares.size();
    }

    @Override
    public Object getItem(int position) {
        return welfares.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates only when no recycled row is offered; the ViewHolder is stored as the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_welfare_new, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final WelfareBean welfare = welfares.get(position);
        // Only an exact 0.0 threshold shows the no-threshold label. Any other value is passed
        // through formatTwoDecimals and placed inside the threshold wording.
        if (welfare.full_cut_price==0.0) {
            viewHolder.totalView.setText("立减");
        } else {
            viewHolder.totalView.setText("满" + StringUtil.formatTwoDecimals(welfare.full_cut_price) + "减");
        }

        // The amount goes through the same formatTwoDecimals helper as the threshold.
        viewHolder.amountView.setText(StringUtil.formatTwoDecimals(welfare.price));
        viewHolder.nameView.setText(welfare.name);
        viewHolder.timeView.setText("有效期至 " + welfare.expiried_at);
        viewHolder.typeView.setText("使用范围：" + welfare.rule_type_name);

        // Only the exact status 待使用 gives the in-use text. Every other status, null included,
        // gives the use-now text, because equals is called on the literal.
        if ("待使用".equals(welfare.status)) {
            viewHolder.useView.setText("使用中...");
        } else {
            viewHolder.useView.setText("立即使用");
        }

        // welfare is final and captured per bind, so each listener acts on the entry bound at that
        // time. Both casts need a CarFinishActivity context.
        viewHolder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CarFinishActivity)context).openWelfareTip(welfare);
            }
        });

        viewHolder.useView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CarFinishActivity)context).handleWelfare(welfare);
            }
        });

        return view;
    }

    class ViewHolder {
        private TextView nameView;
        private TextView timeView;
        private TextView typeView;
        private TextBorderView totalView;
        private TextView amountView;
        private TextView useView;

        public ViewHolder(View view) {
            nameView = view.findViewById(R.id.welfare_tv_name);
            timeView = view.findViewById(R.id.welfare_tv_time);
            typeView = view.findViewById(R.id.welfare_tv_type);
            totalView = view.findViewById(R.id.welfare_tv_total);
            amountView = view.findViewById(R.id.welfare_tv_amount);
            useView = view.findViewById(R.id.welfare_tv_use);
        }
    }
}
