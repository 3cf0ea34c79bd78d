// Stand-in for the Tencent map engine's engine listener; the overlay code only passes it on.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface MapEngineListener {
}
