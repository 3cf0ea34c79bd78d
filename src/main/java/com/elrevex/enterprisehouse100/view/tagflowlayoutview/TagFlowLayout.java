/*
 * Builds one child per adapter item and tracks the selected positions in a set that the layout
 * owns. Each tag's click goes through onTagClick. There it either stops at the tag click listener,
 * or it toggles the position in the set, updates the view's selected state and reports a copy of
 * the set.
 */
package com.elrevex.enterprisehouse100.view.tagflowlayoutview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows an adapter's tags in wrapping rows. A tap goes to the OnTagClickListener first; when that
 * returns false (or there is none) the tap toggles the tag's selected state and the set of
 * selected positions goes to the OnSelectListener.
 */
public class TagFlowLayout extends FlowLayout {

    private final Set<Integer> selected = new HashSet<>();
    private OnTagClickListener tagClickListener;
    private OnSelectListener selectListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        // A new adapter drops all old tags and selections, so positions never refer to an earlier
        // adapter's items.
        removeAllViews();
        selected.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Copied to a final local so each click lambda keeps its own position.
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(v -> onTagClick(v, position));
            addView(tag);
        }
    }

    private void onTagClick(View tag, int position) {
        if (tagClickListener != null && tagClickListener.onTagClick(tag, position, this)) {
            return;
        }
        // remove returns false when the position was absent, so one call both deselects and
        // detects the case that needs an add.
        if (!selected.remove(position)) {
            selected.add(position);
        }
        tag.setSelected(selected.contains(position));
        if (selectListener != null) {
            // A copy is passed, so the listener cannot change the layout's own set.
            selectListener.onSelected(new HashSet<>(selected));
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }
}
