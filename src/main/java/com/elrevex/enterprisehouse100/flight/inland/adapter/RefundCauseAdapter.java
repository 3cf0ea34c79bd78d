/*
 * Lets the user pick which passengers a refund covers. Each row shows a name and a check icon, and
 * tapping a row flips that passenger's isSelect flag and rebinds the list. The adapter stores the
 * caller's list, so the choice lives in those same RefundPassengerBean objects, and the caller
 * reads it from that list when the user is done.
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
import com.elrevex.enterprisehouse100.flight.inland.bean.RefundPassengerBean;

import java.util.List;

public class RefundCauseAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<RefundPassengerBean> refundPassengers;
    public RefundCauseAdapter(Context context,List<RefundPassengerBean> refundPassengers){
        this.context=context;
        this.refundPassengers=refundPassengers;
        inflater=LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return refundPassengers.size();
    }

    @Override
    public Object getItem(int i) {
        return refundPassengers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView( final int position, View view, ViewGroup viewGroup) {
        RefundCauseHolder mHolder;
        if (view==null){
            view=inflater.inflate(R.layout.item_plane_refund_cause,null);
            mHolder=new RefundCauseHolder(view);
            view.setTag(mHolder);
        }else {
            mHolder=(RefundCauseHolder)view.getTag();
        }
        mHolder.textView.setText(refundPassengers.get(position).name);
        // The icon is set in both branches on every bind, so a reused row always matches its own
        // passenger's isSelect.
        if (refundPassengers.get(position).isSelect){
            mHolder.checkImage.setImageResource(R.mipmap.plane_refund_check);
        }else {
            mHolder.checkImage.setImageResource(R.mipmap.plane_refund_normal);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggling changes the shared bean, then notifyDataSetChanged rebinds the visible
                // rows so the icon follows. For example, a selected passenger tapped once goes
                // back to the normal icon.
                refundPassengers.get(position).isSelect=!refundPassengers.get(position).isSelect;
                notifyDataSetChanged();
            }
        });
        return view;
    }


    /**
     * Caches the name text and check icon of one row, found once when the row is inflated.
     */
    class RefundCauseHolder{
        private TextView textView;
        private final ImageView checkImage;

        public RefundCauseHolder(View view){
            textView= (TextView) view.findViewById(R.id.text);
            checkImage= (ImageView) view.findViewById(R.id.check);
        }
    }
}
