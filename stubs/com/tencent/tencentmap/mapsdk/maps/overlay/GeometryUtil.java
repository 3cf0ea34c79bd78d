// Stand-in for the Tencent map engine's cluster helpers: the box around items, and a list with
// one more item.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;
import java.util.List;

public class GeometryUtil {
    public static <T, S extends TileBounds> Bounds computeBounds(List<Item<T, S>> items) {
        return new Bounds(TileNodeUtils.boundsOf(items));
    }

    public static <T, S extends TileBounds> List<Item<T, S>> add(List<Item<T, S>> items,
                                                                  Item<? extends T, ? extends S> item) {
        List<Item<T, S>> result = new ArrayList<Item<T, S>>(items);
        @SuppressWarnings("unchecked")
        Item<T, S> added = (Item<T, S>) item;
        result.add(added);
        return result;
    }
}
