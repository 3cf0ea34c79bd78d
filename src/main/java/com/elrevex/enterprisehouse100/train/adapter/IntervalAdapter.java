/*
 * Lists connecting or transfer train options around a fixed station, stationName, in one of two
 * directions. For direction 0 each row reads from_station, to_station, stationName, with the
 * middle stop highlighted. For any other direction it reads from_station, stationName, to_station,
 * with the last stop highlighted. Only the first row shows a header, whose icon also depends on
 * direction, and tapping any row passes its TrainInterval to the hosting TrainIntervalActivity.
 */
package com.elrevex.enterprisehouse100.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.train.activity.TrainIntervalActivity;
import com.elrevex.enterprisehouse100.train.bean.TrainInterval;

import java.util.List;

/**
 * 用途：联程或中转
 */
public class IntervalAdapter extends BaseAdapter {
    private List<TrainInterval> intervals;
    private LayoutInflater inflater;
    private Context context;
    /**
     * A value of 0 selects the first route layout below; any other value selects the second.
     */
    private int direction;
    private String stationName;

    public IntervalAdapter(Context context, List<TrainInterval> intervals, int direction, String stationName) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.intervals = intervals;
        this.direction = direction;
        this.stationName = stationName;
    }

    @Override
    public int getCount() {
        return intervals.size();
    }

    @Override
    public Object getItem(int position) {
        return intervals.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IntervalHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_train_interval, null);
            holder = new IntervalHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (IntervalHolder) convertView.getTag();
        }
        final TrainInterval interval = intervals.get(position);
        // The header shows only on row 0; every other row sets it to GONE explicitly, because a
        // recycled row may have been row 0 before.
        if (position == 0) {
            holder.topView.setVisibility(View.VISIBLE);
            if (direction == 0) {
                holder.tagIcon.setImageResource(R.mipmap.train_interval_icon_low);
            } else {
                holder.tagIcon.setImageResource(R.mipmap.train_interval_icon_more);
            }
        } else {
            holder.topView.setVisibility(View.GONE);
        }
        holder.tipText.setText(interval.memo);
        // Appends the unit character to the seat count, so 5 seats gives 5张.
        holder.countText.setText(interval.seats + "张");
        holder.seatText.setText(interval.seat_class_name);

        holder.startText.setText(interval.from_station);
        // Each branch sets both texts and both colors so that a recycled row never keeps the other
        // direction's styling. Example with from A, to B and stationName C: direction 0 gives
        // start A, mid B in blue and end C in black, while direction 1 gives A, then C in black,
        // then B in blue.
        if (direction == 0) {
            holder.midText.setText(interval.to_station);
            holder.endText.setText(stationName);
            holder.midText.setTextColor(context.getResources().getColor(R.color.text_main_blue));
            holder.endText.setTextColor(context.getResources().getColor(R.color.text_main_black));
        } else {
            holder.midText.setText(stationName);
            holder.endText.setText(interval.to_station);
            holder.midText.setTextColor(context.getResources().getColor(R.color.text_main_black));
            holder.endText.setTextColor(context.getResources().getColor(R.color.text_main_blue));
        }

        // The context must be a TrainIntervalActivity, because the tap casts it to that type
        // before querying the train.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TrainIntervalActivity) context).queryTrainInfo(interval);
            }
        });
        return convertView;
    }

    class IntervalHolder {
        private View topView;
        private ImageView tagIcon;
        private TextView startText;
        private TextView midText;
        private TextView endText;
        private TextView tipText;
        private TextView countText;
        private TextView seatText;

        public IntervalHolder(View convertView) {
            topView = convertView.findViewById(R.id.train_interval_rl_top);
            tagIcon = (ImageView) convertView.findViewById(R.id.train_interval_iv_tag);
            startText = (TextView) convertView.findViewById(R.id.train_interval_tv_start);
            midText = (TextView) convertView.findViewById(R.id.train_interval_tv_mid);
            endText = (TextView) convertView.findViewById(R.id.train_interval_tv_end);
            tipText = (TextView) convertView.findViewById(R.id.train_interval_tv_tip);
            countText = (TextView) convertView.findViewById(R.id.train_interval_tv_count);
            seatText = (TextView) convertView.findViewById(R.id.train_interval_tv_seat);
        }
    }
}
