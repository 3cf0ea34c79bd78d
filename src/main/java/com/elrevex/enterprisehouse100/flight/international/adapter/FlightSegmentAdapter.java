/*
 * Draws the segments of one journey as a vertical timeline, one row per segment, with dates, local
 * times, airports, flight time, airline, aircraft and the transit point between segments. A row's
 * position in the list chooses which connector line it draws and which endpoints use the larger
 * 14sp text. The journey's first departure and its final arrival are large; inner connection
 * points are small. The useGreenHighlight flag, fixed at construction, only changes the color of
 * the transit label. An actual-carrier panel appears when any of the code-share fields is set.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightListUtils;
import com.elrevex.enterprisehouse100.flight.international.bean.ServiceDetailSegmentBean;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

/**
 * 往返航班信息listView适配器
 */

public class FlightSegmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private  List<ServiceDetailSegmentBean> segments;
    private Context context;
    /**
     * Set once in the constructor: true colors the transit label light green, false colors it
     * blue.
     */
    private boolean useGreenHighlight ;

    public FlightSegmentAdapter(Context context, List<ServiceDetailSegmentBean> segments, boolean useGreenHighlight) {
        this.context = context;
        this.segments = segments;
        this.useGreenHighlight = useGreenHighlight;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return segments.size();
    }

    @Override
    public Object getItem(int position) {
        return segments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DoubleDetailViewHolder holder;
        // A new row is inflated and its holder cached in the tag; a recycled row reuses that
        // holder, which is why every field below is set on every bind.
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_flight_double_detail,null);
            holder=new DoubleDetailViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder= (DoubleDetailViewHolder) convertView.getTag();
        }
        ServiceDetailSegmentBean segmentBean = segments.get(position);

        // Applied on every bind, even though the flag cannot change after construction.
        if(useGreenHighlight){
            holder.transitTextView.setTextColor(ContextCompat.getColor(context,R.color.light_green));//浅绿色
        }else{
            holder.transitTextView.setTextColor(ContextCompat.getColor(context,R.color.blue));//蓝色
        }
        // A single segment gets the standalone line, no transit block, and 14sp text at both ends,
        // since both ends are endpoints of the journey. Every branch sets all four lines and all
        // four text sizes, so a recycled row never keeps the layout of its previous row.
        if(segments.size()==1){
            //只有一段航班
            holder.singleLine.setVisibility(View.VISIBLE);
            holder.startLine.setVisibility(View.GONE);
            holder.endLine.setVisibility(View.GONE);
            holder.centerLine.setVisibility(View.GONE);
            holder.transitLayout.setVisibility(View.GONE);
            holder.startTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            holder.startCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            holder.endTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            holder.endCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        }else{
            //有两段及以上的航班
            holder.singleLine.setVisibility(View.GONE);
            // With three segments, row 0 draws the start line with a large departure and a small
            // arrival. Row 1 draws the center line with small text at both ends. Row 2 draws the
            // end line with a small departure, a large arrival and no transit block.
            if(position==0){
                //开始线
                holder.startLine.setVisibility(View.VISIBLE);
                holder.endLine.setVisibility(View.GONE);
                holder.centerLine.setVisibility(View.GONE);
                holder.transitLayout.setVisibility(View.VISIBLE);
                holder.startTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                holder.startCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                holder.endTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                holder.endCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            }else if(position==segments.size()-1){
                //最后的线
                holder.transitLayout.setVisibility(View.GONE);
                // The last row of a multi-segment journey has no transit block, because nothing
                // follows the final arrival.
                holder.endLine.setVisibility(View.VISIBLE);
                holder.startLine.setVisibility(View.GONE);
                holder.centerLine.setVisibility(View.GONE);
                holder.startTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                holder.startCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                holder.endTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                holder.endCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
            }else{
                //中间的线
                holder.transitLayout.setVisibility(View.VISIBLE);
                // Inner rows keep the transit block after them and use small text at both ends,
                // since both ends are connection points.
                holder.endLine.setVisibility(View.GONE);
                holder.startLine.setVisibility(View.GONE);
                holder.centerLine.setVisibility(View.VISIBLE);
                holder.startTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                holder.startCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                holder.endTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
                holder.endCityView.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
            }
        }

        // If any one of the three carrier fields is non-empty, the actual-carrier panel is shown
        // as text only, the carrier name and code joined by a space. Its logo view is hidden in
        // both branches.
        if(StringUtil.isNotEmpty(segmentBean.carrier) || StringUtil.isNotEmpty(segmentBean.carrierAil) || StringUtil.isNotEmpty(segmentBean.carrierAilName)){
            holder.realAirlineLayout.setVisibility(View.VISIBLE);
            holder.realAirlineLogoView.setVisibility(View.GONE);
            holder.realAirlineNameView.setVisibility(View.VISIBLE);
            holder.realAirlineNameView.setText(segmentBean.carrierAilName+" "+segmentBean.carrier);
        }else{
            holder.realAirlineLayout.setVisibility(View.GONE);
            holder.realAirlineLogoView.setVisibility(View.GONE);
            holder.realAirlineNameView.setVisibility(View.GONE);
        }
        // Both time strings are parsed into calendar dates, which feed the label: month, a dash,
        // day, a space, then the weekday from DateTimeUtil.
        CalendarDate startCalendarDate = FlightListUtils.parseCalendarDate(segmentBean.org.time);
        CalendarDate endCalendarDate = FlightListUtils.parseCalendarDate(segmentBean.dst.time);
        holder.startDateView.setText(startCalendarDate.getMonth()+"-"+startCalendarDate.getDay()+" "+ DateTimeUtil.getWeekday(startCalendarDate));
        holder.endDateView.setText(endCalendarDate.getMonth()+"-"+endCalendarDate.getDay()+" "+ DateTimeUtil.getWeekday(endCalendarDate));
        // The clock part is the second space-separated piece of the time string. An empty or null
        // time shows nothing.
        holder.startTimeView.setText(StringUtil.isNotEmpty(segmentBean.org.time) ? segmentBean.org.time.split(" ")[1] : "");//当地时间
        holder.endTimeView.setText(StringUtil.isNotEmpty(segmentBean.dst.time) ? segmentBean.dst.time.split(" ")[1] : "");//当地时间
        // The airport name and the terminal are joined directly, with no separator.
        holder.startCityView.setText(segmentBean.org.name + segmentBean.orgTerminal);
        holder.endCityView.setText(segmentBean.dst.name + segmentBean.dstTerminal);
        // The duration goes through FlightListUtils.formatDuration here, whereas
        // FlightDetailAdapter shows durationHourMinute unchanged.
        holder.flyTimeView.setText(FlightListUtils.formatDuration(segmentBean.durationHourMinute));
        holder.airlineNameView.setText(segmentBean.airlineName+segmentBean.flightNo);
        // The logo resource is looked up from the airline name.
        holder.airlineLogoView.setImageResource(FlightListUtils.airlineLogoRes(segmentBean.airlineName));
        holder.flightTypeView.setText("机型: "+segmentBean.planeStyle);
        // The transit label shows this segment's arrival city, which is the connection point
        // before the next row. The label is set on every row, but its block is hidden on the last
        // row and on the only row.
        holder.transitCityView.setText(segmentBean.dst.cityName);
        // Cleared on every bind, so it never carries text left over from a recycled row.
        holder.transitFlyTimeView.setText("");
        return convertView;
    }

    /**
     * Caches every view of the row layout. realAirlineLogoView is looked up here, but getView only
     * ever hides it.
     */
    class DoubleDetailViewHolder{
        private RelativeLayout startLine,centerLine,endLine,singleLine;
        private TextView startTimeView;
        private TextView startCityView;
        private TextView startDateView;
        private TextView endDateView;
        private TextView endTimeView;
        private TextView endCityView;
        private TextView flyTimeView;
        private ImageView airlineLogoView;
        private TextView airlineNameView;
        private RelativeLayout realAirlineLayout;
        private ImageView realAirlineLogoView;
        private TextView realAirlineNameView;
        private TextView flightTypeView;
        private RelativeLayout transitLayout;
        private TextView transitCityView;
        private TextView transitFlyTimeView,transitTextView;

        public DoubleDetailViewHolder(View view){
            startLine=(RelativeLayout) view.findViewById(R.id.start_line);
            centerLine=(RelativeLayout) view.findViewById(R.id.center_line);
            endLine=(RelativeLayout) view.findViewById(R.id.end_line);
            singleLine=(RelativeLayout) view.findViewById(R.id.single_line);
            startTimeView=(TextView) view.findViewById(R.id.start_time);
            startCityView=(TextView) view.findViewById(R.id.start_city);
            startDateView=(TextView) view.findViewById(R.id.start_date);
            endDateView=(TextView) view.findViewById(R.id.end_date);
            endTimeView=(TextView)view.findViewById(R.id.end_time);
            endCityView=(TextView) view.findViewById(R.id.end_city);
            flyTimeView=(TextView) view.findViewById(R.id.airline_fly_time);
            airlineNameView=(TextView) view.findViewById(R.id.airline_name);
            realAirlineLayout=(RelativeLayout) view.findViewById(R.id.real_airline_layout);
            realAirlineNameView=(TextView) view.findViewById(R.id.real_airline_name);
            flightTypeView=(TextView) view.findViewById(R.id.flight_type);
            transitLayout=(RelativeLayout) view.findViewById(R.id.transit_layout);
            transitCityView=(TextView) view.findViewById(R.id.transit_city);
            transitFlyTimeView=(TextView) view.findViewById(R.id.transit_fly_time);
            airlineLogoView=(ImageView) view.findViewById(R.id.airline_logo);
            realAirlineLogoView=(ImageView) view.findViewById(R.id.real_airline_logo);
            transitTextView=(TextView) view.findViewById(R.id.transit_text);
        }
    }
}
