// Stand-in for the Tencent map engine's gesture base: a GestureListener whose tilt gesture and
// reset do nothing unless a subclass says otherwise.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public abstract class GestureBase implements GestureListener {
    @Override
    public boolean onTiltStart(float x, float y) {
        return false;
    }

    @Override
    public void reset() {
    }
}
