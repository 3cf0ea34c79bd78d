/*
 * Shows one text line for each insurance on an order: the product name, the number of insured
 * passengers and, for a round trip, a marker. The roundTrip flag is fixed at construction and
 * applies to every row.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoInsurance;

import java.util.List;

/**
 * 订单保险列表的适配器
 */
public class PlaneOrderInsuranceAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<PlaneInfoInsurance> insurances;
    private boolean roundTrip;

    public PlaneOrderInsuranceAdapter(Context context, List<PlaneInfoInsurance> insurances, boolean roundTrip) {
        this.context = context;
        this.insurances = insurances;
        this.roundTrip = roundTrip;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // There is no null guard on insurances or on any flight_insurance_passengers list.
        return insurances.size();
    }

    @Override
    public Object getItem(int position) {
        return insurances.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.plane_order_insurance_item, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // For example, product_name "A" with 2 passengers gives "A x2人 (往返)" when roundTrip is
        // true and "A x2人" otherwise.
        if (roundTrip) {
            vh.insuranceTextView.setText(insurances.get(position).product_name + " x" + insurances.get(position).flight_insurance_passengers.size() + "人 (往返)");
        } else {
            vh.insuranceTextView.setText(insurances.get(position).product_name + " x" + insurances.get(position).flight_insurance_passengers.size() + "人");
        }
        return convertView;
    }

    class ViewHolder {
        private TextView insuranceTextView;

        public ViewHolder(View view) {
            insuranceTextView = (TextView) view.findViewById(R.id.insurance_text);
        }
    }
}
