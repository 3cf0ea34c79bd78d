/*
 * Binds a list of coupon beans to list rows, reusing recycled row views through a holder stored in
 * each view's tag. Each row shows one coupon's threshold label, amount, name, expiry and scope.
 * Clicks on the name or the use label go to the hosting screen, which must be a WelfareNewActivity
 * because the stored context is cast to it. The list is held by reference, so its owner changes it
 * in place and then calls notifyDataSetChanged.
 */
package com.elrevex.enterprisehouse100.unified.welfare;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

public class WelfareAdapter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, which is shared rather than
     * copied; that list must not be null, since getCount calls size on it.
     */
    private List<WelfareBean> welfares = new ArrayList<WelfareBean>();

    private Context context;
    private LayoutInflater inflater;

    public WelfareAdapter(Context context, List<WelfareBean> welfares) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        // The position doubles as the id, so ids are not stable when the list is reordered or
        // refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The holder is attached only when the row is inflated; recycled rows return it
            // through getTag, so the findViewById lookups run once per row view.
            convertView = inflater.inflate(R.layout.item_welfare_new, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final WelfareBean welfare = welfares.get(position);
        // A zero threshold shows the plain instant-discount label; otherwise the threshold is
        // embedded in the label through formatTwoDecimals, e.g. full_cut_price 100 gives a
        // spend-100-save label.
        if (welfare.full_cut_price == 0) {
            viewHolder.totalView.setText("立减");
        } else {
            viewHolder.totalView.setText("满" + StringUtil.formatTwoDecimals(welfare.full_cut_price) + "减");

        }
        viewHolder.amountText.setText(StringUtil.formatTwoDecimals(welfare.price));
        viewHolder.nameText.setText(welfare.name);
        viewHolder.timeText.setText("有效期至 " + welfare.expiried_at);
        viewHolder.typeText.setText("使用范围：" + welfare.rule_type_name);

        // The label depends on an exact status match; any other status, including null, shows the
        // use-now text.
        if ("待使用".equals(welfare.status)) {
            viewHolder.useText.setText("使用中...");
        } else {
            viewHolder.useText.setText("立即使用");
        }
        // Listeners are set on every bind, not only at inflation, so a recycled row acts on the
        // coupon now at this position and not on the one it showed before.
        viewHolder.nameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((WelfareNewActivity) context).openTip(welfare);
            }
        });
        viewHolder.useText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((WelfareNewActivity) context).useWelfare(welfare);
            }
        });
        return convertView;
    }

    class ViewHolder {

        private TextView nameText;
        private TextView timeText;
        private TextView typeText;
        private TextBorderView totalView;
        private TextView amountText;
        private TextView useText;

        public ViewHolder(View view) {

            nameText = (TextView) view.findViewById(R.id.welfare_tv_name);
            timeText = (TextView) view.findViewById(R.id.welfare_tv_time);
            typeText = (TextView) view.findViewById(R.id.welfare_tv_type);
            totalView = (TextBorderView) view.findViewById(R.id.welfare_tv_total);
            amountText = (TextView) view.findViewById(R.id.welfare_tv_amount);
            useText = (TextView) view.findViewById(R.id.welfare_tv_use);
        }
    }
}
