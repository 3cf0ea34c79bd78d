/*
 * Renders contact rows for an order form. Each row is either a filled contact with a delete action
 * or an empty slot with an add action. Both click handlers cast the context to HotelOrderActivity,
 * so the adapter must be built with that activity. The contacts list is public and is read
 * directly on every bind, so changes the activity makes to it show after a redraw.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.activity.HotelOrderActivity;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;

import java.util.List;

public class HotelContactAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    public List<CommonContact> contacts;

    public HotelContactAdapter(Context context, List<CommonContact> contacts) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ContactHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_lv_hotel_take, null);
            holder = new ContactHolder(view);
            view.setTag(holder);
        } else {
            holder = (ContactHolder) view.getTag();
        }

        CommonContact contact = contacts.get(i);
        holder.nameText.setText(contact.name);

        // A null mobile is shown as empty text, so a recycled row does not keep the previous
        // contact's number.
        if (contact.mobile == null) {
            holder.idText.setText("");
        } else {
            holder.idText.setText(contact.mobile);
        }

        // A row counts as filled only when its name is neither null nor empty. Any other row
        // becomes an add slot and shows the hint.
        if (contact.name != null && !contact.name.equals("")) {
            holder.actionIcon.setImageResource(R.mipmap.contact_delete);
            holder.hintText.setVisibility(View.INVISIBLE);
            // The listener captures this row's position, so removeContact gets the index into
            // contacts as it was at this bind.
            holder.actionFrame.setOnClickListener((view1) -> ((HotelOrderActivity) context).removeContact(i));
        } else {
            holder.actionIcon.setImageResource(R.mipmap.icon_add_line);
            holder.hintText.setVisibility(View.VISIBLE);
            holder.actionFrame.setOnClickListener((view1) -> ((HotelOrderActivity) context).openContactPicker());
        }


        return view;
    }

    class ContactHolder {
        private final FrameLayout actionFrame;
        private ImageView actionIcon;
        private TextView nameText;
        private TextView idText;
        private TextView hintText;


        public ContactHolder(View view) {
            actionIcon = (ImageView) view.findViewById(R.id.hotel_take_iv_add_or_delete);
            nameText = (TextView) view.findViewById(R.id.hotel_take_tv_name);
            actionFrame = (FrameLayout) view.findViewById(R.id.frame_add_or_delete);
            idText = (TextView) view.findViewById(R.id.hotel_take_tv_id);
            hintText = (TextView) view.findViewById(R.id.hint_text);
        }
    }
}
