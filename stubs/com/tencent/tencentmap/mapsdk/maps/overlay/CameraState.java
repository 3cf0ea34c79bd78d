// Stand-in for the Tencent map engine's camera state; only its change kinds are named.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class CameraState {
    public enum ChangeType {
        NO_CHANGED, CHANGED
    }
}
