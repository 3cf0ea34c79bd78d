// Stand-in for the Tencent map engine's zoom listener; onZoom gets the change of zoom level.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface ZoomListener {
    void onZoom(double levels);

    void requestRefresh();
}
