package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.wight.SelectView;

/**
 * Single-choice option list. Binding the row at selectedIndex highlights it.
 */
public class ClassifyListAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    /**
     * -1 matches no row, so nothing is highlighted at start.
     */
    private int selectedIndex = -1;

    public ClassifyListAdapter(Context context, String[] items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // items must not be null, since its length is read directly.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    ClassifyListHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_classify_morelist, null);
            holder = new ClassifyListHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClassifyListHolder) convertView.getTag();
        }
        holder.selectView.setText(items[position]);
        // This sets rather than toggles. A second redraw of the same row with no index change
        // keeps the highlight, so it does not depend on how many binds happen.
        holder.selectView.setSelect(position == selectedIndex);
        return convertView;
    }

    /**
     * Every call triggers a redraw, and that redraw highlights the chosen row.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    private static class ClassifyListHolder{
        SelectView selectView;

        public ClassifyListHolder(View view) {
            selectView = (SelectView) view.findViewById(R.id.moreitem_txt);
        }
    }
}
