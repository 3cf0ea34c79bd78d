/*
 * Backs one grid of single-choice filter options with a list of label strings and tracks at most
 * one selected position. Changing the selection triggers a redraw. Each cell is drawn white on
 * blue when its position matches the selection and black on white otherwise. Recycled cells keep
 * their label view in a holder stored as the view's tag.
 */
package com.elrevex.enterprisehouse100.train.trainscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;

public class ScreenOptionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> items = null;
    private int selectedIndex = -1;// 选中的position,-1表示没有选中任何item

    public ScreenOptionAdapter(Context context,ArrayList<String> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Any int is accepted. -1, or any value outside 0..count-1, leaves every cell unhighlighted,
     * because getView only matches exact positions. The data-set-changed call makes the grid
     * redraw, so the previously selected cell loses its highlight.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        this.notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled cell already carries its holder in its tag, so the label lookup runs only
        // once per inflated cell.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.dialog_train_screen_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.label.setText(items.get(position));

        // Both branches set text and background colour, because a recycled cell may still carry
        // the highlight of the position it showed before.
        if (position == selectedIndex) {
            holder.label.setTextColor(context.getResources().getColor(R.color.white));
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.text_main_blue));
        } else {
            holder.label.setTextColor(context.getResources().getColor(R.color.text_main_black));
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        return convertView;
    }

    class ViewHolder {
        private TextBorderView label;
        public ViewHolder(View view) {
            label = (TextBorderView) view.findViewById(R.id.train_screen_tbv_item);
        }
    }
}
