/*
 * Lists the passengers of one PlaneInsurance, each with a checked or unchecked icon. It reads
 * insurance.ps directly and keeps that same list object, so isSelect changes made elsewhere, such
 * as the order adapter's row toggle, appear after notifyDataSetChanged. This adapter handles no
 * taps itself.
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
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInsurance;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;

import java.util.ArrayList;

/**
 * 保险对应的乘机人的的adapter
 */
public class PlaneInsurantAdapter extends BaseAdapter {

    private ArrayList<CommonContact> insurants;

    private LayoutInflater inflater;

    private PlaneInsurance insurance;

    private Context context;

    public PlaneInsurantAdapter(Context context, PlaneInsurance insurance) {
        // The same list object as insurance.ps, not a copy; adding or removing passengers there
        // changes getCount here.
        insurants = insurance.ps;
        this.insurance = insurance;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public int getCount() {
        return insurants.size();
    }

    @Override
    public Object getItem(int i) {
        return insurants.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InsurantViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_plane_order_insurant, null);
            holder = new InsurantViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InsurantViewHolder) convertView.getTag();
        }

        holder.nameView.setText(insurants.get(position).name);

        // Uses the same selected and normal icons as PlaneInsuranceOrderAdapter and resets them on
        // each bind for recycled rows.
        if (insurants.get(position).isSelect) {
            holder.iconView.setImageResource(R.mipmap.icon_insurance_selected);
        } else {
            holder.iconView.setImageResource(R.mipmap.icon_insurance_selected_normal);
        }

        return convertView;
    }

    class InsurantViewHolder {

        private ImageView iconView;

        private TextView nameView;

        public InsurantViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.plane_insurant_image);
            nameView = (TextView) view.findViewById(R.id.plane_insurant_name);
        }
    }
}
