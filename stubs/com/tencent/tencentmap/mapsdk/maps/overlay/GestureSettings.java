// Stand-in for the Tencent map engine's gesture settings: every gesture on, zooming at the touch
// point rather than the centre.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class GestureSettings {
    private boolean gestureDisabled;
    private boolean zoomAtCenter;
    private boolean scrollEnabled = true, zoomEnabled = true, zoomOutEnabled = true, zoomStepEnabled = true;
    private boolean rotateEnabled = true, scaleRotateEnabled = true, tapEnabled = true;

    public boolean isGestureDisabled() {
        return gestureDisabled;
    }

    public boolean isZoomAtCenter() {
        return zoomAtCenter;
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public boolean isZoomEnabled() {
        return zoomEnabled;
    }

    public boolean isZoomOutEnabled() {
        return zoomOutEnabled;
    }

    public boolean isZoomStepEnabled() {
        return zoomStepEnabled;
    }

    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    public boolean isScaleRotateEnabled() {
        return scaleRotateEnabled;
    }

    public boolean isTapEnabled() {
        return tapEnabled;
    }
}
