/*
 * Shows the insurances already attached to an order, each row giving the product name and a nested
 * list of insured passengers. Every bind builds a new PlaneInsurancePsAdapter from that
 * insurance's flight_insurance_passengers and price and sets it on the row's MyListView. A
 * recycled row therefore always shows the current item's passengers rather than the previous
 * product's.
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
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;

public class PlaneInsuranceShowAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<PlaneInfoInsurance> insurances;

    private LayoutInflater inflater;

    public PlaneInsuranceShowAdapter(Context context, ArrayList<PlaneInfoInsurance> insurances) {
        this.context = context;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InsuranceShowViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.insurance_show_item, null);
            holder = new InsuranceShowViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InsuranceShowViewHolder) convertView.getTag();
        }

        holder.nameView.setText(insurances.get(position).product_name);

        // The passenger list and the price both come from the same insurance, so each nested row
        // shows that product's price.
        holder.psListView.setAdapter(new PlaneInsurancePsAdapter(context, insurances.get(position).flight_insurance_passengers, insurances.get(position).price));

        return convertView;
    }

    /**
     * Keeps the name view and the nested passenger list found in insurance_show_item.
     */
    class InsuranceShowViewHolder {

        private final TextView nameView;
        private final MyListView psListView;

        public InsuranceShowViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.insurance_name);
            psListView = (MyListView) view.findViewById(R.id.ps_list_view);
        }
    }
}
