/*
 * Fills the picker's top grid. Position 0 holds the current or locating entry, later cells hold
 * hot entries, and an optional last cell with an empty city_name acts as a toggle. Cell 0 is drawn
 * in main blue with a location icon; the others use the minor dark colour. The toggle shows a down
 * arrow at position 5 and an up arrow anywhere else, and a tap on it calls showLoading or
 * hideLoading on the CityPickerCallback. Other taps either select a named entry or request
 * location through onLocating.
 */
package com.elrevex.enterprisehouse100.reception.recption.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.reception.recption.activity.CityPickerCallback;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 最上部所在及热门 列表数据Adapter
 */
public class UnifiedHotAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private CityPickerCallback listener;
    private int mode;
    public boolean locating;
    private Context context;
    private List<UnifiedBase> hotItems = new ArrayList<>();

    public UnifiedHotAdapter(Context context, CityPickerCallback listener, int mode, boolean locating, List<UnifiedBase> hotItems) {
        this.context = context;
        this.listener = listener;
        this.mode = mode;
        this.locating = locating;
        inflater = LayoutInflater.from(context);
        if (hotItems != null) {
            this.hotItems.addAll(hotItems);
        }
    }

    @Override
    public int getCount() {
        return hotItems.size();
    }

    @Override
    public Object getItem(int position) {
        return hotItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UnifiedHotViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gv_unified_hot, parent, false);
            viewHolder = new UnifiedHotViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UnifiedHotViewHolder) convertView.getTag();
        }
        if (mode == 0) {
            viewHolder.nameView.setText(hotItems.get(position).city_name);
        } else {
            viewHolder.nameView.setText(hotItems.get(position).name);
        }
        if (position == 0) {
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.text_main_blue));
            viewHolder.localView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.nameView.setTextColor(context.getResources().getColor(R.color.text_minor_dark));
            viewHolder.localView.setVisibility(View.GONE);
        }
        // A cell is the toggle only if all three hold: it is not first, it is last, and its
        // city_name is empty. Five entries plus a blank placeholder put the toggle at position 5
        // with the down arrow; twelve entries plus the placeholder put it at 12 with the up arrow.
        if (position != 0 && position == hotItems.size() - 1 && StringUtil.isEmpty(hotItems.get(position).city_name)) {
            viewHolder.arrowView.setVisibility(View.VISIBLE);
            if (position == 5) {
                viewHolder.arrowView.setImageResource(R.mipmap.icon_arrow_down_gray);
            } else {
                viewHolder.arrowView.setImageResource(R.mipmap.icon_arrow_up_gray);
            }
        } else {
            viewHolder.arrowView.setVisibility(View.GONE);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked in order. First, an empty city_name at position 5 calls showLoading.
                // Next, an empty last cell calls hideLoading. Then a non-empty city_name without
                // 定位 selects that entry. Anything else, such as a name containing 定位 or an empty
                // cell that is not last, falls through to onLocating.
                if (position == 5 && StringUtil.isEmpty(hotItems.get(position).city_name)) {
                    listener.showLoading();
                } else if (position == hotItems.size() - 1 && StringUtil.isEmpty(hotItems.get(position).city_name)) {
                    listener.hideLoading();
                } else if (StringUtil.isNotEmpty(hotItems.get(position).city_name) && !hotItems.get(position).city_name.contains("定位")) {
                    listener.onCitySelected(hotItems.get(position));
                } else {
                    listener.onLocating();
                }
            }
        });
        return convertView;
    }

    public class UnifiedHotViewHolder {
        private ImageView arrowView;
        private ImageView localView;
        private TextView nameView;

        public UnifiedHotViewHolder(View view) {
            arrowView = (ImageView) view.findViewById(R.id.unified_hot_iv_arrow);
            localView = (ImageView) view.findViewById(R.id.unified_hot_iv_local);
            nameView = (TextView) view.findViewById(R.id.unified_hot_tv_name);
        }
    }
}
