/*
 * A read-only list of passengers on the round-trip info page, each row showing name, certificate
 * type name and certificate number. Rows have no click handling. The list is held by reference, so
 * changes made by the caller show up once it notifies the adapter.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneDoubleInfoActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneUtils;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoPassenger;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 往返信息页面里的乘机人列表
 */
public class PlaneDoubleInfoPassengerAdapter extends BaseAdapter {

    private Context context;
    private List<PlaneInfoPassenger> passengers;

    public PlaneDoubleInfoPassengerAdapter(PlaneDoubleInfoActivity context, List<PlaneInfoPassenger> passengers) {
        this.context = context;
        this.passengers = passengers;
    }

    @Override
    public int getCount() {
        // getCount is the only place a null list is replaced by an empty one. getItem and getView
        // rely on the list view calling getCount first.
        if(passengers == null){
            passengers = new ArrayList<>();
        }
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
            // The inflater is taken from the context for each new row instead of being kept in a
            // field.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_double_plane_info_ps, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.nameView.setText(formatName(passengers.get(position).name));
        vh.idTypeView.setText(PlaneUtils.certificateTypeName(passengers.get(position).card_type));
        vh.idNumberView.setText(passengers.get(position).card_no);
        return convertView;
    }

    /**
     * 格式化乘机人姓名，防止姓名为空
     *
     * @param name 乘机人姓名
     */
    private String formatName(String name) {
        // A null or empty name becomes a single space; for example, null gives " ", while "ZHANG
        // SAN" is returned unchanged.
        return StringUtil.isEmpty(name) ? " " : name;
    }

    /**
     * 用于消除findViewById的耗时的view容器
     */
    class ViewHolder {
        private TextView idNumberView;
        private TextView idTypeView;
        private TextView nameView;

        public ViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.name);
            idTypeView = (TextView) view.findViewById(R.id.id_type);
            idNumberView = (TextView) view.findViewById(R.id.id_number);
        }
    }
}
