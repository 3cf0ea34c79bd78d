// Stand-in for the Tencent map engine's projector: the map's Projection3 over one set of camera
// parameters and the view size of its map context (rotation and tilt are not applied).
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.graphics.Point;
import android.graphics.Rect;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.VisibleRegion;

public class MapProjector implements Projection3 {
    private final MapParam param;
    private final MapContext context;

    public MapProjector(MapParam param, MapContext context) {
        this.param = param;
        this.context = context;
    }

    private MapParam sized() {
        Rect viewport = context == null ? null : context.getViewport();
        if (viewport != null) {
            param.viewWidth = viewport.width();
            param.viewHeight = viewport.height();
        }
        return param;
    }

    public ScreenPoint toScreenLocation(GeoPoint point) {
        return sized().toScreen(point);
    }

    @Override
    public Point toScreenLocation(LatLng latLng) {
        ScreenPoint screen = toScreenLocation(MapUtils.toGeoPoint(latLng));
        return new Point((int) Math.round(screen.x), (int) Math.round(screen.y));
    }

    @Override
    public LatLng fromScreenLocation(Point point) {
        return MapUtils.toLatLng(sized().fromScreen(point.x, point.y));
    }

    @Override
    public VisibleRegion getVisibleRegion() {
        MapParam p = sized();
        LatLng nearLeft = fromScreenLocation(new Point(0, p.viewHeight));
        LatLng nearRight = fromScreenLocation(new Point(p.viewWidth, p.viewHeight));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(p.viewWidth, 0));
        LatLngBounds bounds = LatLngBounds.builder().include(nearLeft).include(nearRight).include(farLeft)
                .include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    @Override
    public double toScreenDistance(double meters) {
        return new Projection2(sized()).toScreenDistance(meters);
    }

    public static Point toScreenPoint(MapParam param, GeoPoint point) {
        ScreenPoint screen = param.toScreen(point);
        return new Point((int) Math.round(screen.x), (int) Math.round(screen.y));
    }

    /** The point in pixels of the camera's current whole zoom level (y northward). */
    public static ScreenPoint project(MapParam param, GeoPoint point) {
        ScreenPoint world = MapParam.toWorld(point);
        double levelScale = Math.pow(2, param.getZoomLevel() - MapParam.MAX_LEVEL);
        return new ScreenPoint(world.x * levelScale, world.y * levelScale);
    }

    public static ScreenPoint toWorldPoint(MapParam param, GeoPoint point) {
        return project(param, point);
    }
}
