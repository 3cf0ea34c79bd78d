// Stand-in for the Tencent map engine's one-argument function (a search's filter).
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface UnaryFunction<A, R> {
    R apply(A value);
}
