/*
 * Multi-select grid of brand names where tapping a cell toggles it. Selected positions are kept in
 * a map from position to brand name. getView reads this map to invert the colours, and callers
 * read it back through getSelectedPositions. Replacing the brand list clears the map, because
 * positions from the old list would point at other names.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductBrandAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> brands = new ArrayList<>();
    /**
     * Keyed by position and holds the name captured when the row was selected.
     * getSelectedPositions returns this same map, not a copy.
     */
    private Map<Integer,String> selectedPositions = new HashMap<>();

    public ProductBrandAdapter(Context context, List<String> brands) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        this.brands = brands;
    }

    public void setBrands(List<String> brands){
        this.brands = brands;
        // A null list becomes an empty one, so getCount returns 0.
        if (this.brands == null){
            this.brands = new ArrayList<>();
        }
        clearSelection();
    }

    /**
     * Calling this again for the same position removes it. Example: toggling position 3 twice
     * leaves the map empty.
     */
    public void toggleSelection(int position) {
        if (selectedPositions.containsKey(position)) {
            selectedPositions.remove(position);
        } else {
            selectedPositions.put(position,brands.get(position));
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    public Map<Integer,String> getSelectedPositions(){
        return selectedPositions;
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int i) {
        return brands.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        BrandHolder holder = null;
        if (view == null){
            view = inflater.inflate(R.layout.item_product_brand,null);
            holder = new BrandHolder(view);
            view.setTag(holder);
        }else {
            holder = (BrandHolder) view.getTag();
        }

        holder.nameView.setText(brands.get(position));
        // Selected cells get the dark text colour as background with white text, and other cells
        // get the reverse. Both branches set both colours, so a recycled view does not keep the
        // old look.
        if (selectedPositions.containsKey(position)){
            holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.text_main_black));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            holder.nameView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.nameView.setTextColor(context.getResources().getColor(R.color.text_main_black));
        }

        // The listener is attached again on each bind, so it toggles the position this view
        // currently shows.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSelection(position);
            }
        });

        return view;
    }

    class BrandHolder{
        private TextBorderView nameView;

        public BrandHolder(View view) {
            nameView = (TextBorderView) view.findViewById(R.id.product_brand_tv_name);
        }
    }
}
