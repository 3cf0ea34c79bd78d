/*
 * Renders each leg of a flight order as one row, with a timeline connector whose shape depends on
 * where the row sits in the itinerary. getView reuses rows through a view holder. It sets
 * connector visibility and text sizes from the row position, and shows operating-carrier text when
 * any carrier field is present. Each segment's departure and arrival timestamps are split at "T"
 * into a date line and a five-character clock time. FlightListUtils handles date parsing, duration
 * formatting and logo lookup. The isDouble flag given at construction changes only the colour of
 * the transit label.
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
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderSegmentBean;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;

public class FlightOrderSegmentAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Backing list read on every call; getView compares positions against its current size, so
     * after changing it the adapter must be told through notifyDataSetChanged before rows are
     * redrawn.
     */
    private ArrayList<FlightOrderSegmentBean> segments;
    private Context context;
    /**
     * Chooses only the transit label colour: light green when true, blue otherwise. Layout and
     * text are the same either way.
     */
    private boolean isDouble;

    public FlightOrderSegmentAdapter(Context context, ArrayList<FlightOrderSegmentBean> segments, boolean isDouble) {
        this.context = context;
        this.segments = segments;
        this.isDouble = isDouble;
        inflater = LayoutInflater.from(context);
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

    /**
     * Binds segment i into a recycled or newly inflated row. Because rows are reused, every branch
     * below sets all four connectors, the transit block and all four text sizes, so nothing left
     * from a previous position survives.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SegmentViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_flight_double_detail, null);
            viewHolder = new SegmentViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (SegmentViewHolder) view.getTag();
        }
        FlightOrderSegmentBean segmentBean = segments.get(i);

        if (isDouble) {
            viewHolder.transitText.setTextColor(ContextCompat.getColor(context, R.color.light_green));
        } else {
            viewHolder.transitText.setTextColor(ContextCompat.getColor(context, R.color.blue));
        }
        // A one-leg itinerary uses the single connector, hides the transit block and draws both
        // ends at 14sp.
        if (segments.size() == 1) {
            viewHolder.singleLine.setVisibility(View.VISIBLE);
            viewHolder.startLine.setVisibility(View.GONE);
            viewHolder.endLine.setVisibility(View.GONE);
            viewHolder.centerLine.setVisibility(View.GONE);
            viewHolder.transitLayout.setVisibility(View.GONE);
            viewHolder.startTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            viewHolder.startCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            viewHolder.endTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            viewHolder.endCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else {
            viewHolder.singleLine.setVisibility(View.GONE);
            // With several legs, the first row enlarges its departure (14sp) and shrinks its
            // arrival (12sp), the last row does the reverse, and middle rows use 12sp throughout.
            // With three segments, i=0 takes startLine, i=1 centerLine and i=2 endLine; with two
            // there is no middle row.
            if (i == 0) {
                viewHolder.startLine.setVisibility(View.VISIBLE);
                viewHolder.endLine.setVisibility(View.GONE);
                viewHolder.centerLine.setVisibility(View.GONE);
                viewHolder.transitLayout.setVisibility(View.VISIBLE);
                viewHolder.startTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                viewHolder.startCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                viewHolder.endTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                viewHolder.endCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else if (i == segments.size() - 1) {
                // The last leg has no onward connection, so its transit block is hidden.
                viewHolder.transitLayout.setVisibility(View.GONE);
                viewHolder.endLine.setVisibility(View.VISIBLE);
                viewHolder.startLine.setVisibility(View.GONE);
                viewHolder.centerLine.setVisibility(View.GONE);
                viewHolder.startTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                viewHolder.startCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                viewHolder.endTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                viewHolder.endCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else {
                // Middle legs keep the transit block because another leg follows them.
                viewHolder.transitLayout.setVisibility(View.VISIBLE);
                viewHolder.endLine.setVisibility(View.GONE);
                viewHolder.startLine.setVisibility(View.GONE);
                viewHolder.centerLine.setVisibility(View.VISIBLE);
                viewHolder.startTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                viewHolder.startCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                viewHolder.endTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                viewHolder.endCity.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            }
        }
        // The operating-carrier line appears when any of the three carrier fields is non-empty,
        // but its text is always carrier_ail_name, a space, then carrier. The separate logo view
        // stays hidden in both branches.
        if (StringUtil.isNotEmpty(segmentBean.carrier) || StringUtil.isNotEmpty(segmentBean.carrier_ail) || StringUtil.isNotEmpty(segmentBean.carrier_ail_name)) {
            viewHolder.realAirlineLayout.setVisibility(View.VISIBLE);
            viewHolder.realAirlineLogo.setVisibility(View.GONE);
            viewHolder.realAirlineName.setVisibility(View.VISIBLE);
            viewHolder.realAirlineName.setText(segmentBean.carrier_ail_name + " " + segmentBean.carrier);
        } else {
            viewHolder.realAirlineLayout.setVisibility(View.GONE);
            viewHolder.realAirlineLogo.setVisibility(View.GONE);
            viewHolder.realAirlineName.setVisibility(View.GONE);
        }
        // Only the text before "T" is parsed as a calendar date, so org_time and dst_time must
        // contain a "T". The date line shows month, a dash, day and the weekday computed from the
        // same CalendarDate.
        CalendarDate startCalendarDate = FlightListUtils.parseCalendarDate(segmentBean.org_time.split("T")[0]);
        CalendarDate endCalendarDate = FlightListUtils.parseCalendarDate(segmentBean.dst_time.split("T")[0]);

        viewHolder.startDate.setText(startCalendarDate.getMonth() + "-" + startCalendarDate.getDay() + " " + DateTimeUtil.getWeekday(startCalendarDate));
        viewHolder.endDate.setText(endCalendarDate.getMonth() + "-" + endCalendarDate.getDay() + " " + DateTimeUtil.getWeekday(endCalendarDate));

        // The first five characters after "T" form the clock time, e.g. "08:30:00" becomes
        // "08:30". A time part shorter than five characters throws
        // StringIndexOutOfBoundsException, and a timestamp with no "T" throws
        // ArrayIndexOutOfBoundsException.
        String start_time = segmentBean.org_time.split("T")[1].substring(0, 5);
        String end_time = segmentBean.dst_time.split("T")[1].substring(0, 5);
        viewHolder.startTime.setText(start_time);
        viewHolder.endTime.setText(end_time);
        // Airport name and terminal are joined with no separator between them.
        viewHolder.startCity.setText(segmentBean.org_name + segmentBean.org_terminal);
        viewHolder.endCity.setText(segmentBean.dst_name + segmentBean.dst_terminal);
        viewHolder.flyTime.setText(FlightListUtils.formatDuration(segmentBean.duration_hour_minute));
        viewHolder.airlineName.setText(segmentBean.airline_name + segmentBean.flight_no);
        // The logo is a drawable resource chosen by airline name, not a downloaded image.
        viewHolder.airlineLogo.setImageResource(FlightListUtils.airlineLogoRes(segmentBean.airline_name));
        viewHolder.flightType.setText("机型: " + segmentBean.plan_style);
        // The transit stop shown under this row is this leg's destination city, where the
        // following leg departs.
        viewHolder.transitCity.setText(segmentBean.dst_city_name);
        // Cleared on every bind so a recycled row never keeps text set for another position.
        viewHolder.transitFlyTime.setText("");
        return view;
    }

    /**
     * Caches the view lookups of item_flight_double_detail once per inflated row. Every id must
     * exist in that layout, since findViewById returns null for a missing id and the first setter
     * call on that field would then throw.
     */
    class SegmentViewHolder {
        private RelativeLayout singleLine, startLine, centerLine, endLine;//一根线,上线,中间线,下线
        private TextView startTime, startCity;
        private TextView startDate, endDate;
        private TextView endTime, endCity;
        private TextView flyTime, airlineName;//飞行时间,航线
        private ImageView airlineLogo, realAirlineLogo;//航司图标,真实航司图标
        private RelativeLayout realAirlineLayout;//真实航司
        private TextView realAirlineName, flightType;//真实航司名称,机型
        private RelativeLayout transitLayout;//中转layout
        private TextView transitCity, transitFlyTime;//中转地名称,中转飞行时间
        private TextView transitText;

        public SegmentViewHolder(View convertView) {
            this.startLine = (RelativeLayout) convertView.findViewById(R.id.start_line);
            this.centerLine = (RelativeLayout) convertView.findViewById(R.id.center_line);
            this.endLine = (RelativeLayout) convertView.findViewById(R.id.end_line);
            this.singleLine = (RelativeLayout) convertView.findViewById(R.id.single_line);
            this.startTime = (TextView) convertView.findViewById(R.id.start_time);
            this.startCity = (TextView) convertView.findViewById(R.id.start_city);
            this.startDate = (TextView) convertView.findViewById(R.id.start_date);
            this.endDate = (TextView) convertView.findViewById(R.id.end_date);
            this.endTime = (TextView) convertView.findViewById(R.id.end_time);
            this.endCity = (TextView) convertView.findViewById(R.id.end_city);
            this.flyTime = (TextView) convertView.findViewById(R.id.airline_fly_time);
            this.airlineName = (TextView) convertView.findViewById(R.id.airline_name);
            this.realAirlineLayout = (RelativeLayout) convertView.findViewById(R.id.real_airline_layout);
            this.realAirlineName = (TextView) convertView.findViewById(R.id.real_airline_name);
            this.flightType = (TextView) convertView.findViewById(R.id.flight_type);
            this.transitLayout = (RelativeLayout) convertView.findViewById(R.id.transit_layout);
            this.transitCity = (TextView) convertView.findViewById(R.id.transit_city);
            this.transitFlyTime = (TextView) convertView.findViewById(R.id.transit_fly_time);
            this.airlineLogo = (ImageView) convertView.findViewById(R.id.airline_logo);
            this.realAirlineLogo = (ImageView) convertView.findViewById(R.id.real_airline_logo);
            transitText = (TextView) convertView.findViewById(R.id.transit_text);
        }
    }
}
