/*
 * Feeds a list view with one row per chosen contact, each showing a display name, the default
 * certificate's type and number, and a delete icon. getView reuses rows through a ContactHolder
 * kept in the view's tag, so a row is inflated and its child views looked up only once. For a "PP"
 * default certificate the name comes from surname and given_name when both are set; otherwise the
 * stored full name is used. Tapping delete passes the row position to the hosting
 * PlaneOrderActivity, which does the removal and owns the list.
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
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneOrderActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneUtils;
import com.elrevex.enterprisehouse100.unified.personal.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Public so the owning screen can change the same list this adapter reads; getCount and
     * getView use it live, so changes appear after a notifyDataSetChanged.
     */
    public List<CommonContact> contacts;

    public ContactAdapter(Context context,List<CommonContact> contacts){
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.contacts=contacts;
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ContactHolder mHolder;
        if (view==null){
            view=inflater.inflate(R.layout.item_lv_train_take,null);
            mHolder=new ContactHolder(view);
            view.setTag(mHolder);
        }else {
            mHolder=(ContactHolder)view.getTag();
        }
        final CommonContact contact = contacts.get(position);
        Certificate defaultCertificate = contact.getDefaultCertificate();
        // With no certificate the plain name is shown.
        if (defaultCertificate==null){
            mHolder.nameView.setText(contact.name);
            // With no certificate, the second line shows fixed placeholder text instead of a type
            // and number.
            mHolder.idView.setText("暂无证件信息");
        }else {
            //如果是护照
            if (StringUtil.isNotEmpty(defaultCertificate.flight_id_type)&&"PP".equals(defaultCertificate.flight_id_type)) {
                //拆分的姓和名都不为空
                if (StringUtil.isNotEmpty(contact.surname)&&StringUtil.isNotEmpty(contact.given_name)) {
                    //用拆分的值
                    mHolder.nameView.setText(contact.surname + " " + contact.given_name);
                } else {
                    //用原来的
                    mHolder.nameView.setText(contact.name);
                }
            } else {
                //否则用原来的
                mHolder.nameView.setText(contact.name);
            }
            // The second line is the certificate type's display name from PlaneUtils, a colon, a
            // space and the number. For example, type "PP" with number E123 gives that type's name
            // followed by ": E123".
            mHolder.idView.setText(PlaneUtils.certificateTypeName(defaultCertificate.flight_id_type) +": " + defaultCertificate.no);
        }

        // A new listener is set on every bind, so a reused row reports the position it now shows,
        // not the one it was built for.
        mHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PlaneOrderActivity)context).removePassenger(position);
            }
        });
        return view;
    }

    /**
     * Caches one row's three child views, so binding skips repeated findViewById calls.
     */
    class ContactHolder{
        private TextView nameView;
        private TextView idView;
        private ImageView deleteImage;

        public ContactHolder(View view){
            deleteImage= (ImageView) view.findViewById(R.id.train_take_iv_delete);
            nameView= (TextView) view.findViewById(R.id.train_take_tv_name);
            idView = (TextView) view.findViewById(R.id.train_take_tv_id);
        }
    }
}
