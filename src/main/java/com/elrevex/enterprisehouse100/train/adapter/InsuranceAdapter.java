/*
 * Lists train insurance options with at most one selected at a time, tracked by selectedIndex,
 * where -1 means none. Tapping a row toggles the selection and rebinds every row so the check icon
 * moves. Tapping the tip icon passes that item to the hosting TrainInsuranceActivity.
 */
package com.elrevex.enterprisehouse100.train.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.train.activity.TrainInsuranceActivity;
import com.elrevex.enterprisehouse100.train.bean.TrainInsurance;

import java.util.ArrayList;

/**
 * 用途：保险列表
 */
public class InsuranceAdapter extends BaseAdapter {

    private ArrayList<TrainInsurance> insurances;
    private LayoutInflater inflater;
    private Context context;
    /**
     * 已选中保险的角标
     */
    public int selectedIndex;

    public InsuranceAdapter(Context context, ArrayList<TrainInsurance> insurances, int selectedIndex) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.insurances = insurances;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // insurances must not be null here.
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
        InsuranceHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_train_insurance, null);
            holder = new InsuranceHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InsuranceHolder) convertView.getTag();
        }
        final TrainInsurance insurance = insurances.get(position);
        holder.nameView.setText(insurance.insure_name);
        holder.contentView.setText(insurance.merchan_name);
        if (selectedIndex == position) {
            holder.choiceIcon.setImageResource(R.mipmap.approval_person_icon_choice);
        } else {
            // Setting the transparent color as the image hides the check on unselected rows; this
            // is needed because recycled views keep their previous image.
            holder.choiceIcon.setImageResource(R.color.transparent);
        }
        // The context must be a TrainInsuranceActivity, because the tip tap casts it to that type.
        holder.tipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TrainInsuranceActivity) context).openInsurance(insurance);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle example: with selectedIndex at 2, tapping row 2 sets it to -1, while
                // tapping row 0 sets it to 0; notifyDataSetChanged then redraws every row against
                // the new index.
                if (selectedIndex == position) {
                    selectedIndex = -1;
                } else {
                    selectedIndex = position;
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class InsuranceHolder {

        private TextView nameView;
        private TextView contentView;
        private ImageView tipIcon;
        private ImageView choiceIcon;

        public InsuranceHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.train_insurance_tv_name);
            contentView = (TextView) convertView.findViewById(R.id.train_insurance_tv_content);
            tipIcon = (ImageView) convertView.findViewById(R.id.train_insurance_iv_tip);
            choiceIcon = (ImageView) convertView.findViewById(R.id.train_insurance_iv_choice);
        }
    }
}
