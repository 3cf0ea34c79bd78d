/*
 * Binds flight order rows for FlightOrderListActivity through BaseQuickAdapter, which calls
 * convert for each item. An order's route, times, status and price come from its service_order,
 * and a row whose service_order is null falls back to placeholder text. Taps on the delete icon
 * and on the row go to the list activity, so mContext must be a FlightOrderListActivity.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.FlightOrderListActivity;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

/**
 * 机票订单列表的adapter
 */
public class PlaneOrderListAdapter extends BaseQuickAdapter<PlaneInfoBean, BaseViewHolder> {

    /**
     * Passes the row layout id and the initial data, which may be null, to the base adapter.
     */
    public PlaneOrderListAdapter(int layoutResId, @Nullable List<PlaneInfoBean> data) {
        super(layoutResId, data);
    }

    /**
     * Binds one order row. When service_order is null the row shows fixed failure text and its
     * row click listener is cleared in that branch.
     */
    @Override
    protected void convert(BaseViewHolder helper, final PlaneInfoBean item) {
        TextView startCityView = helper.getView(R.id.plane_order_list_from_city);
        TextView backCityView = helper.getView(R.id.plane_order_list_back_city);
        TextView priceView = helper.getView(R.id.plane_order_list_price);
        TextView startTimeView = helper.getView(R.id.single_start);
        TextView endTimeView = helper.getView(R.id.single_end);
        TextView statusView = helper.getView(R.id.single_status);
        ImageView delete = helper.getView(R.id.plane_order_list_iv_delete);
        // Recycled rows may carry listeners from an earlier item; both branches replace or clear the row listener.
        if (item.service_order != null) {
            // A "单程" order shows the arrival city alone; any other order type is appended in
            // parentheses, e.g. arr_city "B" and order_type "T" give "B ( T )".
            if ("单程".equals(item.service_order.order_type)) {
                backCityView.setText(item.service_order.arr_city);
            } else {
                backCityView.setText(item.service_order.arr_city + " ( " + item.service_order.order_type + " )");
            }
            startCityView.setText(item.service_order.dept_city);
            statusView.setText(item.service_order.state);
            startTimeView.setText("出行时间: " + item.service_order.dept_day_time);
            endTimeView.setText("到达时间: " + item.service_order.arr_day_time);
            // etrip出票且改签申请中时价格区显示为空
            if (StringUtil.isNotEmpty(item.service_order.ticket_source) && "etrip".equals(item.service_order.ticket_source)) {
                if (StringUtil.isNotEmpty(item.state) && "改签申请中".equals(item.state)) {
                    priceView.setText("");
                } else {
                    // Only the text before the first dot is shown: "1280.50" becomes "￥1280", and
                    // "900" stays "￥900".
                    priceView.setText("￥" + item.amount.split("\\.")[0]);
                }
            } else {
                priceView.setText("￥" + item.amount.split("\\.")[0]);
            }

            // 允许删除订单
            if (item.can_disable) {
                delete.setVisibility(View.VISIBLE);
            } else {
                delete.setVisibility(View.GONE);
            }


            // Delete forwards the order number to showLoading; the listener is set even while the
            // icon is hidden.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FlightOrderListActivity) mContext).showLoading(item.no);
                }
            });
            // A row tap passes the whole bean to openPlaneOrderPay.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FlightOrderListActivity) mContext).openPlaneOrderPay(item);
                }
            });
        } else {
            helper.itemView.setOnClickListener(null);
            delete.setVisibility(View.GONE);
            // Fixed placeholders overwrite every text a recycled row could still carry from a
            // loaded order.
            startCityView.setText("-获取失败");
            backCityView.setText(" ");
            priceView.setText("￥0.0");
            startTimeView.setText("出行时间: 获取失败");
            endTimeView.setText("到达时间: 获取失败");
            statusView.setText(" ");
        }

    }
}
