/*
 * Renders international flight search results, one row per result, showing price, times and
 * airports, stops, airline, duration, code-share and next-day markers. One adapter serves both the
 * one-way and the round-trip screens: isDouble picks which leg of each result is drawn and which
 * host activity receives a row tap. Rendering reads the first and last segment of the chosen leg
 * and writes some derived values back into the beans, namely the cleaned airline names and the
 * code-share flag. The Context passed in must be the matching host activity, because taps cast it
 * directly.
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
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDoubleServiceActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightServiceActivity;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceDetailBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.ServiceDetailSegmentBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FlightResultAdapter extends BaseAdapter {

    private Context context;
    private List<FlightServiceResultBean> results = new ArrayList<>();
    private LayoutInflater inflater;
    private boolean isDouble;
    /**
     * Taken from the image loader singleton when a row view is inflated, then reused for every
     * row's airline logo.
     */
    private ImageLoader imageLoader;

    public FlightResultAdapter(Context context, List<FlightServiceResultBean> results, boolean isDouble) {
        this.context = context;
        this.results = results;
        this.isDouble = isDouble;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_flight_service, null);
            // The first getView call always has a null convertView, so this is set before any logo
            // is displayed below.
            imageLoader = ImageLoader.getInstance();
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.price.setText("￥" + results.get(position).displayPrice);

        FlightServiceDetailBean flightBean;
        // On the round-trip screen the row shows the second entry of flightDetails, so each result
        // there needs at least two entries; otherwise the first entry is shown.
        if (isDouble) {
            flightBean = results.get(position).flightDetails.get(1);
        } else {
            flightBean = results.get(position).flightDetails.get(0);
        }
        // The label depends on how many legs the result has, not on isDouble. Two or more details
        // get the round-trip total label, and one gets the plain total label.
        if ((results.get(position).flightDetails.size()) > 1) {
            viewHolder.priceExplain.setText("含税往返总价");
        } else {
            viewHolder.priceExplain.setText("含税总价");
        }
        // The first and last segments give the itinerary's endpoints; for a direct flight both are
        // the same segment. An empty segment list would throw here.
        ServiceDetailSegmentBean segmentsBeanInfo1 = flightBean.segments.get(0);
        ServiceDetailSegmentBean segmentsBeanInfo2 = flightBean.segments.get(flightBean.segments.size() - 1);
        // The segment count drives the stop display. One segment hides it, two show the
        // intermediate city (the first segment's destination), and three or more show a fixed
        // multiple-stops text.
        if (flightBean.segments.size() == 1) {
            viewHolder.transitionIcon.setVisibility(View.GONE);
            viewHolder.stopLayout.setVisibility(View.GONE);
        } else if (flightBean.segments.size() == 2) {
            viewHolder.transitionIcon.setVisibility(View.VISIBLE);
            viewHolder.stopLayout.setVisibility(View.VISIBLE);
            if(segmentsBeanInfo1.dst != null){
                viewHolder.stopAirport.setText(segmentsBeanInfo1.dst.cityName);
            }else{
                viewHolder.stopAirport.setText("");
            }
        } else {
            viewHolder.transitionIcon.setVisibility(View.VISIBLE);
            viewHolder.stopLayout.setVisibility(View.VISIBLE);
            viewHolder.stopAirport.setText("经停多次");
        }
        // When an endpoint object is missing, the time is cleared and only the terminal text is
        // shown. This keeps a recycled row from showing another flight's time.
        if(segmentsBeanInfo1.org != null){
            viewHolder.startTime.setText(extractTime(segmentsBeanInfo1.org.time));
            viewHolder.startAirport.setText(segmentsBeanInfo1.org.code + segmentsBeanInfo1.org.name + segmentsBeanInfo1.orgTerminal);
        }else{
            viewHolder.startTime.setText("");
            viewHolder.startAirport.setText(segmentsBeanInfo1.orgTerminal);
        }

        if(segmentsBeanInfo2.dst != null){
            viewHolder.endTime.setText(extractTime(segmentsBeanInfo2.dst.time));
            viewHolder.endAirport.setText(" " + segmentsBeanInfo2.dst.code + segmentsBeanInfo2.dst.name + segmentsBeanInfo2.dstTerminal);
        }else{
            viewHolder.endTime.setText("");
            viewHolder.endAirport.setText(segmentsBeanInfo2.dstTerminal);
        }

        // The loader fetches the logo from its URL into the icon view.
        imageLoader.displayImage(segmentsBeanInfo1.logo_url, viewHolder.airlineIcon);
        if (!TextUtils.isEmpty(segmentsBeanInfo1.airlineName)) {
            // The pattern removes every whitespace character, so "A B\n" becomes "AB". The cleaned
            // names are stored back into both segments.
            Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");

            segmentsBeanInfo1.airlineName = pattern.matcher(segmentsBeanInfo1.airlineName).replaceAll("");
            segmentsBeanInfo2.airlineName = pattern.matcher(segmentsBeanInfo2.airlineName).replaceAll("");
            // When the airline is the same at both ends, the row shows the first segment's
            // airline, flight number and aircraft type. When the airlines differ, it shows only
            // the first airline followed by an "and others" marker.
            if (segmentsBeanInfo1.airlineName.equals(segmentsBeanInfo2.airlineName)) {
                viewHolder.details.setText(segmentsBeanInfo1.airlineName + segmentsBeanInfo1.flightNo + " 机型:" + segmentsBeanInfo1.planeStyle + " | ");
                viewHolder.flightTime.setText(" " + flightBean.durationHourMinute);
            } else {
                viewHolder.details.setText(segmentsBeanInfo1.airlineName + "...等 | ");
                viewHolder.flightTime.setText(" " + flightBean.durationHourMinute);
            }
        }

        // Any segment marked "Y" makes the leg code-shared. The flag lives on the bean, and this
        // loop only ever sets it to true.
        for (int i = 0; i < flightBean.segments.size(); i++) {
            if ("Y".equals(flightBean.segments.get(i).codeShare)) {
                flightBean.isShare = true;
            }
        }
        if (flightBean.isShare) {
            viewHolder.codeShare.setVisibility(View.VISIBLE);
        } else {
            viewHolder.codeShare.setVisibility(View.GONE);
        }
        // A non-empty nextDay is shown with a day suffix; for example "1" is displayed as "1天".
        if (TextUtils.isEmpty(flightBean.nextDay)) {
            viewHolder.nextDay.setVisibility(View.GONE);
        } else {
            viewHolder.nextDay.setVisibility(View.VISIBLE);
            viewHolder.nextDay.setText(flightBean.nextDay + "天");
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Round-trip rows go to verifyFlight and one-way rows to onResultClicked, and both
                // receive the whole result bean for the tapped position.
                if (isDouble) {
                    ((FlightDoubleServiceActivity) context).verifyFlight(results.get(position));
                } else {
                    ((FlightServiceActivity) context).onResultClicked(results.get(position));
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once per inflated view and stored as its tag.
     */
    class ViewHolder {
        private TextView startTime;
        private TextView startAirport;
        private TextView endTime;
        private TextView endAirport;
        private ImageView transitionIcon;
        private ImageView pauseIcon;
        private LinearLayout transitionLayout;
        private TextView transitionAirport;
        private LinearLayout stopLayout;
        private TextView stopAirport;
        private ImageView airlineIcon;
        private TextView details;
        private TextView visa;
        private TextView price;
        private TextView priceExplain;
        private TextView nextDay;
        private TextView codeShare;
        private TextView flightTime;

        public ViewHolder(View view) {
            startTime = (TextView) view.findViewById(R.id.flight_start_time);
            startAirport = (TextView) view.findViewById(R.id.flight_start_airport);
            endTime = (TextView) view.findViewById(R.id.flight_end_time);
            endAirport = (TextView) view.findViewById(R.id.flight_end_airport);
            transitionIcon = (ImageView) view.findViewById(R.id.transition_icon);
            pauseIcon = (ImageView) view.findViewById(R.id.pause_icon);
            transitionLayout = (LinearLayout) view.findViewById(R.id.transition);
            transitionAirport = (TextView) view.findViewById(R.id.transition_airport);
            stopLayout = (LinearLayout) view.findViewById(R.id.stop);
            stopAirport = (TextView) view.findViewById(R.id.stop_airport);
            airlineIcon = (ImageView) view.findViewById(R.id.flight_airline_icon);
            details = (TextView) view.findViewById(R.id.flight_details);
            visa = (TextView) view.findViewById(R.id.flight_visa);
            price = (TextView) view.findViewById(R.id.flight_price);
            priceExplain = (TextView) view.findViewById(R.id.price_explain);
            nextDay = (TextView) view.findViewById(R.id.next_day);
            codeShare = (TextView) view.findViewById(R.id.code_share);
            flightTime = (TextView) view.findViewById(R.id.flight_time);
        }
    }

    /**
     * Returns the second space-separated token of a timestamp, for example "D 08:30" gives
     * "08:30". Null or empty input gives "", and a non-empty string without a space would throw.
     */
    private String extractTime(String str) {
        return TextUtils.isEmpty(str) ? "" : str.split(" ")[1];
    }
}
