/*
 * Lists round-trip fare combinations, each DetailBean pairing a departure vendor with a return
 * vendor. A row shows both cabin texts, the smaller of the two remaining-seat counts when both are
 * known, and the summed price. Tapping the selection border passes the whole DetailBean to
 * PlaneDoubleDetailActivity.requestBooking, so the context must be that activity.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneDoubleDetailActivity;
import com.elrevex.enterprisehouse100.flight.inland.bean.DetailBean;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 往返的机票详情列表的适配器
 */
public class PlaneDoubleDetailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this with the given list, or with a fresh empty one when null is
     * passed, so getCount never sees null.
     */
    private List<DetailBean> details = new ArrayList<>();

    public PlaneDoubleDetailAdapter(Context context, List<DetailBean> details) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.details = details;
        if (this.details == null) {
            this.details = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return details.size();
    }

    @Override
    public Object getItem(int position) {
        return details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_plane_double_detail, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // detail.departure_vendor and detail.return_vendor are dereferenced without checks, so
        // both must be set on every bean.
        final DetailBean detail = details.get(position);
        // 设置去程和返程的舱位信息
        vh.goPriceView.setText(detail.departure_vendor.cabin_info);
        vh.backPriceView.setText(detail.return_vendor.cabin_info);
        if (StringUtil.isNotEmpty(detail.departure_vendor.cabinCount)
                && StringUtil.isNotEmpty(detail.return_vendor.cabinCount)) {
            String remainCount;
            // The counts are compared as strings with compareTo, and the one that sorts first is
            // shown; for example, "3" and "5" give "剩3张". When the counts are equal, the return
            // vendor's value is used.
            if (detail.departure_vendor.cabinCount.compareTo(detail.return_vendor.cabinCount) < 0) {
                remainCount = detail.departure_vendor.cabinCount;
            } else {
                remainCount = detail.return_vendor.cabinCount;
            }
            vh.remainSeatView.setVisibility(View.VISIBLE);
            vh.remainSeatView.setText("剩" + remainCount + "张");
        } else {
            // Hidden rather than blanked when either count is missing, so a recycled row doesn't
            // keep the previous seat text.
            vh.remainSeatView.setVisibility(View.GONE);
        }
        // The two ry_price values are added before the int cast, so the fraction is dropped once,
        // from the sum. For example, 450.5 + 300.7 = 751.2 shows "￥ 751".
        vh.doublePriceView.setText("￥ " + (int)(detail.departure_vendor.ry_price + detail.return_vendor.ry_price));
        vh.selectedBorderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //用于预定请求的回调
                ((PlaneDoubleDetailActivity) context).requestBooking(detail);
            }
        });
        return convertView;
    }

    /**
     * 往返的机票价格列表item的view容器
     */
    class ViewHolder {
        private TextView goPriceView;
        private TextView backPriceView;
        private TextView remainSeatView;
        private TextView doublePriceView;
        private TextBorderView selectedBorderView;

        public ViewHolder(View view) {
            goPriceView = (TextView) view.findViewById(R.id.plane_go_disprice);
            backPriceView = (TextView) view.findViewById(R.id.plane_back_disprice);
            doublePriceView = (TextView) view.findViewById(R.id.plane_double_price);
            selectedBorderView = (TextBorderView) view.findViewById(R.id.selected);
            remainSeatView = (TextView) view.findViewById(R.id.remain_seat);
        }
    }
}
