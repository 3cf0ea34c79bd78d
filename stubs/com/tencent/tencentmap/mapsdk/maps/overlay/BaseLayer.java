// Stand-in for the Tencent map engine's base map layer: only its visibility is kept.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class BaseLayer {
    private boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    boolean isVisible() {
        return visible;
    }
}
