/*
 * Binds LabourPlaneList orders into list rows for LabourOrderActivity. It reads the same list
 * instance the activity fills, so the activity's notifyDataSetChanged shows its changes. getView
 * reuses recycled rows through a ViewHolder stored in each row's tag. Taps on a row and on its
 * delete icon are sent back to the hosting activity, so the context passed in must be a
 * LabourOrderActivity.
 */
package com.elrevex.enterprisehouse100.flight.labour;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.labour.labour.LabourPlaneList;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LabourPlaneAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor sets this to the list passed in. The adapter reads that list but never adds
     * to it or removes from it.
     */
    private List<LabourPlaneList> planes = new ArrayList<>();

    public LabourPlaneAdapter(Context context, List<LabourPlaneList> planes) {
        this.context = context;
        this.planes = planes;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return planes.size();
    }

    @Override
    public Object getItem(int position) {
        return planes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, not an order id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row: inflate it and store its holder as the tag.
        // Otherwise the holder saved earlier is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_plane_list_order, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LabourPlaneList plane = planes.get(position);

        holder.fromCityText.setText(plane.service_order.dpt_station);
        holder.backCityText.setText(plane.service_order.arr_station);

        // An empty time still sets the label prefix, so a recycled row never keeps an earlier
        // row's time.
        if(StringUtil.isNotEmpty(plane.service_order.departure_at)){
            holder.startTimeText.setText("出行时间:"+plane.service_order.departure_at);
        }else {
            holder.startTimeText.setText("出行时间:");
        }

        if(StringUtil.isNotEmpty(plane.service_order.arrive_at)){
            holder.arriveTimeText.setText("抵达时间:"+plane.service_order.arrive_at);
        }else {
            holder.arriveTimeText.setText("抵达时间:");
        }

        // The amount is formatted by StringUtil.formatTwoDecimals before the currency sign is
        // added.
        holder.priceText.setText("￥" + StringUtil.formatTwoDecimals(plane.amount));
        holder.statusText.setText(StringUtil.isEmpty(plane.state_name) ? "" : plane.state_name);

        // The delete icon is visible only when can_disable is true.
        if (plane.can_disable) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind, so a recycled row acts on the order it now shows,
        // not the one it first showed.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LabourOrderActivity) context).showCancelDialog(plane);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LabourOrderActivity) context).openDetail(plane);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views, looked up once for each inflated row.
     */
    public class ViewHolder {
        private TextView fromCityText;
        private TextView backCityText;
        private TextView priceText;
        private TextView startTimeText,arriveTimeText;
        private TextView statusText;
        private ImageView deleteIcon;


        public ViewHolder(View itemView) {
            fromCityText = (TextView) itemView.findViewById(R.id.plane_order_list_from_city);
            backCityText = (TextView) itemView.findViewById(R.id.plane_order_list_back_city);
            priceText = (TextView) itemView.findViewById(R.id.plane_order_list_price);
            startTimeText = (TextView) itemView.findViewById(R.id.single_start);
            arriveTimeText = (TextView) itemView.findViewById(R.id.single_end);
            statusText = (TextView) itemView.findViewById(R.id.single_status);
            deleteIcon = (ImageView) itemView.findViewById(R.id.plane_order_list_iv_delete);
        }

    }

}
