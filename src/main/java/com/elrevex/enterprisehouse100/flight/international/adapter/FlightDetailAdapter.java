/*
 * Lists the segments of the first entry in serviceResult.flightDetails, one row per segment, with
 * departure and arrival dates, times and airports plus an airline line. Each row chooses between a
 * plain airline line with a logo and a code-share line that names the carrier actually flown. The
 * row's position decides the footer: rows before the last show the transit city, and the last row
 * shows a local-time notice. splitPart cuts each segment's time string into its date and time
 * parts.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightListUtils;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.ServiceDetailSegmentBean;

/**
 * 航班详情listView适配器
 */

public class FlightDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private FlightServiceResultBean serviceResult;
    private Context context;
    public FlightDetailAdapter(Context context,FlightServiceResultBean serviceResult){
        this.serviceResult=serviceResult;
        this.context=context;
        inflater=LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // Only index 0 of flightDetails is read, so the bean must hold at least one detail. The
        // row count and each row come from that detail's segments.
        return serviceResult.flightDetails.get(0).segments.size();
    }

    @Override
    public Object getItem(int position) {
        return serviceResult.flightDetails.get(0).segments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row views are looked up once per inflated layout and kept in the holder stored in
        // the tag, so rebinding a recycled row needs no lookups.
        final FlightDetailViewHolder holder;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_flight_details,null);
            holder=new FlightDetailViewHolder(convertView);
            convertView.setTag(holder);
        }else{
           holder= (FlightDetailViewHolder) convertView.getTag();
        }
        ServiceDetailSegmentBean segmentBean=serviceResult.flightDetails.get(0).segments.get(position);
        // A time string holds a date part and a clock part separated by a space. Index 0 gives the
        // date and index 1 the clock.
        holder.startDateView.setText(splitPart(segmentBean.org.time,0));
        holder.startTimeView.setText(splitPart(segmentBean.org.time,1));
        // The airport name and the terminal are concatenated with no separator.
        holder.startAirportView.setText(segmentBean.org.name+segmentBean.orgTerminal);
        holder.nextTimeView.setText(segmentBean.durationHourMinute);
        holder.endDateView.setText(splitPart(segmentBean.dst.time,0));
        holder.endTimeView.setText(splitPart(segmentBean.dst.time,1));
        holder.endAirportView.setText(segmentBean.dst.name+segmentBean.dstTerminal);
        // The plain airline line with a logo is used only when all three carrier fields are empty.
        // If any of them is set, the flight is shown as code-share: the marketing flight and
        // aircraft, then the actual carrier's name and code.
        if (TextUtils.isEmpty(segmentBean.carrier) && TextUtils.isEmpty(segmentBean.carrierAil) &&
                TextUtils.isEmpty(segmentBean.carrierAilName)) {
            holder.shareLayout.setVisibility(View.GONE);
            holder.airlineContentLayout.setVisibility(View.VISIBLE);
            holder.airportIconView.setImageResource(FlightListUtils.airlineLogoRes(segmentBean.airlineName));
            holder.airlineContentView.setText(segmentBean.airlineName+segmentBean.flightNo+" 机型:"+segmentBean.planeStyle);
        }else{
            holder.airlineContentLayout.setVisibility(View.GONE);
            holder.shareLayout.setVisibility(View.VISIBLE);
            holder.shareOriginalView.setText(segmentBean.airlineName+segmentBean.flightNo+" 机型:"+segmentBean.planeStyle);
            holder.shareRealityView.setText("该航班为共享航班 实际乘坐 "+segmentBean.carrierAilName+" "+segmentBean.carrier);
        }
        // lookLayout shows only on the last row of a multi-segment trip. With three segments only
        // row 2 shows it, and a single-segment trip never shows it.
        if(getCount()>1 && position==getCount()-1){
            holder.lookLayout.setVisibility(View.VISIBLE);
        }else{
            holder.lookLayout.setVisibility(View.GONE);
        }

        // With three segments, rows 0 and 1 show the transit icon and their arrival city as the
        // connection point. Row 2, or the only row of a one-segment trip, shows instead the note
        // that departure and arrival times are local.
        if(getCount()!=1 && getCount()!=position+1){
            holder.transitIconView.setVisibility(View.VISIBLE);
            holder.transitAirportView.setText("中转 "+segmentBean.dst.cityName);
        }else{
            holder.transitIconView.setVisibility(View.GONE);
            holder.transitAirportView.setText("注意:航班起降时间均为当地时间");
        }

        return convertView;
    }
    /**
     * Holds the row's views so each bind only sets text, images and visibility.
     */
    class FlightDetailViewHolder{
        private TextView startDateView;
        private TextView startTimeView;
        private TextView startAirportView;
        private TextView nextTimeView;
        private TextView endDateView;
        private TextView endTimeView;
        private TextView endAirportView;
        private ImageView transitIconView,pauseIconView;
        private TextView pauseAirportView,transitAirportView;
        private LinearLayout lookLayout,shareLayout;
        private RelativeLayout airlineContentLayout;
        private ImageView airportIconView;
        private TextView airlineContentView;
        private TextView shareOriginalView,shareRealityView;
        public FlightDetailViewHolder(View view){
            lookLayout=(LinearLayout) view.findViewById(R.id.look);
            startDateView=(TextView) view.findViewById(R.id.flight_detail_start_date);
            startTimeView=(TextView) view.findViewById(R.id.flight_detail_start_time);
            startAirportView=(TextView) view.findViewById(R.id.flight_detail_start_airport);
            endDateView=(TextView) view.findViewById(R.id.flight_detail_end_date);
            endTimeView=(TextView) view.findViewById(R.id.flight_detail_end_time);
            endAirportView=(TextView) view.findViewById(R.id.flight_detail_end_airport);
            transitIconView=(ImageView) view.findViewById(R.id.transition_icon);
            pauseIconView=(ImageView) view.findViewById(R.id.pause_icon);
            nextTimeView=(TextView) view.findViewById(R.id.flight_detail_next_time);
            pauseAirportView=(TextView) view.findViewById(R.id.pause_airport);
            transitAirportView=(TextView) view.findViewById(R.id.transition_airport);
            airlineContentLayout=(RelativeLayout) view.findViewById(R.id.airline_content_layout);
            airportIconView=(ImageView) view.findViewById(R.id.flight_detail_airport_icon);
            airlineContentView=(TextView) view.findViewById(R.id.airline_content);
            shareLayout=(LinearLayout) view.findViewById(R.id.share_layout);
            shareOriginalView=(TextView) view.findViewById(R.id.share_original);
            shareRealityView=(TextView) view.findViewById(R.id.share_reality);
        }
    }

    /**
     * Returns "" for null or empty input; otherwise splits on single spaces. For example, "d t"
     * gives "d" at position 0 and "t" at position 1.
     */
    private String splitPart(String str, int position) {
        return TextUtils.isEmpty(str) ? "" : str.split(" ")[position];
    }
}
