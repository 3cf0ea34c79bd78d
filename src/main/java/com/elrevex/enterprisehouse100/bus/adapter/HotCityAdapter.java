/*
 * Fills the hot-city grid from the list that CityListAdapter prepares. Index 0 is the current
 * city, drawn in blue, the other entries are hot cities, and a blank last entry, if present, is
 * drawn as an arrow toggle. Each tap leads to one of four CityPickerListener calls: expand,
 * collapse, select a city, or the locate/ignored case. The list is copied at construction and
 * never changed afterwards, so a new adapter is built whenever the state changes.
 */
package com.elrevex.enterprisehouse100.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bus.bean.BusCity;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description : 汽车票首页-选择城市-侧边栏右侧城市-热门城市标签内容-列表填充内容adapter
 */

public class HotCityAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private CityPickerListener listener;

    private List<BusCity> cities = new ArrayList<>();
    public boolean expanded;

    public HotCityAdapter(Context context, CityPickerListener listener, boolean expanded, List<BusCity> cities) {
        this.context = context;
        this.listener = listener;
        this.expanded = expanded;
        this.inflater = LayoutInflater.from(context);

        if (cities != null) {
            this.cities.addAll(cities);
        }
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int i) {
        return cities.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        HotCityViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_gv_bus_city_hot, viewGroup, false);
            holder = new HotCityViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (HotCityViewHolder) view.getTag();
        }
        holder.nameView.setText(cities.get(position).Name);//热门城市内容

        //设置当前城市文字颜色
        if (position == 0) {
            // Position 0 is always the current city and gets the highlight colour; the other rows
            // are reset explicitly because views are recycled.
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_main_blue));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_minor_dark));
        }

        // The toggle is the blank last entry after index 0. CityListAdapter places it at index 8
        // only when the collapsed list is full, so index 8 means collapsed and gets a down arrow.
        // Any later index means expanded and gets an up arrow.
        if (position != 0
                && position == cities.size() - 1
                && StringUtil.isEmpty(cities.get(position).Name)) {//最后一条是空缺项
            holder.arrowView.setVisibility(View.VISIBLE);
            if (position == 8) {//折叠状态显示向下箭头
                holder.arrowView.setImageResource(R.mipmap.icon_arrow_down_gray);
            } else {
                holder.arrowView.setImageResource(R.mipmap.icon_arrow_up_gray);
            }
        } else {
            holder.arrowView.setVisibility(View.GONE);
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index-8 test must run first, because in the collapsed state that blank is
                // also the last item and would otherwise trigger collapse. Example: a blank at
                // index 8 expands the grid, while 20 cities plus a blank at index 20 collapses it.
                if (position == 8
                        && StringUtil.isEmpty(cities.get(position).Name)) {//折叠状态下点击展开
                    listener.onExpandClicked();
                } else if (position == cities.size() - 1
                        && StringUtil.isEmpty(cities.get(position).Name)) {
                    listener.onCollapseClicked();
                } else {
                    // A blank entry that is not the toggle, or the 定位中... placeholder current
                    // city, goes to onLocateOrIgnoredClick instead of being selected.
                    if (StringUtil.isNotEmpty(cities.get(position).Name)
                            && !cities.get(position).Name.contains("定位")) {
                        listener.onCitySelected(cities.get(position));
                    } else {
                        listener.onLocateOrIgnoredClick();
                    }
                }
            }
        });
        return view;
    }

    public class HotCityViewHolder {
        private ImageView arrowView;
        private TextView nameView;

        public HotCityViewHolder(View view) {
            arrowView = (ImageView) view.findViewById(R.id.unified_hot_iv_arrow);
            nameView = (TextView) view.findViewById(R.id.unified_hot_tv_name);
        }
    }
}
