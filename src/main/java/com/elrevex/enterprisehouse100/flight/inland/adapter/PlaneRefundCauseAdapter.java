/*
 * Single-choice list of change and refund reasons. The checked row is selectedIndex, copied into
 * RefundCauseActivity.selectedIndex on each accepted tap so the activity has the choice without
 * asking the adapter. A reason whose text contains "身体原因" cannot be selected: tapping it opens a
 * call dialog through DialogUtil and leaves the selection as it was.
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
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.inland.activity.RefundCauseActivity;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneRefundTgqBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取退改签原因列表的adapter
 */
public class PlaneRefundCauseAdapter extends BaseAdapter {

    /**
     * Index of the checked row; the constructor replaces the default 0, and a value outside 0 to
     * count-1, such as -1, leaves every row unchecked.
     */
    private int selectedIndex = 0;

    private Context context;

    private List<PlaneRefundTgqBean> refundCauses;

    private LayoutInflater inflater;

    public PlaneRefundCauseAdapter(Context context, List<PlaneRefundTgqBean> refundCauses, int selectedIndex) {
        this.context = context;
        this.refundCauses = refundCauses;
        this.selectedIndex = selectedIndex;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // A null list is replaced by an empty one, so the list shows no rows, and getItem and
        // getView afterwards see that same empty list.
        if (refundCauses == null) {
            refundCauses = new ArrayList<>();
        }
        return refundCauses.size();
    }

    @Override
    public Object getItem(int i) {
        return refundCauses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RefundCauseViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_plane_refund_cause, null);
            holder = new RefundCauseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RefundCauseViewHolder) convertView.getTag();
        }
        // E.g. selectedIndex 2 gives row 2 the checked icon and every other row the normal one;
        // set on each bind because rows are recycled.
        if (selectedIndex == position) {
            holder.checkView.setImageResource(R.mipmap.plane_refund_check);
        } else {
            holder.checkView.setImageResource(R.mipmap.plane_refund_normal);
        }
        holder.msgView.setText(refundCauses.get(position).msg);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A substring match, so any message that mentions it opens the dialog.
                if (refundCauses.get(position).msg.contains("身体原因")) {
                    DialogUtil.showCallDialog(context, "提示", "因身体原因改签只支持线下改签,请拨打客服电话协助改签", "400-000-0000", "拨打客服", false);
                } else {
                    // Both copies are updated before the redraw, so the old row unchecks and the
                    // new one checks.
                    selectedIndex = position;
                    ((RefundCauseActivity) context).selectedIndex = position;
                    notifyDataSetChanged();
                }
            }
        });

        return convertView;
    }

    class RefundCauseViewHolder {

        private TextView msgView;

        private ImageView checkView;

        public RefundCauseViewHolder(View view) {
            msgView = (TextView) view.findViewById(R.id.text);
            checkView = (ImageView) view.findViewById(R.id.check);
        }
    }
}
