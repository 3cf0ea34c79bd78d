/*
 * Single-choice list of railway lines. The chosen row is drawn white and the others light grey.
 * setSelectedIndex and setLines store new state and trigger a redraw, and getView compares each
 * position with the stored index.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.bean.adapterbean.RailWayStationBean;

import java.util.ArrayList;
import java.util.List;

public class RailWayLineAdapter extends BaseAdapter {

    private Context context;
    private List<RailWayStationBean.DataBean.LinesBean> lines;
    /**
     * Starts at 0, so the first line is highlighted before any choice is made. An index outside
     * the list highlights no row.
     */
    private int selectedIndex = 0;
    private boolean enabled = true;

    public RailWayLineAdapter(Context context, List<RailWayStationBean.DataBean.LinesBean> lines) {
        super();
        this.context = context;
        this.lines = lines;

    }

    public void setLines(List<RailWayStationBean.DataBean.LinesBean> lines){
        this.lines = lines;
        // A null list is replaced by an empty one, so getCount returns 0.
        if (this.lines == null){
            this.lines = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public List<RailWayStationBean.DataBean.LinesBean> getLines(){
        return lines;
    }

    @Override
    public int getCount() {
        return lines.size();
    }

    @Override
    public Object getItem(int position) {
        return lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    RailWayLineHolder holder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_classify_mainlist2, null);
            holder = new RailWayLineHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RailWayLineHolder) convertView.getTag();
        }

        holder.text.setText(lines.get(position).getLine());
        holder.layout.setBackgroundColor(0xFFEBEBEB);
        // Both colours are opaque ARGB values: white for the chosen row, light grey for the
        // others. Both branches set a colour, so a recycled row loses an earlier highlight.
        if (position == selectedIndex) {
            holder.layout.setBackgroundColor(0xFFFFFFFF);
        } else {
            holder.layout.setBackgroundColor(0xFFEBEBEB);
        }
        return convertView;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Redraws the whole list so the previously chosen row turns grey again.
        notifyDataSetChanged();
    }

    private static class RailWayLineHolder {
        TextView text;
        LinearLayout layout;

        public RailWayLineHolder(View view) {
            text = (TextView) view.findViewById(R.id.mainitem_txt);
            layout = (LinearLayout) view.findViewById(R.id.mainitem_layout);
        }
    }
}
