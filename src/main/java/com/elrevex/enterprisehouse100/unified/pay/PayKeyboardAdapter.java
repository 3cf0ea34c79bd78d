/*
 * Supplies the twelve labels of a numeric keypad to an AdapterView: digits 1 to 9, then "清空", then
 * 0, then "删除". In a three-column grid this gives four phone-style rows. getView inflates one key
 * layout per cell, keeps its TextView in a KeyHolder stored as the view tag, and reuses that
 * holder when the view is recycled.
 */
package com.elrevex.enterprisehouse100.unified.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

import java.util.ArrayList;
import java.util.List;

public class PayKeyboardAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Public and mutable; getCount and getView read it on each call, so any outside change appears
     * after the adapter is refreshed. Positions follow insertion order: index 9 is the clear key
     * and index 11 is the delete key.
     */
    public List<String> keys = new ArrayList<>();

    public PayKeyboardAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        keys.add("1");
        keys.add("2");
        keys.add("3");
        keys.add("4");
        keys.add("5");
        keys.add("6");
        keys.add("7");
        keys.add("8");
        keys.add("9");
        keys.add("清空");
        keys.add("0");
        keys.add("删除");
    }

    @Override
    public int getCount() {
        return keys.size();
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the keys list is not
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        KeyHolder keyHolder;
        if(convertView == null) {
            // Inflated with a null parent, so the layout params declared on the item's root
            // element are not applied by the inflater.
            convertView = inflater.inflate(R.layout.item_gv_keybord, null);
            keyHolder = new KeyHolder(convertView);
            convertView.setTag(keyHolder);
        } else {
            // A recycled view already carries its holder, so the TextView lookup runs only once
            // per inflated view.
            keyHolder = (KeyHolder) convertView.getTag();
        }

        keyHolder.keyView.setText(keys.get(position));

        return convertView;
    }

    class KeyHolder {

        private TextView keyView;

        public KeyHolder(View itemView) {
            keyView = (TextView) itemView.findViewById(R.id.keybord_tv_key);
        }
    }
}
