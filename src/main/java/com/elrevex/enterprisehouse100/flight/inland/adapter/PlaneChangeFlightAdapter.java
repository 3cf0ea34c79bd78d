/*
 * Shows the flights offered for a ticket change as list rows and hands the tapped flight back to
 * the host screen. getView inflates a row once, keeps its child views in a PlaneChangeViewHolder
 * stored as the view's tag, then fills it from the PlaneChangeFlightBean at that position: times,
 * airports with terminals, airline logo, fare, cabin, and the stop and share markers. A row tap
 * calls returnResult on the Context, so the adapter must be built with a
 * PlaneChangeAirlineActivity. setData swaps in a new list and redraws.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneChangeAirlineActivity;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneChangeFlightBean;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightListUtils;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

// 改签航班列表界面航班的adapter

public class PlaneChangeFlightAdapter extends BaseAdapter {

    private Context context;

    /**
     * Backs every row; getCount, getItem and getView all read it by position, so it must be set
     * before the list is shown.
     */
    private List<PlaneChangeFlightBean> flights;

    private LayoutInflater inflater;


    public PlaneChangeFlightAdapter(Context context, List<PlaneChangeFlightBean> flights) {
        this.context = context;
        this.flights = flights;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Stores the new list reference rather than copying its items, then notifyDataSetChanged makes
     * the ListView call getCount and getView again.
     */
    public void setData(List<PlaneChangeFlightBean> flights) {
        this.flights = flights;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return flights.size();
    }

    @Override
    public Object getItem(int i) {
        return flights.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so an id points to a different flight after setData
        // reorders the list.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaneChangeViewHolder holder;
        // A null convertView means no recycled row is available; otherwise the holder saved in the
        // tag is reused and no findViewById runs.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_plane_service, null);
            holder = new PlaneChangeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PlaneChangeViewHolder) convertView.getTag();
        }

        final PlaneChangeFlightBean bean = flights.get(position);

        holder.startTimeView.setText(bean.startTime);

        holder.endTimeView.setText(bean.endTime);

        // The shortened airport name is followed directly by the terminal with no separator, e.g.
        // "AB机场" and "T2" give "ABT2".
        holder.startAirportView.setText(removeAirportSuffix(bean.startPlace) + bean.dptTerminal);

        holder.endAirportView.setText(removeAirportSuffix(bean.endPlace) + bean.arrTerminal);

        // FlightListUtils picks the logo resource from bean.flight.
        holder.planeIcon.setImageResource(FlightListUtils.airlineLogoRes(bean.flight));

        holder.costView.setText("￥" + bean.allFee);

        holder.discountView.setText(bean.cabin);

        // With no stopFlightInfo, the stop views are hidden.
        if (bean.stopFlightInfo != null) {
            // Only an exact "经停" stop type shows the stop label and icon; any other description
            // hides both. Every branch sets visibility explicitly because a recycled row may still
            // show the markers of the flight it held before.
            if ("经停".equals(bean.stopFlightInfo.stopTypeDesc)) {
                holder.passView.setVisibility(View.VISIBLE);
                holder.pauseIcon.setVisibility(View.VISIBLE);
            } else {
                holder.passView.setVisibility(View.GONE);
                holder.pauseIcon.setVisibility(View.GONE);
            }
        } else {
            holder.passView.setVisibility(View.GONE);
            holder.pauseIcon.setVisibility(View.GONE);
        }

        // The share label is also reset on every bind, for the same recycled-row reason.
        if (bean.share) {
            holder.shareView.setVisibility(View.VISIBLE);
        } else {
            holder.shareView.setVisibility(View.GONE);
        }

        // Airline, number and type are joined, e.g. flight "AB", flightNo "123" and flightType "X"
        // give "AB123 X".
        holder.planeTypeView.setText(bean.flight + bean.flightNo + " " + bean.flightType);

        // A new listener on each bind captures this position's bean, so a recycled row never
        // returns the flight it showed earlier.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlaneChangeAirlineActivity) context).returnResult(bean);
            }
        });

        return convertView;
    }


    /**
     * Removes every "机场" in the name, not only a trailing one, so "AB机场" becomes "AB"; a name
     * StringUtil.isEmpty reports empty gives "", and a name without it passes through unchanged.
     */
    private String removeAirportSuffix(String airportName) {
        String result = "";
        if (StringUtil.isEmpty(airportName)) {
            result = "";
        } else {
            if (airportName.contains("机场")) {
                result = airportName.replace("机场", "");
            } else {
                result = airportName;
            }
        }
        return result;
    }

    /**
     * Looks up the row's child views once when the row is inflated; the ids must exist in
     * item_lv_plane_service or the fields stay null.
     */
    class PlaneChangeViewHolder {

        private TextView startTimeView;
        private TextView endTimeView;
        private TextView startAirportView;
        private TextView endAirportView;
        private ImageView pauseIcon;
        private TextView passView;
        private TextView costView;
        private TextView discountView;
        private ImageView planeIcon;
        private TextView planeTypeView;
        private TextView shareView;

        public PlaneChangeViewHolder(View view) {

            startTimeView = (TextView) view.findViewById(R.id.plane_service_tv_start);

            endTimeView = (TextView) view.findViewById(R.id.plane_service_tv_end);

            startAirportView = (TextView) view.findViewById(R.id.plane_service_tv_start_airport);

            endAirportView = (TextView) view.findViewById(R.id.plane_service_tv_end_airport);

            pauseIcon = (ImageView) view.findViewById(R.id.pause_icon);

            passView = (TextView) view.findViewById(R.id.plane_service_pass);

            costView = (TextView) view.findViewById(R.id.plane_service_tv_cost);

            discountView = (TextView) view.findViewById(R.id.plane_service_tv_discount);

            planeIcon = (ImageView) view.findViewById(R.id.plane_service_iv_icon);

            planeTypeView = (TextView) view.findViewById(R.id.plane_service_tv_plane_type);

            shareView = (TextView) view.findViewById(R.id.plane_service_share);
        }
    }
}
