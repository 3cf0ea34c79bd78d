// Stand-in for BaseRecyclerViewAdapterHelper 2.x's AbstractExpandableItem: a list row with
// sub-items, which the adapter shows under it while it is expanded.
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> {
    private boolean expanded;
    private final List<T> subItems = new ArrayList<>();

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** The sub-items. */
    public List<T> getSubItems() {
        // Never null here; the library's version gives null until a sub-item is added or set.
        return subItems;
    }

    /** Adds a sub-item. */
    public void addSubItem(T subItem) {
        subItems.add(subItem);
    }

    /** Index of a sub-item, -1 when it is not one. */
    public int getSubItemPosition(T subItem) {
        return subItems.indexOf(subItem);
    }

    /** The item's level, 0 for a top row. */
    public abstract int getLevel();
}
