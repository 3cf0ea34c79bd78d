// Stand-in for the Tencent map engine's holder: hands out the engine lines are created with.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class MapEngineHolder {
    private final MapContext context;

    MapEngineHolder(MapContext context) {
        this.context = context;
    }

    public MapEngine getRenderContext() {
        return context.getEngine();
    }
}
