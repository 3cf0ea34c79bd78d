// Stand-in for the Tencent map engine's point converter: a point as whole world pixels of zoom
// level 20 (the integer coordinates native lines take).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Point;

public class PointConverter {
    public static Point toPoint(GeoPoint point) {
        ScreenPoint world = MapParam.toWorld(point);
        return new Point((int) Math.round(world.x), (int) Math.round(world.y));
    }

    public static Point toPixel(GeoPoint point) {
        return toPoint(point);
    }
}
