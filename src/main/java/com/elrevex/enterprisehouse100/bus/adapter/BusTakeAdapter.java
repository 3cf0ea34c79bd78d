/*
 * Shows the contacts a user can choose as ticket collector, with each contact's default
 * certificate and a tag marking the current collector. Tapping the tag or the delete icon passes
 * the row's position to BusOrderActivity, which changes the list itself and is expected to refresh
 * this adapter. The contacts list is kept by reference and read on every bind.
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
import com.elrevex.enterprisehouse100.bus.activity.BusOrderActivity;
import com.elrevex.enterprisehouse100.unified.personal.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;

import java.util.List;

/**
 * 取票人列表Adapter
 */
public class BusTakeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * Shared with the activity, which handles setDefaultContact and removeContact by index into
     * this same list order.
     */
    public List<CommonContact> contacts;

    public BusTakeAdapter(Context context, List<CommonContact> contacts) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position is final because both click listeners pass the index, not the contact object.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        TakeViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_bus_take, null);
            holder = new TakeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TakeViewHolder) convertView.getTag();
        }
        CommonContact contact = contacts.get(position);
        holder.name.setText(contact.name);
        // getDefaultCertificate is called only when the contact has at least one certificate.
        // Otherwise the card line shows "暂无证件信息" (no ID on file).
        if (contact.certificates != null && contact.certificates.size() > 0) {
            Certificate certificate = contact.getDefaultCertificate();
            holder.card.setText(certificate.kind_name + "：" + certificate.no);
        } else
            holder.card.setText("暂无证件信息");
        // The current collector shows "取票人" in the dark minor color, and every other contact shows
        // the blue "设为取票人" action label.
        if (contact.isDefCollet) {
            holder.defaultTag.setText("取票人");
            holder.defaultTag.setTextColor(context.getResources().getColor(R.color.text_minor_dark));
        } else {
            holder.defaultTag.setText("设为取票人");
            holder.defaultTag.setTextColor(context.getResources().getColor(R.color.text_main_blue));
        }

        // Listeners are rebound on every call so a recycled row sends its current position.
        holder.defaultTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BusOrderActivity) context).setDefaultContact(position);
            }
        });

        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BusOrderActivity) context).removeContact(position);
            }
        });

        return convertView;
    }

    class TakeViewHolder {
        private TextView name, card, defaultTag;
        private ImageView deleteIcon;

        public TakeViewHolder(View view) {
            deleteIcon = (ImageView) view.findViewById(R.id.bus_take_iv_delete);
            name = (TextView) view.findViewById(R.id.bus_take_tv_name);
            card = (TextView) view.findViewById(R.id.bus_take_tv_card);
            defaultTag = (TextView) view.findViewById(R.id.bus_take_tv_def);
        }
    }

}
