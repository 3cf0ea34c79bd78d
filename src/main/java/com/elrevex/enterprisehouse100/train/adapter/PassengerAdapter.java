/*
 * Lists Person12306 passengers with a selection icon, name, passenger type, certificate line and
 * check status. The adapter only reads each passenger's isSelect and checkStatus, so whatever
 * changes them must call notifyDataSetChanged for the rows to update.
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
import com.elrevex.enterprisehouse100.train.bean.Person12306;
import com.elrevex.enterprisehouse100.util.CertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用途：12306乘客adapter
 */
public class PassengerAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor replaces this empty default with the caller's list, which must not be null
     * because getCount calls size() on it.
     */
    private List<Person12306> passengers = new ArrayList<>();
    private LayoutInflater inflater;

    public PassengerAdapter(Context context, List<Person12306> passengers) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.passengers = passengers;
    }

    @Override
    public int getCount() {
        return passengers.size();
    }

    @Override
    public Object getItem(int position) {
        return passengers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PassengerHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the holder in the tag spares the five findViewById
            // lookups when a view is reused.
            convertView = inflater.inflate(R.layout.item_12306_person, null);
            holder = new PassengerHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PassengerHolder) convertView.getTag();
        }

        Person12306 passenger = passengers.get(position);
        // Both branches set an image so that a recycled row does not keep another passenger's
        // selection icon.
        if (passenger.isSelect) {
            holder.choiceIcon.setImageResource(R.mipmap.approval_person_icon_select);
        } else {
            holder.choiceIcon.setImageResource(R.mipmap.approval_person_icon_unselect);
        }
        holder.nameText.setText(passenger.passengerName);
        holder.typeText.setText(passenger.passengerTypename);
        // Shows the certificate type name, two spaces, then the number after it has passed through
        // CertUtils.convertCertNo and then CertUtils.getDisplayCertNo.
        holder.certText.setText(passenger.certTypeName + "  " + CertUtils.getDisplayCertNo(context, CertUtils.convertCertNo(passenger.certNo)));
        holder.statusText.setText(passenger.getStatus(passenger.checkStatus));
        // Only checkStatus 1 is shown in the green price color; every other value, including 0 or
        // a negative one, uses the gray hint color, while the text itself comes from getStatus.
        if (passenger.checkStatus == 1) {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.text_green_price));
        } else {
            holder.statusText.setTextColor(context.getResources().getColor(R.color.text_hint_gray));
        }
        return convertView;
    }

    class PassengerHolder {
        public ImageView choiceIcon;
        private TextView nameText;
        private TextView typeText;
        private TextView certText;
        private TextView statusText;

        public PassengerHolder(View convertView) {
            choiceIcon = (ImageView) convertView.findViewById(R.id.person_12306_iv_choice);
            nameText = (TextView) convertView.findViewById(R.id.person_12306_tv_name);
            typeText = (TextView) convertView.findViewById(R.id.person_12306_tv_person_type);
            certText = (TextView) convertView.findViewById(R.id.person_12306_tv_cert);
            statusText = (TextView) convertView.findViewById(R.id.person_12306_tv_status);
        }
    }
}
