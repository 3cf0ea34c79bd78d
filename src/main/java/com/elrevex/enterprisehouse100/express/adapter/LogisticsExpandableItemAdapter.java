/*
 * Renders the two-level route list: type 0 rows are RouteItem packages and type 1 rows are
 * RoutesBean steps under them. Tapping a package row collapses or expands it at its current
 * adapter position and swaps the arrow icon. Each step row looks up its parent RouteItem and its
 * own index among that parent's children, and draws a timeline from it. The first child gets the
 * done icon and only a bottom line, the last child gets the start icon and only a top line, and
 * the rest get both lines.
 */
package com.elrevex.enterprisehouse100.express.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.express.bean.LogisticsInfoBean;
import com.elrevex.enterprisehouse100.express.bean.RouteItem;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

public class LogisticsExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {


    public LogisticsExpandableItemAdapter(List<MultiItemEntity> data) {
        super(data);
        // These type values must match the item types that RouteItem and RoutesBean report,
        // because convert casts the item by view type.
        addItemType(0, R.layout.item_logistics_level0);
        addItemType(1, R.layout.item_logistics_level1);
    }

    @Override
    protected void convert(final BaseViewHolder helper, MultiItemEntity item) {
        switch (helper.getItemViewType()) {
            case 0:
                final RouteItem routeItem = (RouteItem) item;
                LogisticsInfoBean.DataBean dataBean = routeItem.getDataBean();
                helper.setText(R.id.tv_item_yundanhao, "运单号：" + dataBean.getTransport_no());
                // The stored position is zero-based, so 1 is added; position 0 is shown as "包裹1".
                helper.setText(R.id.tv_baoguo_position, "包裹" + (dataBean.getPosition() + 1));
                helper.itemView.setOnClickListener(view -> {
                    // The position is read when the tap happens, not at bind time, so it is still
                    // right after groups above it have expanded or collapsed.
                    int pos = helper.getAdapterPosition();
                    if (routeItem.isExpanded()) {
                        collapse(pos);
                        helper.setImageResource(R.id.img_arrow, R.mipmap.chevron_u_gy);
                    } else {
                        expand(pos);
                        helper.setImageResource(R.id.img_arrow, R.mipmap.chevron_d_gy);
                    }
                });

                break;
            case 1:
                LogisticsInfoBean.DataBean.RoutesBean routesBean = (LogisticsInfoBean.DataBean.RoutesBean) item;
                if (StringUtil.isNotEmpty(routesBean.getAccept_address())) {
                    // With accept address "X" and remark "Y", this shows "[X]Y"; with an empty
                    // address, only the remark is shown.
                    helper.setText(R.id.tv_current_address, "[" + routesBean.getAccept_address() + "]" + routesBean.getRemark());
                } else {
                    helper.setText(R.id.tv_current_address, routesBean.getRemark());
                }
                View top_line = helper.getView(R.id.top_line);
                View bot_line = helper.getView(R.id.bot_line);
                ImageView img_point = helper.getView(R.id.img_point);
                // Split on a space. The first part goes to the date view, and the first five
                // characters of the second part go to the time view, e.g. "12:34:56" shows as
                // "12:34". With fewer than two parts, neither view is set here.
                String[] times = routesBean.getAccept_time().split(" ");
                if (times.length >= 2) {
                    helper.setText(R.id.tv_time_logistics, times[1].substring(0, 5));
                    helper.setText(R.id.tv_date_logistics, times[0]);
                }
                int parentPos = getParentPosition(item);
                // The cast holds because the parent row of a step is always a RouteItem package
                // row.
                RouteItem ritem = (RouteItem) getData().get(parentPos);
                int childPosition = ritem.getSubItemPosition((LogisticsInfoBean.DataBean.RoutesBean) item);
                // Children were added from the last route to the first, so index 0 is the latest
                // step. With three children, index 0 gets the done icon, 2 the start icon and 1
                // the stop icon. A single child is index 0 and takes the first branch.
                if (childPosition == 0) {
                    img_point.setImageResource(R.mipmap.icon_express_ok);
                    top_line.setVisibility(View.GONE);
                    bot_line.setVisibility(View.VISIBLE);
                    helper.setTextColor(R.id.tv_current_address, mContext.getResources().getColor(R.color.text_main_blue));
                } else if (childPosition == ritem.getSubItems().size() - 1) {
                    img_point.setImageResource(R.mipmap.start);
                    top_line.setVisibility(View.VISIBLE);
                    bot_line.setVisibility(View.GONE);
                    helper.setTextColor(R.id.tv_current_address, mContext.getResources().getColor(R.color.text_main_black));
                } else {
                    img_point.setImageResource(R.mipmap.stop);
                    top_line.setVisibility(View.VISIBLE);
                    bot_line.setVisibility(View.VISIBLE);
                    helper.setTextColor(R.id.tv_current_address, mContext.getResources().getColor(R.color.text_main_black));
                }
                break;
            default:
                break;
        }

    }

}
