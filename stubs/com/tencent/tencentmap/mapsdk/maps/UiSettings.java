// Stand-in for the Tencent map SDK's UiSettings: keeps the switches set; the map is not rendered.
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
    boolean zoomControls = true, compass = true, myLocationButton, scaleView = true;
    boolean zoomGestures = true, rotateGestures = true, tiltGestures = true;
    int logoSize;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setLogoSize(int size) {
        logoSize = size;
    }

    public void showScaleView(boolean show) {
        scaleView = show;
    }
}
