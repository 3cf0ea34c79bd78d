/*
 * Lists the bus runs found by a search, one BusService per row, and passes the chosen run to
 * BusServiceActivity. setServices replaces the data, turns null into an empty list and refreshes
 * the view, and the constructor goes through it too, so getCount never sees null. getView fills
 * each row, using formatPeriod for the trip length and the two shift-type helpers for the label
 * and icon. The last row also shows a footer with the total number of runs.
 */
package com.elrevex.enterprisehouse100.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bus.activity.BusServiceActivity;
import com.elrevex.enterprisehouse100.bus.bean.BusService;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BusServiceAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Never null after construction, since setServices swaps a null argument for a new empty list.
     */
    public List<BusService> services = new ArrayList<>();

    public BusServiceAdapter(Context context, List<BusService> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        setServices(list);
    }

    /**
     * The list passed in is kept by reference, so later edits to it need another
     * notifyDataSetChanged.
     */
    public void setServices(List<BusService> services) {
        this.services = services;
        if (this.services == null)
            this.services = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ServiceViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_bus_service, null);
            holder = new ServiceViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ServiceViewHolder) convertView.getTag();
        }
        final BusService service = services.get(position);
        holder.time.setText(service.DepartureTime);
        holder.cost.setText(formatPeriod(service.PeriodTime));
        holder.startStation.setText(service.DptStation);
        // For a passing station the arrival name gets a " [途经站]" suffix and a mid-route icon;
        // otherwise it shows the end-station icon.
        if (service.IsPassingStation) {
            holder.endStation.setText(service.ArrStation + " [途经站]");
            holder.arrIcon.setImageResource(R.mipmap.bus_service_icon_mid_color);
        } else {
            holder.endStation.setText(service.ArrStation);
            holder.arrIcon.setImageResource(R.mipmap.bus_service_icon_end_color);
        }
        holder.type.setText(shiftTypeLabel(service.ShiftType));
        holder.price.setText("¥" + StringUtil.formatTwoDecimals(service.TicketPrice));
        // A count of exactly 0 shows "已售完" (sold out); otherwise, e.g. 7 gives "余票7张".
        holder.residual.setText(service.TicketLeft == 0 ? "已售完" : "余票" + service.TicketLeft + "张");
        holder.typeIcon.setImageResource(shiftTypeIcon(service.ShiftType));
        // Only the last position shows the total, e.g. with 5 runs position 4 shows "一共搜索到了5趟车次".
        // Every other row hides it, which also clears the footer from a recycled row that used to
        // be last.
        if (position == services.size() - 1) {
            holder.total.setVisibility(View.VISIBLE);
            holder.total.setText("一共搜索到了" + services.size() + "趟车次");
        } else holder.total.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BusServiceActivity) context).onServiceSelected(service);
            }
        });
        return convertView;
    }

    /**
     * Turns a period string into a rough duration label. Values up to 30 are shown as minutes,
     * larger values are divided by 60 and shown as hours, and an empty string gives "".
     */
    private String formatPeriod(String PeriodTime) {
        String cost = "";
        if (StringUtil.isEmpty(PeriodTime))
            return "";
        // A string that is not a number makes Double.valueOf throw NumberFormatException, which is
        // not caught here.
        double period = Double.valueOf(PeriodTime);
        // Values below 1 return the empty cost. For example "0.5" gives "", "20" gives a 20-minute
        // label, and "90" becomes 90 / 60 = 1.5, which StringUtil.formatDecimal formats to one
        // decimal for the hours label.
        if (period <= 30) {
            if (period >= 1)
                cost = "约" + StringUtil.formatDecimal(period, 1) + "分钟";
        } else {
            cost = "约" + StringUtil.formatDecimal(period / 60, 1) + "小时";
        }
        return cost;
    }

    /**
     * Shift type 1 and 2 have their own labels, and any other value, including 0, falls back to
     * "固定班".
     */
    private String shiftTypeLabel(int type) {
        String result;
        switch (type) {
            case 1:
                result = "流水班";
                break;
            case 2:
                result = "加班车";
                break;
            default:
                result = "固定班";
                break;
        }
        return result;
    }

    /**
     * Uses the same three-way split as shiftTypeLabel, so a new type must be added to both
     * switches to keep the label and icon matching.
     */
    private int shiftTypeIcon(int type) {
        int icon;
        switch (type) {
            case 1:
                icon = R.mipmap.bus_service_icon_bus_type_1;
                break;
            case 2:
                icon = R.mipmap.bus_service_icon_bus_type_2;
                break;
            default:
                icon = R.mipmap.bus_service_icon_bus_type_0;
                break;
        }
        return icon;
    }

    class ServiceViewHolder {
        private TextView time, cost, startStation, endStation, type, price, residual, total;
        private ImageView typeIcon, arrIcon;

        public ServiceViewHolder(View view) {
            time = (TextView) view.findViewById(R.id.bus_service_tv_time);
            cost = (TextView) view.findViewById(R.id.bus_service_tv_cost);
            startStation = (TextView) view.findViewById(R.id.bus_service_tv_start);
            arrIcon = (ImageView) view.findViewById(R.id.bus_service_iv_arr_icon);
            endStation = (TextView) view.findViewById(R.id.bus_service_tv_end);
            type = (TextView) view.findViewById(R.id.bus_service_tv_type);
            price = (TextView) view.findViewById(R.id.bus_service_tv_price);
            residual = (TextView) view.findViewById(R.id.bus_service_tv_residual);
            typeIcon = (ImageView) view.findViewById(R.id.bus_service_iv_type_icon);
            total = (TextView) view.findViewById(R.id.bus_service_tv_total);
        }
    }

}
