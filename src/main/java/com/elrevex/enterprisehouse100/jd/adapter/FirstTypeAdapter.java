/*
 * Shows a single-choice column of top-level categories and tells JDActivity to load the matching
 * second-level categories when one is tapped. Only the adapter tracks the selected row, in
 * selectedPosition. getView styles that row larger, blue and on the main background, and every
 * other row smaller, black and on white. A tap records the new position, redraws the visible rows,
 * then passes the tapped item's id to the activity.
 */
package com.elrevex.enterprisehouse100.jd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.jd.activity.JDActivity;
import com.elrevex.enterprisehouse100.jd.bean.FirstType;

import java.util.ArrayList;
import java.util.List;

public class FirstTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<FirstType> items = new ArrayList<>();

    /**
     * Starts at 0, so the first category looks selected before any tap; it is an index into items,
     * not a category id.
     */
    private int selectedPosition = 0;

    public FirstTypeAdapter(Context context, List<FirstType> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        FirstTypeHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_first_type, null);
            holder = new FirstTypeHolder(view);
            view.setTag(holder);
        } else {
            holder = (FirstTypeHolder) view.getTag();
        }
        holder.nameView.setText(items.get(position).name);
        // Both branches set text color, text size and background, so a recycled row never keeps
        // the styling of the row it showed before.
        if (selectedPosition == position) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_main_blue));
            holder.nameView.setTextSize(14.0F);
            holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.background_main));
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_main_black));
            holder.nameView.setTextSize(12.0F);
            holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.white));
        }
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                // Redrawing before the activity call moves the highlight at once. The cast below
                // requires the context to be a JDActivity.
                notifyDataSetChanged();
                ((JDActivity) context).loadSecondTypes(items.get(position).id);
            }
        });
        return view;
    }

    class FirstTypeHolder {
        private TextView nameView;

        public FirstTypeHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.first_type_tv_name);
        }
    }
}
