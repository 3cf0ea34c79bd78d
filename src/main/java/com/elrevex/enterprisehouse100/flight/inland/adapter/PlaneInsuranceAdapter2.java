/*
 * Shows one row per insurance product and nests an InsurantAdapter in each row's MyListView, so
 * the insured passengers are listed under it. Rows are reused through a holder kept in the view's
 * tag. A new InsurantAdapter is built on each bind from the item's flight_insurance_passengers.
 * Items that are null, or that have a null or empty passenger list, get no nested adapter.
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

import java.util.List;

public class PlaneInsuranceAdapter2 extends BaseAdapter {
    private Context context;
    private List<PlaneInfoInsurance> insurances;

    public PlaneInsuranceAdapter2(Context context, List<PlaneInfoInsurance> insurances) {
        this.context = context;
        this.insurances = insurances;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        PlaneInsuranceHolder mHolder = null;
        if (view == null) {
            // No inflater is stored in this adapter, so one is taken from the context each time a
            // new row is built.
            view = LayoutInflater.from(context).inflate(R.layout.item_plane_order_info_insurances, null);
            mHolder = new PlaneInsuranceHolder(view);
            view.setTag(mHolder);
        } else {
            mHolder = (PlaneInsuranceHolder) view.getTag();
        }

        PlaneInfoInsurance insurance = insurances.get(i);

        // The checks run left to right, so a null insurance or a null passenger list is never
        // dereferenced; an empty list is treated the same as a null one.
        if (insurance != null && insurance.flight_insurance_passengers != null && insurance.flight_insurance_passengers.size() > 0) {
            // The nested adapter wraps the item's own passenger list, so it shows that list as it
            // stands at bind time.
            InsurantAdapter insurantAdapter = new InsurantAdapter(context, insurance.flight_insurance_passengers);
            mHolder.insuranceList.setAdapter(insurantAdapter);
        }
        return view;
    }

    /**
     * Caches the row's views; insuranceList is the nested list that receives the InsurantAdapter.
     */
    class PlaneInsuranceHolder {
        private TextView nameView;
        private TextView priceView;
        private MyListView insuranceList;

        public PlaneInsuranceHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.order_info_insurance_name);
            priceView = (TextView) view.findViewById(R.id.insurances_price);
            insuranceList = (MyListView) view.findViewById(R.id.ps_name);
        }
    }
}
