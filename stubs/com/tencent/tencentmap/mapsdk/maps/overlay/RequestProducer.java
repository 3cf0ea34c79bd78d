// Stand-in for the Tencent map engine's producer: asked for a number of items
// (Long.MAX_VALUE: all of them).
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface RequestProducer {
    void request(long count);
}
