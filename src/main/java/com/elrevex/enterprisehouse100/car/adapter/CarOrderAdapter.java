/*
 * Binds CarOrder items from BaseListAdapter's list into swipeable rows and drives the order list's
 * edit mode. Outside edit mode, a row whose order can_disable can be swiped to show delete, and
 * tapping the row opens the order. The bottom button passes its own label text to
 * CarOrderListActivity as the action to perform, and a long press asks the activity to enter edit
 * mode. In edit mode swiping is off, and the choice icon toggles each order's select field while
 * keeping the activity's select-all state in step. getSelectedOrders, selectAll and isAllSelected
 * read or change those select fields for the activity.
 */
package com.elrevex.enterprisehouse100.car.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter;
import com.elrevex.enterprisehouse100.car.activity.CarOrderListActivity;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.SwipeMenuLayout;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

public class CarOrderAdapter extends BaseListAdapter<CarOrder> {

    /**
     * Read by getView and handleClick at bind and click time. Rows keep the mode they were bound
     * with until the list is refreshed after this changes.
     */
    public boolean editable; //标记其是否是编辑模式

    public CarOrderAdapter(Context context, List<CarOrder> orders) {
        super(context, orders);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_car_order_list, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // items and inflater are inherited from BaseListAdapter.
        final CarOrder order = items.get(position);

        // A history value of exactly 1 shows the finished marker and the top border of the delete
        // button. Any other value hides both.
        if (order.history == 1) {
            viewHolder.historyView.setVisibility(View.VISIBLE);
            viewHolder.deleteTopView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.historyView.setVisibility(View.GONE);
            viewHolder.deleteTopView.setVisibility(View.GONE);
        }

        // While editing, orders that cannot be disabled get INVISIBLE rather than GONE, so the
        // icon still keeps its space in the layout. Swiping is turned off for every row in this
        // mode.
        if (editable) {
            if (order.can_disable) {
                viewHolder.choiceView.setVisibility(View.VISIBLE);
                if (order.select) {
                    viewHolder.choiceView.setImageResource(R.mipmap.icon_choice_bg_orange_select);
                } else {
                    viewHolder.choiceView.setImageResource(R.mipmap.icon_choice_bg_white_bd_gray);
                }
            } else {
                viewHolder.choiceView.setVisibility(View.INVISIBLE);
            }
            viewHolder.swipeLayout.setSwipeEnable(false);
        } else {
            viewHolder.choiceView.setVisibility(View.GONE);
            if (order.can_disable) {
                viewHolder.swipeLayout.setSwipeEnable(true);
            } else {
                viewHolder.swipeLayout.setSwipeEnable(false);
            }
        }

        //顶部显示和时间、乘车人
        if (StringUtil.isNotEmpty(order.service_order.passenger_name)) {
            // The title is the departure time, with " · " and the passenger name appended only
            // when the name is non-empty.
            viewHolder.titleView.setText(order.service_order.departure_time + " · " + order.service_order.passenger_name);
        } else {
            viewHolder.titleView.setText(order.service_order.departure_time);
        }
        //订单状态显示
        viewHolder.statusView.setText(order.service_order.state_name);

        //抢单成功后，订单的抢单成功时间
        if (order.service_order.order_and_strive_time_diff > 0) {
            // The difference is multiplied by 1000 before formatting, so it is read as seconds and
            // formatted as milliseconds; for example, 90 becomes 90000. Zero or negative values
            // clear the text so a recycled row shows nothing stale.
            viewHolder.countView.setText(DateTimeUtil.formatMillisAsText(order.service_order.order_and_strive_time_diff * 1000, true) + "接单");
        } else {
            viewHolder.countView.setText("");
        }

        //出发地和到达地
        viewHolder.departureView.setText(order.service_order.from);
        viewHolder.arriveView.setText(order.service_order.to);

        //底部的操作按钮
        if ("pending".equals(order.service_order.state) || "waiting".equals(order.service_order.state) || "arrived".equals(order.service_order.state)) { //取消订单
            viewHolder.operationView.setVisibility(View.VISIBLE);
            viewHolder.operationView.setText("取消订单");
        } else if ("pending_pay".equals(order.service_order.state) && (StringUtil.isEmpty(order.pay_state) || "pending".equals(order.pay_state))) {
            viewHolder.operationView.setVisibility(View.VISIBLE);
            viewHolder.operationView.setText("去支付");
        } else if (order.can_reimburse && StringUtil.isNotEmpty(order.reimburse_state) && "未报销".equals(order.reimburse_state)) { //申请报销
            viewHolder.operationView.setVisibility(View.VISIBLE);
            viewHolder.operationView.setText("申请报销");
        } else if (!order.can_reimburse && StringUtil.isNotEmpty(order.reimburse_state) && !"未报销".equals(order.reimburse_state)) {
            viewHolder.operationView.setVisibility(View.VISIBLE);
            viewHolder.operationView.setText(order.reimburse_state);
        } else {
            viewHolder.operationView.setVisibility(View.GONE);
        }

        // Each lambda captures this bind's holder and position, and handleClick tells the views
        // apart by id.
        viewHolder.choiceView.setOnClickListener(v -> handleClick(viewHolder, position, v));
        viewHolder.operationView.setOnClickListener(v -> handleClick(viewHolder, position, v));
        viewHolder.deleteView.setOnClickListener(v -> handleClick(viewHolder, position, v));
        viewHolder.contentView.setOnClickListener(v -> handleClick(viewHolder, position, v));
        // Returns false, so the long press is not consumed. Edit mode is requested only when not
        // already editing.
        viewHolder.contentView.setOnLongClickListener(v -> {
            if (!editable) {
                ((CarOrderListActivity) context).enterEditMode();
            }
            return false;
        });

        return view;
    }

