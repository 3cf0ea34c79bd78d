/*
 * Holds the item list it is given and leaves building each tag view to a subclass; a null list
 * counts as zero items, while getItem reads the list directly.
 */
package com.elrevex.enterprisehouse100.view.tagflowlayoutview;

import android.view.View;

import java.util.List;

/**
 * Makes one tag view per item for a {@link TagFlowLayout}.
 */
public abstract class TagAdapter<T> {

    private final List<T> data;

    public TagAdapter(List<T> data) {
        this.data = data;
    }

    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public T getItem(int position) {
        return data.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
