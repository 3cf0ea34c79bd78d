// Stand-in for the Tencent map engine's draw callback: asked for a new frame.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface DrawCallback {
    void requestRender();
}
