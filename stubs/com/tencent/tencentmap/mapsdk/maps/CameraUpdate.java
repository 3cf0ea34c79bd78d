// Stand-in for the Tencent map SDK's CameraUpdate: a camera move that TencentMap applies to the
// camera it keeps (nothing is rendered or animated); the overlay code reads it as parameters.
package com.tencent.tencentmap.mapsdk.maps;

import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.overlay.CameraUpdateParams;

public class CameraUpdate {
    private static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int left, right, top, bottom;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int left, int right, int top, int bottom) {
        this.position = position;
        this.bounds = bounds;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    /**
     * The move as the overlay code's camera controller takes it: a position is a centre with a
     * zoom (type 8), bounds are fitted with four paddings (type 11).
     */
    public CameraUpdateParams getParams() {
        CameraUpdateParams params = new CameraUpdateParams();
        if (position != null) {
            params.type = 8;
            params.centerWithZoom = position.target;
            params.centerZoom = position.zoom;
        } else {
            params.type = 11;
            params.paddingBounds = bounds;
            params.paddingLeft = left;
            params.paddingRight = right;
            params.paddingTop = top;
            params.paddingBottom = bottom;
        }
        return params;
    }

    /**
     * The camera after this update, from the current one and the map's size in pixels. A bounds
     * update centres the bounds and, when the map has a size, picks the largest zoom at which
     * they fit inside the padding (256-pixel Web Mercator tiles).
     */
    CameraPosition applyTo(CameraPosition current, int width, int height) {
        if (position != null) {
            return position;
        }
        LatLng center = new LatLng((bounds.northeast.latitude + bounds.southwest.latitude) / 2,
                (bounds.northeast.longitude + bounds.southwest.longitude) / 2);
        float zoom = current.zoom;
        double dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
        double dy = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);
        int w = width - left - right, h = height - top - bottom;
        if (w > 0 && h > 0 && (dx > 0 || dy > 0)) {
            double zx = dx > 0 ? log2(w / (256 * dx)) : MAX_ZOOM;
            double zy = dy > 0 ? log2(h / (256 * dy)) : MAX_ZOOM;
            zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zx, zy)));
        }
        return new CameraPosition(center, zoom, current.skew, current.rotate);
    }

    /** Web Mercator y of a latitude, as a fraction of the world's height. */
    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
