/*
 * Generic RecyclerView adapter that inflates every row from one layout id and hands each row's
 * holder, item and position to the subclass's bindData. setData puts the caller's items into the
 * adapter's own list and redraws everything. Later changes to the caller's list are not seen until
 * setData is called again.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over one row layout; subclasses fill each row in bindData.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<SmartViewHolder> {
    private final int layoutId;
    /**
     * Owned by the adapter and changed only by setData, so getItemCount and onBindViewHolder
     * always read the same contents.
     */
    private final List<T> list = new ArrayList<>();

    public BaseRecyclerAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    protected abstract void bindData(SmartViewHolder holder, T model, int position);

    /**
     * Replaces the rows with a copy of the given list.
     */
    public void setData(List<T> data) {
        list.clear();
        // A null list leaves the adapter empty instead of failing, and the redraw below still
        // runs.
        if (data != null) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public SmartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's own size params are kept.
        return new SmartViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(SmartViewHolder holder, int position) {
        bindData(holder, list.get(position), position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
