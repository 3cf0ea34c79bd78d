// Stand-in for the Tencent map engine's global configuration: the render mode chosen.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class MapConfig {
    private static volatile int renderMode;

    public static void setRenderMode(int mode) {
        renderMode = mode;
    }
}
