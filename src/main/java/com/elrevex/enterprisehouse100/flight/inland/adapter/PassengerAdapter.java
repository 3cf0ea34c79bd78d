/*
 * Binds order passengers to rows that show the name, the certificate number and the certificate
 * type's display name. Rows are reused through a holder kept in the view's tag. A null list is
 * accepted: getCount swaps in an empty list, so the view shows no rows and later getItem and
 * getView calls see that empty list instead of null.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneUtils;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoPassenger;

import java.util.ArrayList;
import java.util.List;

public class PassengerAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<PlaneInfoPassenger> passengers;

    public PassengerAdapter(Context context,List<PlaneInfoPassenger> passengers){
        this.context=context;
        this.passengers=passengers;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The null check sits here because the list view asks for the count before it asks for any
        // row. For example, a null list from the constructor becomes an empty ArrayList and the
        // count is 0.
        if (passengers==null) {
            passengers=new ArrayList<>();
        }
        return passengers.size();
    }

    @Override
    public Object getItem(int i) {
        return passengers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PassengerHolder mHolder=null;
        if (view==null){
            view=inflater.inflate(R.layout.item_plane_orderpay_passenger,null);
            mHolder=new PassengerHolder(view);
            view.setTag(mHolder);
        }else {
            mHolder=(PassengerHolder)view.getTag();
        }
        // Only non-null entries are bound. card_type is passed through PlaneUtils to get the
        // type's display name rather than its code.
        if (passengers.get(i)!=null) {
            mHolder.nameView.setText(passengers.get(i).name);
            mHolder.numberView.setText(passengers.get(i).card_no);
            mHolder.idTypeView.setText(PlaneUtils.certificateTypeName(passengers.get(i).card_type));
        }
        return view;
    }

    /**
     * Caches the name, number and type views of one row, found once at inflate time.
     */
    class PassengerHolder{
        private TextView nameView;
        private TextView idTypeView;
        private TextView numberView;
        public PassengerHolder(View view){
            nameView= (TextView) view.findViewById(R.id.name);
            numberView= (TextView) view.findViewById(R.id.number);
            idTypeView= (TextView) view.findViewById(R.id.id_type);
        }
    }
}
