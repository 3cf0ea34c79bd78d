// Stand-in for the Tencent map engine's tree type: a tree (or subtree) has bounds around all it
// holds.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public interface Tree {
    TileBounds getBounds();
}
