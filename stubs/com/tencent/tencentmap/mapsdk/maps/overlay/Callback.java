// Stand-in for the Tencent map engine's data source callback; the overlay code only hands it on.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface Callback {
}
