/*
 * Lists the passengers picked for a round-trip order, each row showing a name and one certificate
 * line taken from the contact's default certificate. The delete icon hands the row position back
 * to the hosting PlaneDoubleOrderActivity through removePassenger, and that activity owns the
 * list. The adapter itself never removes items, so the context given to the constructor must be
 * that activity.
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
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneDoubleOrderActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneUtils;
import com.elrevex.enterprisehouse100.unified.personal.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

public class CommonContactAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Public and shared by reference with the caller. There is no null guard, so it must hold a
     * non-null list before the first getCount.
     */
    public List<CommonContact> contacts;

    public CommonContactAdapter(Context context, List<CommonContact> contacts) {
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_train_take, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final CommonContact contact = contacts.get(position);
        // The contact's default certificate decides both the name format and the id line. With no
        // certificate, the plain name is shown.
        Certificate certificate = contact.getDefaultCertificate();
        if (certificate == null) {
            vh.nameView.setText(contact.name);
            vh.idView.setText("暂无证件信息");
        } else {
            // The surname-plus-given-name form is used only for the "PP" certificate type when
            // both parts are non-empty; for example, surname "LI" and given_name "MING" give "LI
            // MING". Any other type, or a missing part, falls back to contact.name.
            if (StringUtil.isNotEmpty(certificate.flight_id_type) &&
                    "PP".equals(certificate.flight_id_type) && StringUtil.isNotEmpty(contact.surname)
                    && StringUtil.isNotEmpty(contact.given_name)) {
                vh.nameView.setText(contact.surname + " " + contact.given_name);
            } else {
                vh.nameView.setText(contact.name);
            }
            // The id line is the type's display name from PlaneUtils, then a colon and space, then
            // the certificate number.
            vh.idView.setText(PlaneUtils.certificateTypeName(certificate.flight_id_type) + ": " + certificate.no);
        }
        // Reset on each bind so the captured position matches the row now shown. The cast throws
        // ClassCastException if the context is not a PlaneDoubleOrderActivity.
        vh.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlaneDoubleOrderActivity)context).removePassenger(position);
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
