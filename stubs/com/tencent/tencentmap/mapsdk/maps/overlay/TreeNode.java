// Stand-in for the Tencent map engine's searchable tree node: a node holding entries, searched
// by a filter on their shapes.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;
import java.util.List;

public class TreeNode<T, S extends SpatialShape> {
    final List<TreeEntry<T, S>> entries = new ArrayList<TreeEntry<T, S>>();

    /** Hands every matching entry to the subscriber until it unsubscribes. */
    public void search(UnaryFunction<? super SpatialShape, Boolean> filter,
                       StreamSubscriber<? super TreeEntry<T, S>> subscriber) {
        for (TreeEntry<T, S> entry : entries) {
            if (subscriber.isUnsubscribed()) {
                return;
            }
            if (filter.apply(entry.shape)) {
                subscriber.onNext(entry);
            }
        }
    }
}
