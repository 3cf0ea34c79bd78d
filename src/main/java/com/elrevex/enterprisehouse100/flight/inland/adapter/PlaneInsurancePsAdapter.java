/*
 * Lists the passengers insured under one product, one row each, showing the passenger name and the
 * same price for everyone. The price string is fixed at construction; PlaneInsuranceShowAdapter
 * builds one of these for each insurance row it binds.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoInsurancePs;

import java.util.List;

/**
 * 显示投保的需要投保单个保险的乘机人的adapter
 */
public class PlaneInsurancePsAdapter extends BaseAdapter {


    private Context context;

    /**
     * Row source; each row shows only the name of the passenger at its position.
     */
    private List<PlaneInfoInsurancePs> passengers;

    private LayoutInflater inflater;

    /**
     * A single price string used for every row, shown after "￥" unchanged and not scaled by
     * passenger count.
     */
    private String price;

    public PlaneInsurancePsAdapter(Context context, List<PlaneInfoInsurancePs> passengers, String price) {
        this.context = context;
        this.price = price;
        this.passengers = passengers;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return passengers.size();
    }

    @Override
    public Object getItem(int i) {
        return passengers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InsurancePsViewHolder holder;
        // Inflates insurance_item_item only when no recycled view is offered; otherwise reuses the
        // holder kept in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.insurance_item_item, null);
            holder = new InsurancePsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InsurancePsViewHolder) convertView.getTag();
        }

        holder.nameView.setText(passengers.get(position).name);
        holder.priceView.setText("￥" + price);

        return convertView;
    }

    class InsurancePsViewHolder {

        private TextView nameView;

        private TextView priceView;

        public InsurancePsViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.name);

            priceView = (TextView) view.findViewById(R.id.price);
        }
    }
}