    /**
     * Dispatches a tap by view id. For the choice icon, the select-all state is settled from the
     * counts before the flag flips. Deselecting while every item is selected clears select-all.
     * Selecting when all but one are selected sets it; for example, with 5 items and 4 selected, 4
     * + 1 == 5 turns select-all on.
     */
    private void handleClick(ViewHolder viewHolder, int position, View v) {
        final CarOrder order = items.get(position);
        switch (v.getId()) {
            case R.id.car_list_iv_choice:
                if (order.select && getSelectedOrders().size() == items.size()) {
                    ((CarOrderListActivity) context).setAllSelected(false);
                } else if (!order.select && getSelectedOrders().size() + 1 == items.size()) {
                    ((CarOrderListActivity) context).setAllSelected(true);
                }
                order.select = !order.select;
                notifyDataSetChanged();
                break;
            case R.id.car_list_tbv_operation:
                // Ignored in edit mode. The activity gets the button's visible text, which is the
                // only thing here that identifies the action.
                if (!editable) {
                    ((CarOrderListActivity) context).handleOrderAction(viewHolder.operationView.getText().toString(), order);
                }
                break;
            case R.id.car_list_ll_content:
                if (!editable) {
                    ((CarOrderListActivity) context).openOrder(order);
                }
                break;
            // Closes the swipe menu before passing the order's no to deleteOrders.
            case R.id.car_list_tv_delete:
                viewHolder.swipeLayout.closeMenu();
                ((CarOrderListActivity) context).deleteOrders(order.no);
                break;
        }
    }

    /**
     * Builds a new list on each call, in item order. An adapter with no items gives an empty list.
     */
    public List<CarOrder> getSelectedOrders() {
        List<CarOrder> orders = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).select) {
                orders.add(items.get(i));
            }
        }
        return orders;
    }

    /**
     * Only orders with can_disable change; the rest keep their current select value.
     */
    public void selectAll(boolean checked) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).can_disable) {
                items.get(i).select = checked;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Compares the selected count with the count of all items, including those that cannot be
     * disabled. With no items, 0 == 0 gives true.
     */
    public boolean isAllSelected() {
        return getSelectedOrders().size() == items.size();
    }

    class ViewHolder {
        /**
         * Row root that slides to show deleteView; swiping is switched on or off per bind.
         */
        private SwipeMenuLayout swipeLayout;

        private View historyView; //在已完成Tab下的'已完成'文字
        private View deleteTopView; //删除按钮添加的上边框

        private ImageView choiceView;
        private View contentView;

        private TextView titleView;
        private TextView statusView;
        private TextView countView; //接单时间

        private TextView departureView;
        private TextView arriveView;

        private TextBorderView operationView;

        private TextView deleteView; //删除按钮

        public ViewHolder(View itemView) {
            swipeLayout = itemView.findViewById(R.id.car_list_item);
            historyView = itemView.findViewById(R.id.car_list_rl_his);
            deleteTopView = itemView.findViewById(R.id.car_list_v_delete_top);
            choiceView = itemView.findViewById(R.id.car_list_iv_choice);
            contentView = itemView.findViewById(R.id.car_list_ll_content);
            titleView = itemView.findViewById(R.id.car_list_tv_title);
            statusView = itemView.findViewById(R.id.car_list_tv_status);
            countView = itemView.findViewById(R.id.car_list_tv_count);
            departureView = itemView.findViewById(R.id.car_list_tv_departure);
            arriveView = itemView.findViewById(R.id.car_list_tv_arrive);
            operationView = itemView.findViewById(R.id.car_list_tbv_operation);
            deleteView = itemView.findViewById(R.id.car_list_tv_delete);
        }
    }

}
