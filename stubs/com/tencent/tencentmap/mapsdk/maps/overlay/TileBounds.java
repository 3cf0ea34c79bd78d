// Stand-in for the Tencent map engine's spatial index shape: anything with a bounding box in
// world coordinates (getBoundingBox and getEnvelope both give it).
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface TileBounds {
    TileBounds getBoundingBox();

    TileBounds getEnvelope();
}
