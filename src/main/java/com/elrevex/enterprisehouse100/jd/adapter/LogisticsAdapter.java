/*
 * Renders the tracking events of one shipment as a vertical timeline, with each row showing the
 * event text, a time and a date. getView fills in the text and splits the event timestamp into a
 * date part and a time part. It then picks the dot image and the connector lines to show from the
 * row's place in the list. The first row gets the reached-point icon, a blue label and no line
 * above it; the last row gets the start icon and no line below it; rows in between keep both
 * lines.
 */
package com.elrevex.enterprisehouse100.jd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.jd.bean.Logistics;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LogisticsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Logistics> tracks = new ArrayList<>();

    public LogisticsAdapter(Context context, List<Logistics> tracks) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.tracks = tracks;
    }

    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return tracks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LogisticsHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_logistics_level1, null);
            holder = new LogisticsHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LogisticsHolder) convertView.getTag();
        }
        Logistics track = tracks.get(position);
        // A non-empty operator is put in square brackets before the content, so operator X with
        // content Y shows "[X]Y"; otherwise only the content is shown.
        if (StringUtil.isNotEmpty(track.operator)) {
            holder.addressText.setText("[" + track.operator + "]" + track.content);
        } else {
            holder.addressText.setText(track.content);
        }
        // msgTime is split on single spaces and needs at least two parts. For "d 08:30:15" the
        // time box gets the first five characters, "08:30", and the date box gets "d". With fewer
        // than two parts neither box is written.
        String[] times = track.msgTime.split(" ");
        if (times.length >= 2) {
            holder.timeText.setText(times[1].substring(0, 5));
            holder.dateText.setText(times[0]);
        }
        // Position 0 is tested first, so a one-item list takes the first-row style and shows no
        // connector line above its dot.
        if (position == 0) {
            holder.pointImage.setImageResource(R.mipmap.icon_express_ok);
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.addressText.setTextColor(context.getResources().getColor(R.color.text_main_blue));
        } else if (position == tracks.size() - 1) {
            holder.pointImage.setImageResource(R.mipmap.start);
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.GONE);
            holder.addressText.setTextColor(context.getResources().getColor(R.color.text_main_black));
        } else {
            holder.pointImage.setImageResource(R.mipmap.stop);
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
            holder.addressText.setTextColor(context.getResources().getColor(R.color.text_main_black));
        }
        return convertView;
    }

    class LogisticsHolder {
        private View topLine;
        private View bottomLine;
        private ImageView pointImage;
        private TextView timeText;
        private TextView dateText;
        private TextView addressText;

        public LogisticsHolder(View view) {
            topLine = view.findViewById(R.id.top_line);
            bottomLine = view.findViewById(R.id.bot_line);
            pointImage = (ImageView) view.findViewById(R.id.img_point);
            timeText = (TextView) view.findViewById(R.id.tv_time_logistics);
            dateText = (TextView) view.findViewById(R.id.tv_date_logistics);
            addressText = (TextView) view.findViewById(R.id.tv_current_address);
        }
    }

}
