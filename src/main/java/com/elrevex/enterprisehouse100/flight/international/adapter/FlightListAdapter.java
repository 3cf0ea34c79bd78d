/*
 * Binds one international flight order to each row of the order list: the cities, the travel
 * times, the price without its fractional part, the state, and an optional delete icon. Route
 * fields come from the order's segments and are read one way for a round trip (order_type "2") and
 * another for a one-way order. Both the row tap and the delete tap cast the adapter's context to
 * FlightOrderListActivity and call it, so the adapter only works when hosted there.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.FlightOrderListActivity;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;

import java.util.List;

public class FlightListAdapter extends BaseQuickAdapter<FlightOrderBean,BaseViewHolder> {

    public FlightListAdapter(int layoutResId, @Nullable List<FlightOrderBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final FlightOrderBean item) {
        ImageView iconArrow = helper.getView(R.id.icon_arrow);
        TextView from = helper.getView(R.id.plane_order_list_from_city);
        TextView backCity = helper.getView(R.id.plane_order_list_back_city);
        TextView price = helper.getView(R.id.plane_order_list_price);
        TextView singleStart = helper.getView(R.id.single_start);
        TextView singleEnd = helper.getView(R.id.single_end);
        TextView singleStatus = helper.getView(R.id.single_status);
        ImageView iv_delete = helper.getView(R.id.plane_order_list_iv_delete);
        // Rows are recycled, so every text field is blanked and the row click cleared when the
        // order is missing. Otherwise the previous order's cities, times, price and tap would stay.
        if (item == null  || item.service_order == null) {
            helper.itemView.setOnClickListener(null);
            iv_delete.setVisibility(View.GONE);
            from.setText("");
            backCity.setText("");
            singleStart.setText("");
            singleEnd.setText("");
            price.setText("");
            singleStatus.setText("");
            return;
        }
        // Route fields are set only when the order has at least one segment. In both branches
        // segment 0 supplies the departure city and the first time.
        if (item.service_order.international_flight_segments != null &&
                item.service_order.international_flight_segments.size() > 0) {
            from.setText(item.service_order.international_flight_segments.get(0).org_city_name);
            //如果是往返
            if ("2".equals(item.service_order.order_type)) {
                String back = "";
                String singleEndStr = "";
                for (int i = 0; i < item.service_order.international_flight_segments.size(); i++) {
                    // The return leg is the segment with voyage_no "2" and segment_no "0". If
                    // several segments match, the last one wins; if none match, the return city
                    // and time stay empty.
                    if ("2".equals(item.service_order.international_flight_segments.get(i).voyage_no) &&
                            "0".equals(item.service_order.international_flight_segments.get(i).segment_no)) {
                        back = item.service_order.international_flight_segments.get(i).org_city_name + " (往返)";
                        singleEndStr = "返程时间:" + formatTime(item.service_order.international_flight_segments.get(i).org_time);
                    }
                }
                iconArrow.setImageResource(R.mipmap.flight_go_and_back_arrow);
                backCity.setText(back);
                singleEnd.setText(singleEndStr);
                singleStart.setText("去程时间:" + formatTime(item.service_order.international_flight_segments.get(0).org_time));
            } else {//单程
                iconArrow.setImageResource(R.mipmap.icon_plane_right_arrow_gray);
                // For a one-way order the last segment gives the final city and the arrival time,
                // so any connections in between are not shown.
                backCity.setText(item.service_order.international_flight_segments.get(item.service_order.international_flight_segments.size() - 1).dst_city_name);
                singleEnd.setText("到达时间:" + formatTime(item.service_order.international_flight_segments.get(item.service_order.international_flight_segments.size() - 1).dst_time));
                singleStart.setText("出行时间:" + formatTime(item.service_order.international_flight_segments.get(0).org_time));
            }
        }
        // Keeps only the part before the first dot: "1234.50" is shown as "￥1234" and "880" as
        // "￥880".
        price.setText("￥" + item.amount.split("\\.")[0]);
        singleStatus.setText(item.state);
        // The delete icon is shown only when can_disable is true. Its tap passes the order number
        // to the activity.
        if (item.can_disable) {
            iv_delete.setVisibility(View.VISIBLE);
        } else iv_delete.setVisibility(View.GONE);

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FlightOrderListActivity)mContext).showLoading(item.no);
            }
        });

        // The listener is set on every bind, so a recycled row opens the order it now shows.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FlightOrderListActivity)mContext).openFlightOrderDetail(item);
            }
        });
    }

    // Drops the fractional part and the seconds, and replaces the 'T' separator with a space
    private String formatTime(String s) {
        if (TextUtils.isEmpty(s)) return "";
        // Worked through for "dT10:30:00.5": cutting at the first dot gives "dT10:30:00". Removing
        // the last three characters gives "dT10:30". Replacing T with a space gives "d 10:30". The
        // part before any dot needs at least three characters.
        String[] s1 = s.split("\\.");
        String s2 = s1[0];
        s2 = s2.substring(0,s2.length() - 3);
        return s2.replace("T"," ");
    }
}
