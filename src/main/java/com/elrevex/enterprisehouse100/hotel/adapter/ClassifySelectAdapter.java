/*
 * Single-choice list whose highlight is decided at bind time from three values that setSelection
 * stores together: the chosen index, the expected text and a one-shot flag. Items start as null
 * and arrive through setItems. Each setter triggers a redraw, and getView checks each bound row's
 * index and text against the stored selection.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.hotel.wight.SelectView;

public class ClassifySelectAdapter extends BaseAdapter {

    private Context context;
    private String[] items;
    private int selectedIndex = -1;
    private String selectedText;
    /**
     * One-shot flag. Only the first bind of the selected row after setSelection reads it, and
     * getView then clears it.
     */
    private boolean keepSelect;

    public ClassifySelectAdapter(Context context) {
        super();
        this.context = context;

    }

    @Override
    public int getCount() {
        // Items stay null until setItems is called, so the list shows zero rows before that.
        return items != null ? items.length : 0;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    ClassifySelectHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_classify_morelist2, null);
            holder = new ClassifySelectHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ClassifySelectHolder) convertView.getTag();
        }
        holder.selectView.setText(items[position]);
        if (position == selectedIndex) {
            // When keepSelect is set and the row already shows as selected, the row is turned off,
            // so picking the same entry again clears it. Otherwise the row is highlighted only if
            // its text matches selectedText.
            if (holder.selectView.getSelect() && keepSelect){
                holder.selectView.setSelect(false);
            }else if (holder.selectView.getText().equals(selectedText)){
                holder.selectView.setSelect(true);
            }else {
                holder.selectView.setSelect(false);
            }
            // Cleared on the first bind of the selected row, so a later redraw of that row uses
            // only the text comparison.
            keepSelect = false;
        }else {
            holder.selectView.setSelect(false);
        }
        return convertView;
    }

    public void setItems(String[] items){
        this.items = items;
        notifyDataSetChanged();
    }

    public String[] getItems(){
        return items;
    }

    public void setSelection(boolean keepSelect,int selectedIndex,String selectedText) {
        this.selectedIndex = selectedIndex;
        this.keepSelect = keepSelect;
        this.selectedText = selectedText;
        notifyDataSetChanged();
    }

    private static class ClassifySelectHolder{
        SelectView selectView;

        public ClassifySelectHolder(View view) {
            selectView = (SelectView) view.findViewById(R.id.moreitem_txt);
        }
    }
}
