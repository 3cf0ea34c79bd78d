// Stand-in for the Tencent map engine's node selector: of the candidates, the one whose box grows
// least to take the new box (the smaller box on a tie).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.List;

public class Selector {
    public <E> E select(TileBounds bounds, List<? extends E> candidates) {
        TileRegion added = TileRegion.of(bounds);
        E best = null;
        double bestGrowth = Double.MAX_VALUE, bestArea = Double.MAX_VALUE;
        for (E candidate : candidates) {
            TileRegion region = TileNodeUtils.regionOf(candidate);
            double growth = region.union(added).area() - region.area();
            if (growth < bestGrowth || (growth == bestGrowth && region.area() < bestArea)) {
                best = candidate;
                bestGrowth = growth;
                bestArea = region.area();
            }
        }
        return best;
    }
}
