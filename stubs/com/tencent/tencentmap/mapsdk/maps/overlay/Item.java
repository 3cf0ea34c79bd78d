// Stand-in for the Tencent map engine's spatial index item: a value with a shape.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface Item<T, S extends TileBounds> {
    S getGeometry();
}
