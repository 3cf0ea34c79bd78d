// Stand-in for the Tencent map engine's index node: its bounds and size, a walk over it, and the
// nodes it becomes when an entry is added.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.List;

public interface TileElement<T, S extends TileBounds> {
    TileBounds getBounds();

    int size();

    void visit(BoundsPredicate<? super TileBounds, Boolean> expander, NodeVisitor<? super Pair<T, S>> visitor);

    List<? extends TileElement<T, S>> split(Pair<? extends T, ? extends S> entry);
}
