/*
 * Shows one collapsible section per package, each holding a header and a nested list of that
 * package's tracking events. getView writes a header from the 1-based package number and the
 * tracking number. It attaches a new LogisticsAdapter over that package's tracks and shows or
 * hides the nested list from the item's isShow flag. Tapping the header flips that flag on the
 * bean and redraws, so the expanded state lives in the data, not in the views.
 */
package com.elrevex.enterprisehouse100.jd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.jd.bean.LogisticsResult;

import java.util.ArrayList;
import java.util.List;

public class LogisticsResultAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<LogisticsResult> logisticsResults = new ArrayList<>();

    public LogisticsResultAdapter(Context context, List<LogisticsResult> logisticsResults) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.logisticsResults = logisticsResults;
    }

    @Override
    public int getCount() {
        return logisticsResults.size();
    }

    @Override
    public Object getItem(int position) {
        return logisticsResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LogisticsResultHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_order_logistics, null);
            holder = new LogisticsResultHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LogisticsResultHolder) convertView.getTag();
        }
        // The package number is position + 1, so the row at position 0 is labelled 1 and the row
        // at position 2 is labelled 3.
        holder.nameText.setText("包裹"+(position+1)+"  物流信息  运单号"+logisticsResults.get(position).tracking_num);

        // A new inner adapter is built on each bind, so a recycled section always lists the tracks
        // of the package it now shows.
        LogisticsAdapter adapter = new LogisticsAdapter(context, logisticsResults.get(position).tracks);
        holder.tracksListView.setAdapter(adapter);

        // When isShow is true the up arrow shows and the track list is visible. When it is false
        // the down arrow shows and GONE removes the list from the layout.
        if (logisticsResults.get(position).isShow) {
            holder.arrowImage.setImageResource(R.mipmap.icon_arrow_up_gray);
            holder.tracksListView.setVisibility(View.VISIBLE);
        } else {
            holder.arrowImage.setImageResource(R.mipmap.icon_arrow_down_gray);
            holder.tracksListView.setVisibility(View.GONE);
        }
        holder.topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping isShow in place and calling notifyDataSetChanged rebinds the section,
                // which runs the visibility branch above with the new value.
                logisticsResults.get(position).isShow = !logisticsResults.get(position).isShow;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class LogisticsResultHolder {
        private View topView;
        private TextView nameText;
        private ImageView arrowImage;
        private ListView tracksListView;

        public LogisticsResultHolder(View view) {
            topView = view.findViewById(R.id.order_logistics_rl_top);
            nameText = (TextView) view.findViewById(R.id.order_logistics_tv_name);
            arrowImage = (ImageView) view.findViewById(R.id.order_logistics_iv_arrow);
            tracksListView = (ListView) view.findViewById(R.id.order_logistics_lv);
        }
    }

}
