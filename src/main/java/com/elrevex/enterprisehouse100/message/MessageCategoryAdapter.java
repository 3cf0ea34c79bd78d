/*
 * Renders MessageCategory records as item_message_category rows whose title, time and icon come
 * straight from the record. Three extra lines (up, mid, down) are composed per category from its
 * nested data: order_change and reimburse read category.order, approve reads category.approve, and
 * any other category blanks all three lines. Rows are recycled through a ViewHolder in the view
 * tag, and tapping a row passes its record to the hosting MessageCategoryActivity.
 */
package com.elrevex.enterprisehouse100.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageCategoryAdapter extends BaseAdapter {

    private List<MessageCategory> categories = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public MessageCategoryAdapter(Context context, List<MessageCategory> categories) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_category, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MessageCategory category = categories.get(position);
        holder.titleView.setText(category.content);
        holder.timeView.setText(category.updated_at);
        holder.iconView.setImageResource(getIconForCategory(category.category));
        // Each branch writes all three lines so a recycled row never keeps text from a different
        // category. The up line joins the two locations with a dash and adds biz_no after a space
        // only when it is present; for example, begin A, end B and no biz_no give "A - B".
        if ("order_change".equals(category.category)) { //订单改签提醒
            holder.upView.setText(category.order.begin_location + " - " + category.order.end_location +
                (StringUtil.isEmpty(category.order.biz_no) ? "" : " " + category.order.biz_no));
            holder.midView.setText("");
            holder.downView.setText(category.order.begin_at);
        } else if ("reimburse".equals(category.category)) { //报销单的
            // Parts are appended only when non-empty: the begin location, then a dash plus the end
            // location, then biz_no with no separator. A missing begin location therefore leaves
            // the string starting with the dash.
            String str = "";
            if (StringUtil.isNotEmpty(category.order.begin_location)) {
                str += category.order.begin_location;
            }
            if (StringUtil.isNotEmpty(category.order.end_location)) {
                str += " - " + category.order.end_location;
            }
            if (StringUtil.isNotEmpty(category.order.biz_no)) {
                str += category.order.biz_no;
            }
            holder.upView.setText(str);
            holder.midView.setText("");
            // The down line shows the total after a yuan sign, with the amount formatted by
            // StringUtil.formatAmount.
            holder.downView.setText("共计 ¥ " + StringUtil.formatAmount(category.order.reimburse_amount));
        } else if ("approve".equals(category.category)) {  //审批单提醒
            // The initiator label and name are appended only when initiator_name is non-empty.
            holder.upView.setText(category.approve.name +
                (StringUtil.isEmpty(category.approve.initiator_name) ? "" : " 发起人：" + category.approve.initiator_name));
            String str = "";
            // With both locations the mid line reads "begin - end"; with only one, that location
            // alone is shown; with neither, the mid line is cleared to an empty string.
            if (StringUtil.isNotEmpty(category.approve.begin_location) && StringUtil.isNotEmpty(category.approve.end_location)) {
                str = category.approve.begin_location + " - " +
                    category.approve.end_location;
            } else if (StringUtil.isNotEmpty(category.approve.begin_location)) {
                str += category.approve.begin_location;
            } else if (StringUtil.isNotEmpty(category.approve.end_location)) {
                str += category.approve.end_location;
            }
            holder.midView.setText(str);
            // When end_at is empty, the same label is shown with begin_at instead.
            if (StringUtil.isEmpty(category.approve.end_at)) {
                holder.downView.setText("结束时间 " + category.approve.begin_at);
            } else {
                holder.downView.setText("结束时间 " + category.approve.end_at);
            }
        } else {
            holder.upView.setText("");
            holder.midView.setText("");
            holder.downView.setText("");
        }

        // Requires the adapter's context to be a MessageCategoryActivity; any other context throws
        // ClassCastException when a row is tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MessageCategoryActivity) context).openCategory(category);
            }
        });
        return convertView;
    }

    /**
     * Same mapping as in MessageAdapter: inbox and any unknown or null category get the notice
     * icon.
     */
    private int getIconForCategory(String category) {
        int resId = R.mipmap.message_icon_type_notice;
        if ("inbox".equals(category)) {
            resId = R.mipmap.message_icon_type_notice;
        } else if ("order_change".equals(category)) {
            resId = R.mipmap.message_icon_type_order;
        } else if ("approve".equals(category)) {
            resId = R.mipmap.message_icon_type_approval;
        } else if ("reimburse".equals(category)) {
            resId = R.mipmap.message_icon_type_reimburse;
        }
        return resId;
    }

    class ViewHolder {
        private TextView titleView, timeView;
        private ImageView iconView;
        private TextView upView, midView, downView;
        public ViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.message_category_tv_title);
            timeView = (TextView) view.findViewById(R.id.message_category_tv_time);
            iconView = (ImageView) view.findViewById(R.id.message_category_iv_icon);
            upView = (TextView) view.findViewById(R.id.message_category_tv_up);
            midView = (TextView) view.findViewById(R.id.message_category_tv_mid);
            downView = (TextView) view.findViewById(R.id.message_category_tv_down);
        }
    }
}
