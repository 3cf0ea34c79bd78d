/*
 * Lists flight options for a route, one row per PlaneServiceBean. Each row shows times, airports
 * with terminals, the carrier and flight number, the price, the discount, stopover and code-share
 * marks, and the airline logo loaded through Universal Image Loader. Rows are reused through a
 * holder kept in the view's tag. Binding also writes back to the bean: when flightNum differs from
 * actFlightNum, isShare is set to true, but only on rows that have been bound at least once.
 * Tapping a row passes its bean to the hosting PlaneServiceActivity through selectService.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneServiceActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneUtils;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaneServiceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public and holding the caller's list, so the owner can read or change the same beans the
     * rows show.
     */
    public List<PlaneServiceBean> services=new ArrayList<>();
    private ImageLoader imageLoader;
    private int selectedPosition=0;

    public PlaneServiceAdapter(Context context, List<PlaneServiceBean> services){
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.services = services;
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int i) {
        return services.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        PlaneServiceHolder mHolder=null;
        if (view==null){
            view=inflater.inflate(R.layout.item_lv_plane_service,null);
            // The loader singleton is fetched when a row is first inflated. A list view only
            // reuses rows this adapter has already built, so the field is set before displayImage
            // runs below.
            imageLoader=ImageLoader.getInstance();
            mHolder=new PlaneServiceHolder(view);
            view.setTag(mHolder);
        }else {
            mHolder= (PlaneServiceHolder) view.getTag();
        }
        final PlaneServiceBean service=services.get(i);
        mHolder.startTimeView.setText(service.dptTime);//出发时间
        mHolder.endTimeView.setText(service.arrTime);//到达时间
        // The airline name prefers carrier_text with every "公司" removed. Without carrier_text it
        // falls back to PlaneUtils.airlineName on the carrier code.
        String airlineName = "";
        if (StringUtil.isNotEmpty(service.carrier_text)) {
            if (service.carrier_text.contains("公司")) {
                airlineName = service.carrier_text.replace("公司", "");
            } else {
                airlineName = service.carrier_text;
            }
        } else {
            airlineName = PlaneUtils.airlineName(service.carrier);
        }
        imageLoader.displayImage(service.logo_url, mHolder.iconImage);//航空logo
        mHolder.startAirportView.setText(service.dptAirport+service.dptTerminal);
        mHolder.endAirportView.setText(service.arrAirport+service.arrTerminal);
            // As with the quote price, the int cast truncates rather than rounds.
            mHolder.costView.setText("￥"+(int)service.ry_price);
        // A discount of exactly 10 shows the full-fare economy text. Any other value is printed as
        // it is, followed by "折经济舱".
        if (service.discount==10){
            mHolder.discountView.setText("经济舱全价");
        }else {
            mHolder.discountView.setText(service.discount+"折经济舱");
        }
        // Both branches set visibility, so a reused row never keeps a stop icon or stop city from
        // a flight it showed before.
        if (service.stop){
            mHolder.pauseIcon.setVisibility(View.VISIBLE);
            mHolder.passView.setVisibility(View.VISIBLE);
            mHolder.passView.setText("经停 "+service.stopCityName);
        }else {
            mHolder.pauseIcon.setVisibility(View.GONE);
            mHolder.passView.setVisibility(View.GONE);
        }
        // When flightNum equals actFlightNum, the share mark is hidden and actFlightNum is shown.
        // Otherwise flightNum is shown with the share mark, and the bean's isShare is set. An
        // empty flightNum leaves both views as they were.
        if (StringUtil.isNotEmpty(service.flightNum)){
            if (service.flightNum.equals(service.actFlightNum)){
                mHolder.shareView.setVisibility(View.GONE);
                mHolder.planeTypeView.setText(airlineName + " " + service.actFlightNum + " | " + service.flightTypeFullName);
            }else {
                service.isShare=true;
                mHolder.shareView.setVisibility(View.VISIBLE);
                mHolder.planeTypeView.setText(airlineName + " " + service.flightNum + " | " + service.flightTypeFullName);
            }
        }


        // The listener is set on every bind, so a reused row selects the bean it now shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               ((PlaneServiceActivity)context).selectService(service);
            }
        });
        return view;
    }

    /**
     * Caches every child view of one flight row, found once when the row is inflated.
     */
    class PlaneServiceHolder{
        private TextView startTimeView;
        private TextView endTimeView;
        private TextView planeTypeView;
        private TextView startAirportView;
        private TextView endAirportView;
        private TextView costView;
        private TextView discountView;
        private TextView shareView;
        private TextView passView;
        private ImageView iconImage;
        private ImageView pauseIcon;

        public PlaneServiceHolder(View view){
            startTimeView = (TextView) view.findViewById(R.id.plane_service_tv_start);
            endTimeView = (TextView) view.findViewById(R.id.plane_service_tv_end);
            planeTypeView = (TextView) view.findViewById(R.id.plane_service_tv_plane_type);
            startAirportView = (TextView) view.findViewById(R.id.plane_service_tv_start_airport);
            endAirportView= (TextView) view.findViewById(R.id.plane_service_tv_end_airport);
            costView= (TextView) view.findViewById(R.id.plane_service_tv_cost);
            discountView= (TextView) view.findViewById(R.id.plane_service_tv_discount);
            shareView= (TextView) view.findViewById(R.id.plane_service_share);
            passView= (TextView) view.findViewById(R.id.plane_service_pass);
            iconImage= (ImageView) view.findViewById(R.id.plane_service_iv_icon);
            pauseIcon= (ImageView) view.findViewById(R.id.pause_icon);
        }
    }
}
