// Stand-in for the Tencent map engine's predicate over index shapes.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface Predicate<A, R> {
    R apply(A value);
}
