// Stand-in for the Tencent map engine's predicate over node bounds.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface BoundsPredicate<A, R> {
    R apply(A value);
}
