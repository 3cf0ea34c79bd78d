// Stand-in for the Tencent map engine's geo helpers: point conversion, the bitmap cache the
// controllers share and whether the normal (not satellite) map shows.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

public class GeoUtils {
    public static BitmapLruCache bitmapCache;
    private static volatile boolean normalMode = true;

    public static GeoPoint toGeoPoint(LatLng latLng) {
        return MapUtils.toGeoPoint(latLng);
    }

    public static LatLng toLatLng(GeoPoint point) {
        return MapUtils.toLatLng(point);
    }

    public static void setNormalMode(boolean normal) {
        normalMode = normal;
    }
}
