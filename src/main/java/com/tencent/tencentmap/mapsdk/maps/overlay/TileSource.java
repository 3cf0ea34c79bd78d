/*
 * Package-private tree contract over items with bounds: child sources per item, traversal filtered
 * by a bounds predicate with a visitor, and a count.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.List;

interface TileSource<T, S extends TileBounds> extends Tree {

    List<TileSource<T, S>> getChildren(Item<? extends T, ? extends S> item);

    void traverse(Predicate<? super TileBounds, Boolean> predicate, Visitor<? super Item<T, S>> visitor);

    int count();

}
