/*
 * Shows each insurance product as a name heading above a nested list of its insured passengers. On
 * every bind a new PlaneInsurancePsAdapter is built from that product's passenger list and price
 * and set on the row's MyListView. A recycled row therefore always lists the passengers of the
 * position being shown, never those of the row it was recycled from.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneInsurancePsAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightInfoInsuranceBean;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;

public class InsuranceListAdapter extends BaseAdapter {
    private ArrayList<FlightInfoInsuranceBean> insurances;
    /**
     * Kept so each bind can construct the nested passenger adapter with it.
     */
    private Context context;
    private LayoutInflater inflater;

    public InsuranceListAdapter(Context context, ArrayList<FlightInfoInsuranceBean> insurances) {
        this.insurances = insurances;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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

    /**
     * Runs for each visible row on every layout pass, so each pass allocates one nested adapter
     * per product row shown. The product at this position and its passenger list must be non-null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InsuranceItemViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.insurance_show_item, null);
            viewHolder = new InsuranceItemViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (InsuranceItemViewHolder) convertView.getTag();
        }
        viewHolder.insuranceName.setText(insurances.get(position).product_name);
        viewHolder.passengerListView.setAdapter(new PlaneInsurancePsAdapter(context, insurances.get(position).international_insurance_passengers,
                insurances.get(position).price));
        return convertView;
    }

    /**
     * Holds the product name view and the nested passenger list from insurance_show_item, both
     * looked up once per inflated row.
     */
    class InsuranceItemViewHolder {
        private final TextView insuranceName;
        private final MyListView passengerListView;

        public InsuranceItemViewHolder(View convertView) {
            this.insuranceName = (TextView) convertView.findViewById(R.id.insurance_name);
            this.passengerListView = (MyListView) convertView.findViewById(R.id.ps_list_view);
        }
    }
}
