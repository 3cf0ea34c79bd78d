/*
 * Lists the passengers of a booked flight for a change request, each row showing name, certificate
 * type and number, and a check image. Tapping a row flips the passenger's isSelect, adjusts
 * selectedPassengerCount on the hosting PlaneChangeActivity and asks it to update the price view.
 * The activity's count and the beans' flags stay in step only while every toggle goes through this
 * listener. The context must be a PlaneChangeActivity.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneChangeActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneUtils;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneChangePsBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoPassenger;

import java.util.ArrayList;
import java.util.List;

public class PlaneChangePassengerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PlaneChangePsBean> passengers;
    private List<PlaneInfoPassenger> psList;

    public PlaneChangePassengerAdapter(Context context, ArrayList<PlaneChangePsBean> passengers, List<PlaneInfoPassenger> psList) {
        this.context = context;
        this.passengers = passengers;
        this.psList = psList;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the list and redraws at once. The new list must be non-null, because getCount calls
     * size on it.
     */
    public void setPassengers(ArrayList<PlaneChangePsBean> passengers) {
        this.passengers = passengers;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return passengers.size();
    }

    @Override
    public Object getItem(int position) {
        return passengers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_plane_change_passenger, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final PlaneChangePsBean passenger = passengers.get(position);
        vh.nameView.setText(passenger.name);
        // Cleared on every bind so a recycled row never keeps stale text in this view.
        vh.typeView.setText("");
        // A non-empty newCardNum takes priority over the original cardNum; for example, cardNum
        // "A1" with newCardNum "B2" shows "B2". A null or empty newCardNum falls back to cardNum.
        if (TextUtils.isEmpty(passenger.newCardNum)) {
            vh.idCardView.setText(passenger.cardNum);
        } else {
            vh.idCardView.setText(passenger.newCardNum);
        }
        vh.cardTypeView.setText(PlaneUtils.certificateTypeName(passenger.cardType));
        if (passenger.isSelect) {
            vh.checkView.setImageResource(R.mipmap.plane_refund_check);
        } else {
            vh.checkView.setImageResource(R.mipmap.plane_refund_normal);
        }
        //设置点击事件
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //单个点击设置选中乘机人状态并刷新列表
                passenger.isSelect = !passenger.isSelect;
                // The count is adjusted after the flip, so it rises by one when the row became
                // selected and falls by one when it was cleared. For example, with 2 selected,
                // clearing one leaves 1 before updatePriceView runs.
                notifyDataSetChanged();
                //改变总的选择状态
                if (passenger.isSelect) {
                    ((PlaneChangeActivity) context).selectedPassengerCount++;
                } else {
                    ((PlaneChangeActivity) context).selectedPassengerCount--;
                }
                ((PlaneChangeActivity) context).updatePriceView();
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView nameView;
        private ImageView checkView;
        private TextView typeView;
        private TextView idCardView;
        private TextView cardTypeView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.name);
            checkView = (ImageView) view.findViewById(R.id.check);
            typeView = (TextView) view.findViewById(R.id.type);
            idCardView = (TextView) view.findViewById(R.id.id_card);
            cardTypeView = (TextView) view.findViewById(R.id.card_type);
        }
    }
}
