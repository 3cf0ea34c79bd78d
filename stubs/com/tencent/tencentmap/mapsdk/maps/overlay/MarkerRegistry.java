// Stand-in for the Tencent map SDK's marker registry; the overlay code only hands it on.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class MarkerRegistry {
}
