/*
 * Lists the passengers chosen for an international flight order, showing each one's name, default
 * travel document and a delete icon. Rows without a document show a placeholder. Rows with a
 * document need a surname and a given name; when these are missing they are derived from the full
 * name as upper-case pinyin and saved back onto the contact. Deleting a row calls back into the
 * order activity chosen by isSingleOrder, so the Context must be that activity.
 */
package com.elrevex.enterprisehouse100.flight.international.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDoubleOrderActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightListUtils;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightOrderActivity;
import com.elrevex.enterprisehouse100.unified.personal.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.List;

public class PassengerAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public and held by reference from the caller. The adapter also writes derived name parts
     * into these contacts.
     */
    public List<CommonContact> contacts;
    private boolean isSingleOrder;


    public PassengerAdapter2(Context context, List<CommonContact> contacts, boolean isSingleOrder) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        this.isSingleOrder = isSingleOrder;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_train_take, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CommonContact contact = contacts.get(position);
        Certificate certificate = contact.getDefaultCertificate();
        // Without a default certificate, only the stored name and a no-document message are shown,
        // and no surname/given-name split happens.
        if (certificate == null) {
            viewHolder.nameView.setText(contact.name);
            viewHolder.idView.setText("暂无证件信息");
        } else {
            // A surname and given name that are already stored take precedence and are shown
            // separated by a space.
            if (StringUtil.isNotEmpty(contact.surname) && StringUtil.isNotEmpty(contact.given_name)) {
                viewHolder.nameView.setText(contact.surname + " " + contact.given_name);
            } else if (StringUtil.isNotEmpty(contact.name)) {
                // Names longer than three characters take the first two characters as the surname,
                // and shorter names take the first one. A four-character name splits 2+2 and a
                // three-character name splits 1+2. Each part is converted to pinyin, upper-cased
                // and stored on the contact, so later draws of this row take the branch above.
                if (contact.name.length() > 3) {  //拆分姓和名
                    contact.surname = CityCodes.toPinyin(contact.name.substring(0, 2)).toUpperCase();//姓
                    contact.given_name = CityCodes.toPinyin(contact.name.substring(2, contact.name.length())).toUpperCase();//名
                } else {
                    contact.surname = CityCodes.toPinyin(contact.name.substring(0, 1)).toUpperCase();//姓
                    contact.given_name = CityCodes.toPinyin(contact.name.substring(1, contact.name.length())).toUpperCase();//名
                }
                viewHolder.nameView.setText(contact.surname + " " + contact.given_name);
            } else {
                // With no usable name at all, a toast asks the user to edit the passenger and the
                // name field is cleared. This happens again on every redraw of the row.
                ToastUtil.showToastWithDuration(context, "乘客信息有误，请重新编辑乘客信息", 1);
                viewHolder.nameView.setText("");
            }
            // The document line is the type name looked up from the certificate's type code, then
            // a colon, then the document number.
            viewHolder.idView.setText(FlightListUtils.documentTypeName(certificate.international_flight_id_type) + ": " + certificate.no);
        }
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the row index at bind time, and the activity removes the passenger
                // by that index.
                if (isSingleOrder) {
                    ((FlightOrderActivity) context).removeContact(position);
                } else {
                    ((FlightDoubleOrderActivity) context).removePassenger(position);
                }
            }
        });
        return convertView;
    }

    class ViewHolder {
        private ImageView deleteIcon;
        private TextView nameView;
        private TextView idView;

        public ViewHolder(View view) {
            deleteIcon = (ImageView) view.findViewById(R.id.train_take_iv_delete);
            nameView = (TextView) view.findViewById(R.id.train_take_tv_name);
            idView = (TextView) view.findViewById(R.id.train_take_tv_id);

        }
    }


}
