/*
 * Supplies the fixed list of preset cancel reasons to the dialog's ListView and draws a check icon
 * on the row whose index equals selectedPosition. The dialog writes selectedPosition directly and
 * calls notifyDataSetChanged. It also reads the reasons array by that index when confirming.
 */
package com.elrevex.enterprisehouse100.reception.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

public class CancelReasonAdapter extends BaseAdapter {

    /**
     * There are four preset reasons. The dialog indexes this array with selectedPosition, so the
     * index and the row order stay in step.
     */
    public String[] reasons=new String[]{
            "行程有变，用车计划取消",
            "信息有误，重新下单",
            "司机无法来接，要求取消",
            "航班延误或取消，无法乘车"
    };

    /**
     * Index of the ticked row, or -1 for none. It starts at 0, so the first reason is already
     * ticked when the dialog opens.
     */
    public int selectedPosition=0;

    private Context context;
    private LayoutInflater inflater;

    public CancelReasonAdapter(Context context){
        this.context=context;
        this.inflater= LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return reasons.length;
    }

    @Override
    public Object getItem(int i) {
        return reasons[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CancelReasonViewHolder viewHolder;
        // Rows are inflated only when there is no recycled view. Otherwise the holder stored in
        // the tag is reused.
        if (view==null){
            view=inflater.inflate(R.layout.item_lv_cancle_reason,viewGroup,false);
            viewHolder=new CancelReasonViewHolder(view);
            view.setTag(viewHolder);
        }else {
            viewHolder= (CancelReasonViewHolder) view.getTag();
        }

        viewHolder.nameView.setText(reasons[i]);

        // Only the row at selectedPosition shows the check icon. With -1, every row hides it.
        if (selectedPosition!=-1&&selectedPosition==i){
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        }else {
            viewHolder.checkIcon.setVisibility(View.GONE);
        }

        return view;
    }

    public class CancelReasonViewHolder{

        private ImageView checkIcon;
        private TextView nameView;

        public CancelReasonViewHolder(View view){
            nameView=view.findViewById(R.id.cancle_reason_tv_name);
            checkIcon=view.findViewById(R.id.cancle_reason_iv_check);
        }

    }

}
