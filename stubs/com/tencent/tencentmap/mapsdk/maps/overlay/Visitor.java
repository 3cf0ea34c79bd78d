// Stand-in for the Tencent map engine's index visitor: takes the items a walk finds until it is
// cancelled.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface Visitor<T> {
    void visit(T item);

    boolean isCancelled();
}
