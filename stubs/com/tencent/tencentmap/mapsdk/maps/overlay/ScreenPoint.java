// Stand-in for the Tencent map engine's ScreenPoint: a point in screen or world pixels; it is the
// overlay package's Point2D (x, y, equality) with the constructors and setter the engine uses.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class ScreenPoint extends Point2D {
    public ScreenPoint() {
    }

    public ScreenPoint(double x, double y) {
        set(x, y);
    }

    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
