/*
 * Fills the hot-city grid and turns a trailing entry with an empty name into an arrow cell that
 * expands or collapses the list. Whether that placeholder sits at index 8 decides both the arrow
 * and the action, because a collapsed list of more than eight cities puts it there. Taps on every
 * other cell select that city through CityActionListener.
 */
package com.elrevex.enterprisehouse100.car.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CarCityHotAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CarCity> hotCities = new ArrayList<>();

    private CityActionListener listener;
    public boolean expanded;

    public CarCityHotAdapter(Context context, CityActionListener listener,boolean expanded, List<CarCity> hotCities) {
        this.context = context;
        this.listener=listener;
        this.inflater=LayoutInflater.from(context);
        this.expanded=expanded;
        if (hotCities!=null){
            this.hotCities.addAll(hotCities);
        }
    }

    @Override
    public int getCount() {
        return hotCities.size();
    }

    @Override
    public Object getItem(int position) {
        return hotCities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HotHolder holder=null;
        if (convertView==null){
            convertView=inflater.inflate(R.layout.item_gv_car_city_hot,parent,false);
            holder=new HotHolder(convertView);
            convertView.setTag(holder);
        }else holder=(HotHolder)convertView.getTag();
        holder.nameView.setText(hotCities.get(position).name);
        // Only a last cell that is not the first and has an empty name becomes the toggle. For
        // example, 12 cities collapsed give 9 items with the placeholder at 8, which gets a down
        // arrow. Expanded, they give 13 items with the placeholder at 12, which gets an up arrow.
        if (position!=0&&position==hotCities.size()-1&&StringUtil.isEmpty(hotCities.get(position).name)){
            holder.arrowIcon.setVisibility(View.VISIBLE);
            if (position==8){
                holder.arrowIcon.setImageResource(R.mipmap.icon_arrow_down_gray);
            }else {
                holder.arrowIcon.setImageResource(R.mipmap.icon_arrow_up_gray);
            }
        }else {
            holder.arrowIcon.setVisibility(View.GONE);
        }

        // The index-8 check runs first, so an empty-name entry at 8 always means expand, even when
        // it is also the last item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 8 && StringUtil.isEmpty(hotCities.get(position).name)){
                    listener.onExpandClick();
                }else if(position == hotCities.size()-1 && StringUtil.isEmpty(hotCities.get(position).name)){
                    listener.onCollapseClick();
                } else {
                    listener.onCitySelected(hotCities.get(position));
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the name text and arrow icon of one cell.
     */
    public class HotHolder{
        private TextView nameView;
        private ImageView arrowIcon;
        public HotHolder(View view){
            arrowIcon=(ImageView)view.findViewById(R.id.unified_hot_iv_arrow);
            nameView=(TextView)view.findViewById(R.id.unified_hot_tv_name);
        }
    }
}
