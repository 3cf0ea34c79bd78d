/*
 * Adapter for the passenger rows of the train and grab order screens. getView fills a recycled
 * holder with the contact's name and a certificate line. The delete icon calls removePassenger,
 * with the row position, on whichever of the two order activities is the context. The adapter
 * never changes the list itself; removal and the refresh after it are left to that activity.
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
import com.elrevex.enterprisehouse100.train.activity.TrainOrderActivity;
import com.elrevex.enterprisehouse100.train.activity.TrainRobOrderActivity;
import com.elrevex.enterprisehouse100.unified.personal.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.util.CertUtils;

import java.util.List;

/**
 * Lists the passengers chosen for a train or grab order: name, certificate and a delete icon that
 * hands the row back to the owning order screen.
 */
public class PassengerAdapter2 extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public so the owner can reach it; getCount and getView read it directly, so it must not be
     * null.
     */
    public List<CommonContact> contacts;

    /**
     * The list is kept by reference; the owning activity edits it and then notifies this adapter.
     */
    public PassengerAdapter2(Context context, List<CommonContact> contacts) {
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
        // Ids are positions, so they shift when a passenger is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and reused, and the holder stored in the tag saves the view
        // lookups on reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_train_take, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CommonContact contact = contacts.get(position);
        viewHolder.nameView.setText(contact.name);
        // A 12306 passenger carries one certificate whose number is kept encrypted; a contact
        // from the company list uses its selected certificate.
        Certificate certificate = contact.isTrain12306 ? contact.certificates.get(0) : contact.getDefaultCertificate();
        // When no certificate is found, for example when getDefaultCertificate returns null, the
        // row shows a no-certificate note instead.
        if (certificate == null) {
            viewHolder.idView.setText("暂无证件信息");
        } else if (contact.isTrain12306) {
            // For 12306 passengers the stored number is first converted by convertCertNo and then
            // formatted by getDisplayCertNo; company contacts show the number as stored.
            viewHolder.idView.setText(certificate.kind_name + ": " + CertUtils.getDisplayCertNo(context, CertUtils.convertCertNo(certificate.no)));
        } else {
            viewHolder.idView.setText(certificate.kind_name + ": " + certificate.no);
        }
        // A new listener is set on each bind, so a recycled row always deletes its current
        // position rather than the one it was first built for.
        viewHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any other context ignores the tap.
                if (context instanceof TrainOrderActivity) {
                    ((TrainOrderActivity) context).removePassenger(position);
                } else if (context instanceof TrainRobOrderActivity) {
                    ((TrainRobOrderActivity) context).removePassenger(position);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the three child views of one row.
     */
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
