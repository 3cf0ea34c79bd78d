// Stand-in for the Tencent map engine's tree entry: a value and its shape.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class TreeEntry<T, S extends SpatialShape> {
    final T value;
    final S shape;

    public TreeEntry(T value, S shape) {
        this.value = value;
        this.shape = shape;
    }
}
