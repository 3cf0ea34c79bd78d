// Stand-in for the Tencent map engine's camera change listener; onScaleChanged gets the change of
// zoom level.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface OnCameraChangeListener {
    void onCameraChanged(CameraEvent.ChangeType changeType);

    void onScaleChanged(double levels);
}
