// Stand-in for the Tencent map engine's touch handler: a tap asks the native engine what lies
// there (nothing without a native engine); a frame has nothing more to draw for it.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class TouchHandler {
    private final MapEngine2 engine;

    public TouchHandler(MapEngine2 engine) {
        this.engine = engine;
    }

    /** True when the tap hit something on the map. */
    public boolean onTap(Projection3 projection, float x, float y) {
        return engine.getEngine().onTap(x, y) != null;
    }

    /** True when another frame is needed. */
    public boolean onDrawFrame(PolylineRenderer renderer, MapProjector projector) {
        return false;
    }
}
