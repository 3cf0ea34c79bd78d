// Stand-in for the Tencent map engine's node visitor: a walk over nodes stops once it is
// cancelled.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface NodeVisitor<T> {
    boolean isCancelled();
}
