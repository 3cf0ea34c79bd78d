// Stand-in for the Tencent map engine's index helpers: the box of members (nodes, items or
// shapes) and list replacement.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;
import java.util.List;

public class TileNodeUtils {
    /** The box around every member. */
    public static TileRegion boundsOf(List<?> members) {
        TileRegion box = null;
        for (Object member : members) {
            TileRegion region = regionOf(member);
            box = box == null ? region : box.union(region);
        }
        return box;
    }

    /** A copy of the list with one member replaced by others, in its place. */
    public static <E> List<E> replace(List<? extends E> list, E old, List<? extends E> replacements) {
        List<E> result = new ArrayList<E>(list.size() + replacements.size());
        for (E member : list) {
            if (member == old) {
                result.addAll(replacements);
            } else {
                result.add(member);
            }
        }
        return result;
    }

    static TileRegion regionOf(Object member) {
        if (member instanceof TileElement) {
            return TileRegion.of(((TileElement<?, ?>) member).getBounds());
        }
        if (member instanceof Item) {
            return TileRegion.of(((Item<?, ?>) member).getGeometry());
        }
        return TileRegion.of((TileBounds) member);
    }
}
