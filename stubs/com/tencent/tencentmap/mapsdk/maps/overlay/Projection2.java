// Stand-in for the Tencent map engine's screen projection: converts between points and the map
// view's pixels through the camera in MapParam (rotation and tilt are not applied: nothing is
// rendered in 3D here).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.PointF;

public class Projection2 {
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;

    private final MapParam param;

    Projection2(MapParam param) {
        this.param = param;
    }

    public ScreenPoint toScreenLocation(GeoPoint point) {
        return param.toScreen(point);
    }

    public ScreenPoint toScreenPoint(GeoPoint point) {
        return param.toScreen(point);
    }

    public GeoPoint fromScreenLocation(ScreenPoint point) {
        return param.fromScreen(point.x, point.y);
    }

    public GeoPoint toGeoPoint(ScreenPoint point) {
        return param.fromScreen(point.x, point.y);
    }

    public GeoPoint toGeo(ScreenPoint point) {
        return param.fromScreen(point.x, point.y);
    }

    /** GL drawing coordinates: pixels from the view's centre, y upward. */
    public PointF toPointF(GeoPoint point) {
        ScreenPoint screen = param.toScreen(point);
        return new PointF((float) (screen.x - param.viewWidth / 2.0), (float) (param.viewHeight / 2.0 - screen.y));
    }

    public PointF toGLPoint(GeoPoint point) {
        return toPointF(point);
    }

    /** Ground metres one screen pixel covers at a latitude in degrees. */
    public double metersPerPixel(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE / param.getScale();
    }

    /** Screen pixels a ground distance in metres covers at the camera's centre. */
    public double toScreenDistance(double meters) {
        return meters / metersPerPixel(param.getCenter().getLatitudeE6() / 1e6);
    }
}
