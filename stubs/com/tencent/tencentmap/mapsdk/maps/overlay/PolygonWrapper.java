// Stand-in for the Tencent map SDK's polygon front: the object a Polygon sends its changes
// through, over a PolygonEngine (only passed on by the overlay code).
package com.tencent.tencentmap.mapsdk.maps.overlay;

public final class PolygonWrapper {
    private final PolygonEngine engine;

    public PolygonWrapper(PolygonEngine engine) {
        this.engine = engine;
    }
}
