/*
 * Lists the legs of a flight order in detail, one row per segment. Each row shows departure and
 * arrival date, time and airport, flight duration, airline text, and a logo loaded from the
 * segment's logo_url. formatTime cuts each timestamp at "T" into a date part or a time without
 * seconds. Row position decides the footer: every leg but the last names the connecting city, the
 * last shows a local-time notice, and when there is more than one leg the last row also reveals
 * the look layout.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderSegmentBean;

import java.util.List;

public class SegmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<FlightOrderSegmentBean> segments;
    private Context context;
    /**
     * Obtained from the Universal Image Loader singleton when a row is first inflated, then used
     * by every later bind.
     */
    private ImageLoader imageLoader;

    public SegmentAdapter(Context context, List<FlightOrderSegmentBean> details) {
        this.context = context;
        this.segments = details;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return segments.size();
    }

    @Override
    public Object getItem(int i) {
        return segments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DetailViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_flight_details, null);
            imageLoader = ImageLoader.getInstance();
            viewHolder = new DetailViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DetailViewHolder) view.getTag();
        }
        FlightOrderSegmentBean bean = segments.get(i);
        viewHolder.startDate.setText(formatTime(bean.org_time, 0));
        viewHolder.startTime.setText(formatTime(bean.org_time, 1));
        viewHolder.startAirport.setText(bean.org_name + bean.org_terminal);
        // duration_hour_minute is shown as received, without reformatting.
        viewHolder.flyTime.setText(bean.duration_hour_minute);
        viewHolder.endDate.setText(formatTime(bean.dst_time, 0));
        viewHolder.endTime.setText(formatTime(bean.dst_time, 1));
        viewHolder.endAirport.setText(bean.dst_name + bean.dst_terminal);
        viewHolder.airlineContent.setText(bean.airline_name + bean.flight_no + "机型:" + bean.plan_style);
        // Loads the airline logo from logo_url into the row's icon through the shared image
        // loader.
        imageLoader.displayImage(bean.logo_url, viewHolder.airlineIcon);
        // getCount() == i + 1 marks the last row, so with three legs rows 0 and 1 show the
        // transfer city and row 2 shows the notice.
        if (getCount() == 1 || getCount() == i + 1) { //单段和联程的最后一段是注意事项
            viewHolder.transitionIcon.setVisibility(View.GONE);
            viewHolder.transitionAirport.setText("注意:航班起降时间均为当地时间");
        } else {  //如果不是联程的最后一段就显示下一站
            viewHolder.transitionIcon.setVisibility(View.VISIBLE);
            // The connecting city is this leg's destination, where the next leg leaves from.
            viewHolder.transitionAirport.setText("中转 " + bean.dst_city_name);
        }
        // Shown only on the final row of a multi-leg list: with one segment it stays hidden, and
        // with three only row 2 shows it.
        if (segments.size() > 1 && getCount() - 1 == i) {
            viewHolder.lookLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lookLayout.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Looks up the item_flight_details views once per inflated row so later binds only set
     * content.
     */
    class DetailViewHolder {
        private TextView startDate, startTime, startAirport;
        private ImageView transitionIcon;//中转icon
        private TextView endDate, endTime, endAirport;
        private ImageView pauseIcon;
        private TextView flyTime;//飞行时间
        private TextView pauseAirport;
        private ImageView airlineIcon;//航司图标
        private TextView transitionAirport;//中转城市或注意事项
        private TextView airlineContent;//航司信息
        private LinearLayout lookLayout;

        public DetailViewHolder(View convertView) {
            this.startDate = (TextView) convertView.findViewById(R.id.flight_detail_start_date);
            this.startTime = (TextView) convertView.findViewById(R.id.flight_detail_start_time);
            this.startAirport = (TextView) convertView.findViewById(R.id.flight_detail_start_airport);
            this.endDate = (TextView) convertView.findViewById(R.id.flight_detail_end_date);
            this.endTime = (TextView) convertView.findViewById(R.id.flight_detail_end_time);
            this.endAirport = (TextView) convertView.findViewById(R.id.flight_detail_end_airport);
            this.transitionIcon = (ImageView) convertView.findViewById(R.id.transition_icon);
            this.pauseIcon = (ImageView) convertView.findViewById(R.id.pause_icon);
            this.flyTime = (TextView) convertView.findViewById(R.id.flight_detail_next_time);
            this.pauseAirport = (TextView) convertView.findViewById(R.id.pause_airport);
            this.airlineIcon = (ImageView) convertView.findViewById(R.id.flight_detail_airport_icon);
            this.transitionAirport = (TextView) convertView.findViewById(R.id.transition_airport);
            this.airlineContent = (TextView) convertView.findViewById(R.id.airline_content);
            this.lookLayout = (LinearLayout) convertView.findViewById(R.id.look);
        }
    }

    /**
     * index为0时返回日期部分,否则返回去掉秒的时间部分
     */
    public String formatTime(String time, int index) {
        String val = "";
        // Null or empty input yields an empty string for either index.
        if (TextUtils.isEmpty(time)) {
            val = "";
        } else {
            // Index 0 returns the text before "T" unchanged. Any other index needs a "T" in the
            // input, or timeArr[1] throws ArrayIndexOutOfBoundsException.
            String[] timeArr = time.split("T");
            if (index == 0) {
                val = timeArr[index];
            } else {
                // Fractional seconds after "." are dropped, then the last three characters are
                // cut, so "12:30:45.000" and "12:30:45" both become "12:30". The remaining time
                // part must be at least three characters long.
                timeArr = timeArr[1].split("\\.");
                val = timeArr[0].substring(0, timeArr[0].length() - 3);
            }
        }
        return val;
    }

}
