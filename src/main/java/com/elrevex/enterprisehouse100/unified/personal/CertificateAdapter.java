/*
 * Lists the certificates of one CommonContact for a list view, showing each certificate's kind
 * name and number and, when selectable is set, a blue or gray select icon driven by the
 * certificate's isSelect flag. Rows are recycled through a view holder kept in each row's tag.
 * Tapping the icon does not change any state here: it passes the contact and the row position back
 * to the hosting PersonalListActivity.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CertificateAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<Certificate> certificates = new ArrayList<>();
    private CommonContact contact;
    private boolean selectable;

    public CertificateAdapter(Context context,boolean selectable,
                              CommonContact contact) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.contact = contact;
        // The adapter reads the contact's own list object rather than a copy, so changes to
        // contact.certificates appear after notifyDataSetChanged without handing over a new list.
        this.certificates = contact.certificates;
        this.selectable = selectable;
    }

    @Override
    public int getCount() {
        return certificates.size();
    }

    @Override
    public Object getItem(int position) {
        return certificates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply positions, so they do not stay stable when certificates are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CertificateViewHolder holder;
        // Only a new row inflates the layout and looks up its three views; a recycled row reuses
        // the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_personal_certificate,
                    null);
            holder = new CertificateViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CertificateViewHolder) convertView.getTag();
        }
        Certificate certificate = certificates.get(position);


        // 可选择时显示选中状态图标
        if(selectable){
            holder.selectIcon.setVisibility(View.VISIBLE);
            if(certificate.isSelect){
                holder.selectIcon.setImageResource(R.mipmap.icon_select_blue);
            }else {
                holder.selectIcon.setImageResource(R.mipmap.icon_select_gray);
            }
        }else {
            holder.selectIcon.setVisibility(View.GONE);
        }

        holder.nameView.setText(StringUtil.isEmpty(certificate.kind_name) ?
                "" : certificate.kind_name);
        // An empty certificate number shows a fixed missing-information message instead of a
        // blank.
        holder.numberView.setText(StringUtil.isEmpty(certificate.no) ?
                "身份信息缺失" : certificate.no);



        // The listener is replaced on every bind because a recycled row may now show a different
        // position; the cast requires the adapter's context to be a PersonalListActivity.
        holder.selectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PersonalListActivity)context).onCertificateSelected(contact,position);
            }
        });

        return convertView;
    }

    class CertificateViewHolder {
        private ImageView selectIcon;
        private TextView nameView;
        private TextView numberView;

        public CertificateViewHolder(View view) {
            selectIcon = (ImageView) view.findViewById(R.id.personal_certificate_iv_default);
            nameView = (TextView) view.findViewById(R.id.personal_certificate_tv_name);
            numberView = (TextView) view.findViewById(R.id.personal_certificate_tv_num);
        }
    }

}
