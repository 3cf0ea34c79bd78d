// Stand-in for the Tencent map engine's searchable shape type.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface SpatialShape {
}
