// Stand-in for the Tencent map engine's node splitter: orders the members by the centre of their
// boxes along the wider axis and cuts the list in two halves, neither smaller than the minimum.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Splitter {
    public <E> SplitResult<E> split(List<E> members, int minSize) {
        TileRegion all = TileNodeUtils.boundsOf(members);
        final boolean alongX = all.maxX - all.minX >= all.maxY - all.minY;
        List<E> sorted = new ArrayList<E>(members);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            public int compare(E a, E b) {
                TileRegion ra = TileNodeUtils.regionOf(a), rb = TileNodeUtils.regionOf(b);
                return alongX ? Double.compare(ra.minX + ra.maxX, rb.minX + rb.maxX)
                        : Double.compare(ra.minY + ra.maxY, rb.minY + rb.maxY);
            }
        });
        int cut = sorted.size() / 2;
        return new SplitResult<E>(new ArrayList<E>(sorted.subList(0, cut)),
                new ArrayList<E>(sorted.subList(cut, sorted.size())));
    }
}
