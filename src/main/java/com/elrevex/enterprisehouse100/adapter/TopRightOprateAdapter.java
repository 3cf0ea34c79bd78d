/*
 * Fills a menu list with name-and-icon rows from TopRightOprate items, recycling row views through
 * a view holder. A resource id of -1 marks an item with no icon, and that row's icon view is
 * removed from the layout.
 */
package com.elrevex.enterprisehouse100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.bean.TopRightOprate;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 适配器
 */
public class TopRightOprateAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    /**
     * This empty list is replaced by the constructor's argument, so the list passed in is the one
     * the adapter reads and counts.
     */
    private List<TopRightOprate> oprates=new ArrayList<TopRightOprate>();
    public TopRightOprateAdapter(Context context,List<TopRightOprate> oprates){
        this.context=context;
        inflater=LayoutInflater.from(context);
        this.oprates=oprates;
    }
    @Override
    public int getCount() {
        return oprates.size();
    }

    @Override
    public Object getItem(int position) {
        return oprates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TopRightViewHolder holder=null;
        if(convertView==null){
            convertView=inflater.inflate(R.layout.item_iv_top_tight,null);
            holder=new TopRightViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder=(TopRightViewHolder) convertView.getTag();
        }
        TopRightOprate oprate=oprates.get(position);
        //赋值
        if(StringUtil.isNotEmpty(oprate.name)){
            holder.nameView.setText(oprate.name);
        }else{
            holder.nameView.setText("");
        }
        // GONE lets the name take the icon's space. The else branch sets VISIBLE again, because a
        // recycled row may have been hidden by an icon-less item.
        if(oprate.resouce==-1){
            holder.iconView.setVisibility(View.GONE);
        }else{
            holder.iconView.setVisibility(View.VISIBLE);
            //icon的处理
            holder.iconView.setImageResource(oprate.resouce);
        }
        return convertView;
    }
    class TopRightViewHolder{
        private TextView nameView;//名称
        private ImageView iconView;//图标
        public TopRightViewHolder(View view){
            nameView=(TextView) view.findViewById(R.id.top_right_tv_name);
            iconView=(ImageView) view.findViewById(R.id.top_right_iv_icon);
        }
    }

}
