// Stand-in for BaseRecyclerViewAdapterHelper 2.x's expandable item under the short name the code
// uses (b.a): a list row with sub-items, which the adapter shows under it while it is expanded.
package com.chad.library.adapter.base.b;

import java.util.ArrayList;
import java.util.List;

public abstract class a<T> {
    private boolean expanded;
    private final List<T> subItems = new ArrayList<>();

    public boolean isExpanded() {
        return expanded;
    }

    /** isExpanded. */
    public boolean a() {
        return isExpanded();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /** The sub-items. */
    public List<T> b() {
        return subItems;
    }

    /** Adds a sub-item. */
    public void b(T subItem) {
        subItems.add(subItem);
    }

    /** Index of a sub-item, -1 when it is not one. */
    public int a(T subItem) {
        return subItems.indexOf(subItem);
    }

    /** The item's level, 0 for a top row. */
    public abstract int c();
}
