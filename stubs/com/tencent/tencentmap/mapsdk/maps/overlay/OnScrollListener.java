// Stand-in for the Tencent map engine's scroll listener.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface OnScrollListener {
    boolean onScroll(float dx, float dy);

    boolean isReady();

    void requestRedraw();
}
