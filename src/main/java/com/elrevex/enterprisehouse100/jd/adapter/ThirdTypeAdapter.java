/*
 * Presents third-level categories as bordered labels that can be toggled on and off independently,
 * so several can be selected at once. Each item's isSelect flag holds its selection. getView
 * paints selected labels black with white text and the others the reverse, and a tap flips the
 * flag and redraws. The adapter reports nothing to an activity; the flags stay on the items of the
 * list passed in.
 */
package com.elrevex.enterprisehouse100.jd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.jd.bean.ThirdType;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

public class ThirdTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ThirdType> items = new ArrayList<>();

    public ThirdTypeAdapter(Context context, List<ThirdType> items) {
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
        ThirdTypeHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_product_brand, null);
            holder = new ThirdTypeHolder(view);
            view.setTag(holder);
        } else {
            holder = (ThirdTypeHolder) view.getTag();
        }
        holder.nameView.setText(items.get(position).name);
        // Both branches set the background and text color, so a recycled label never keeps the
        // look of its previous item.
        if (items.get(position).isSelect){
            holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.text_main_black));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_main_black));
        }
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipping the flag on the bean rather than on the view keeps the choice when the
                // row scrolls away and is reused. For example, two taps on the same label leave it
                // unselected.
                items.get(position).isSelect = !items.get(position).isSelect;
                notifyDataSetChanged();
            }
        });
        return view;
    }

    class ThirdTypeHolder {
        private TextBorderView nameView;

        public ThirdTypeHolder(View view) {
            nameView = (TextBorderView) view.findViewById(R.id.product_brand_tv_name);
        }
    }
}
