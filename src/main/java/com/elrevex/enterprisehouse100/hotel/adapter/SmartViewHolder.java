/*
 * Row holder for BaseRecyclerAdapter that caches findViewById results per view id, so each id is
 * searched once per row no matter how often the row is rebound.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Row holder of BaseRecyclerAdapter; looked-up views are kept per id.
 */
public class SmartViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public SmartViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        // An id missing from the row stores null, and null reads as a miss, so such an id is
        // searched again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public TextView getTextView(int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return (TextView) getView(id);
    }
}
