/*
 * Lists the insured passengers of one insurance product by name, one row each. Rows are reused
 * through a holder kept in the view's tag. PlaneInsuranceAdapter2 builds one of these for each
 * insurance row and sets it on that row's nested list.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoInsurancePs;

import java.util.List;

public class InsurantAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<PlaneInfoInsurancePs> passengers;
    public InsurantAdapter(Context context,List<PlaneInfoInsurancePs> passengers){
        this.context=context;
        this.passengers=passengers;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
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
        InsurantHolder mHolder;
        if (view==null){
            view=inflater.inflate(R.layout.plane_info_insurances_show,null);
            mHolder=new InsurantHolder(view);
            view.setTag(mHolder);
        }else {
           // A reused row already carries its holder from the inflate branch, so only the name has
           // to be rebound.
           mHolder= (InsurantHolder) view.getTag();
        }
        mHolder.nameView.setText(passengers.get(i).name);
        return view;
    }


    /**
     * Holds the single name TextView, found once when the row is inflated.
     */
    class InsurantHolder{
        private final TextView nameView;

        public InsurantHolder(View view){
            nameView= (TextView) view.findViewById(R.id.insurant_name);
        }
    }
}
