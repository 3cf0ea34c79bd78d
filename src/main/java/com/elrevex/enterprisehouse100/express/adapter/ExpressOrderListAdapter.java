/*
 * Binds the express order list: waybill number, sender and receiver provinces, creation time,
 * state, payment type and amount. The context given at construction is cast to
 * ExpressOrderListActivity when the delete icon or the row is tapped, so the cancel dialog and
 * order details are handled by that activity. The state "待收件" is drawn in blue and all others in
 * black. Top and bottom marker views are switched by comparing getParentPosition for the item.
 */
package com.elrevex.enterprisehouse100.express.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.express.activity.ExpressOrderListActivity;
import com.elrevex.enterprisehouse100.express.bean.ExpressOrderListBean;

import java.util.List;

public class ExpressOrderListAdapter extends BaseQuickAdapter<ExpressOrderListBean.DataBean, com.chad.library.adapter.base.BaseViewHolder> {

    /**
     * Must be an ExpressOrderListActivity, since both click handlers cast it to that type; any
     * other context throws ClassCastException on tap.
     */
    private Context context;


    public ExpressOrderListAdapter(Context context, int layoutResId, List data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final ExpressOrderListBean.DataBean item) {
        // getService_order must not return null, because its provinces are read without a check.
        ExpressOrderListBean.DataBean.ServiceOrderBean service_order = item.getService_order();
        helper.setText(R.id.tv_yundanhao, "运单号：" + item.getNo());
        helper.setText(R.id.tv_start_and_end, service_order.getSender_province() + "-" + service_order.getReceiver_province());
        helper.setText(R.id.tv_shoujian_time, item.getCreated_at());
        TextView tv_state = helper.getView(R.id.tv_state);
        ImageView iv_delete = helper.getView(R.id.iv_delete);
        tv_state.setText(item.getState_name());
        // The constant comes first, so a null state name takes the black branch instead of
        // throwing.
        if ("待收件".equals(item.getState_name())) {
            tv_state.setTextColor(mContext.getResources().getColor(R.color.text_main_blue));
        } else {
            tv_state.setTextColor(mContext.getResources().getColor(R.color.text_main_black));
        }
        helper.setText(R.id.tv_pay_style, item.getPay_type_name());
        helper.setText(R.id.tv_amount, "￥" + item.getAmount());
        // The delete icon shows only when the order reports can_disable; GONE also removes the
        // space it takes up.
        if (item.isCan_disable()) {
            iv_delete.setVisibility(View.VISIBLE);
        } else {
            iv_delete.setVisibility(View.GONE);
        }
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ExpressOrderListActivity) context).showCancelDialog(item);
            }
        });

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ExpressOrderListActivity) context).openOrderInfo(item);

            }
        });

        View v_top = helper.getView(R.id.v_top);
        View v_bot = helper.getView(R.id.v_bot);

        // Compares getParentPosition(item) with 0 and with the last index of mData. A result of 0
        // shows only the top view, the last index shows only the bottom view, and anything else
        // hides both. In a one-item list, 0 is both values, and the first branch wins, so only the
        // top view shows.
        if (getParentPosition(item) == 0) {
            v_top.setVisibility(View.VISIBLE);
            v_bot.setVisibility(View.GONE);
        } else if (getParentPosition(item) == mData.size() - 1) {
            v_top.setVisibility(View.GONE);
            v_bot.setVisibility(View.VISIBLE);
        } else {
            v_top.setVisibility(View.GONE);
            v_bot.setVisibility(View.GONE);
        }

    }
}
