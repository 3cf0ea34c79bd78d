// Stand-in for the Tencent map engine's camera event; only its change kinds are named.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class CameraEvent {
    public enum ChangeType {
        NO_CHANGED, CHANGED
    }
}
