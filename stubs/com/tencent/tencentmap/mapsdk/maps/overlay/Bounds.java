// Stand-in for the Tencent map engine's node bounds: the box around a node's items.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class Bounds extends TileRegion {
    Bounds(TileRegion region) {
        super(region.minX, region.minY, region.maxX, region.maxY);
    }
}
