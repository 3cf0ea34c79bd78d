/*
 * Lists flight passengers with a check image so the user can pick some of them. Tapping a row
 * flips PlaneInfoPassenger.isSelect on the shared bean and redraws. It uses the same row layout as
 * the change-passenger list but notifies no activity, so the owner learns the selection by reading
 * isSelect from its list.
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
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneUtils;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoPassenger;

import java.util.List;

public class PlaneInfoPassengerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * There is no null guard, so a null list throws on the first getCount.
     */
    private List<PlaneInfoPassenger> passengers;

    public PlaneInfoPassengerAdapter(Context context, List<PlaneInfoPassenger> passengers) {
        this.context = context;
        this.passengers = passengers;
        inflater = LayoutInflater.from(context);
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
        final PlaneInfoPassenger passenger = passengers.get(position);
        vh.nameView.setText(passenger.name);
        // The type view shows age_type directly.
        vh.ageTypeView.setText(passenger.age_type);
        vh.cardNoView.setText(passenger.card_no);
        vh.cardTypeView.setText(PlaneUtils.certificateTypeName(passenger.card_type));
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
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        private TextView nameView;
        private ImageView checkView;
        private TextView ageTypeView;
        private TextView cardNoView;
        private TextView cardTypeView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.name);
            checkView = (ImageView) view.findViewById(R.id.check);
            ageTypeView = (TextView) view.findViewById(R.id.type);
            cardNoView = (TextView) view.findViewById(R.id.id_card);
            cardTypeView = (TextView) view.findViewById(R.id.card_type);
        }
    }
}
