/*
 * Lists the insurance products on an order as one text row per product: its name, " x", the number
 * of insured passengers and "人". When constructed with showRoundTrip true, every row also gets a
 * round-trip suffix. Rows are recycled through a one-field view holder.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightInfoInsuranceBean;

import java.util.List;

public class InsuranceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<FlightInfoInsuranceBean> insurances;
    /**
     * Fixed at construction and applied to every row alike.
     */
    private boolean showRoundTrip;

    public InsuranceAdapter(Context context, List<FlightInfoInsuranceBean> insurances, boolean showRoundTrip) {
        this.context = context;
        this.showRoundTrip = showRoundTrip;
        this.insurances = insurances;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return insurances.size();
    }

    @Override
    public Object getItem(int i) {
        return insurances.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The count is the size of international_insurance_passengers, which must be non-null. For a
     * product with three passengers the row reads the product name followed by " x3人", and with
     * showRoundTrip true " (往返)" is appended after that.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        InsuranceViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.plane_order_insurance_item, null);
            viewHolder = new InsuranceViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (InsuranceViewHolder) view.getTag();
        }
        if (showRoundTrip) {
            viewHolder.insuranceText.setText(insurances.get(i).product_name + " x" + insurances.get(i).international_insurance_passengers.size() + "人 (往返)");
        } else {
            viewHolder.insuranceText.setText(insurances.get(i).product_name + " x" + insurances.get(i).international_insurance_passengers.size() + "人");
        }
        return view;
    }

    class InsuranceViewHolder {
        private TextView insuranceText;

        public InsuranceViewHolder(View convertView) {
            this.insuranceText = (TextView) convertView.findViewById(R.id.insurance_text);
        }
    }
}
