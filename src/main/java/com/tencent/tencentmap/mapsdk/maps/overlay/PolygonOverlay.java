/*
 * Turns the engine's polygon calls into operations on GL polygon overlays held by a MapView2.
 * Adding builds a GLPolygonOverlay from the options, registers it with the view, and returns a
 * Polygon carrying the overlay's instance id; later calls use that id to look the overlay up
 * again. Most lookups and changes run while holding the view's overlayLock, and a render is
 * requested afterwards so the change appears on screen. After release, every engine method returns
 * without effect, and addPolygon returns null.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 多边形绘制管理类
 *
 */
public class PolygonOverlay extends PolygonEngine {

    private MapView2 mapView = null;

    public PolygonOverlay(View view) {
        // The view must be a MapView2; any other View throws ClassCastException here.
        mapView = (MapView2) view;
    }

    /**
     * 资源清理
     */
    public void release() {
        mapView = null;
    }

    @Override
    Polygon addPolygon(PolygonOptions options, PolygonWrapper polygonWrapper) {
        Polygon polygon = null;
        if (mapView != null) {
            GLPolygonOverlay overlay = new GLPolygonOverlay(mapView);
            // Options are applied and update() is run before registration, so the overlay's
            // geometry is built before the view holds it.
            overlay.applyOptions(options);
            overlay.update();
            // Only when the view accepts the overlay is a render requested and a Polygon created;
            // otherwise null is returned and nothing is shown.
            if (mapView.addOverlay(overlay)) {
                mapView.getMapController().requestRender();
                polygon = new Polygon(options, polygonWrapper, overlay.getInstanceId());
            }
        }
        return polygon;
    }

    @Override
    void removePolygon(String id) {
        if (mapView != null) {
            mapView.removeOverlay(id, true);
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void setPolygonFillColor(String id, int color) {
        GLOverlay polygon;
        if (mapView != null) {
            // The lock is held across lookup and change so another thread cannot remove or alter
            // the overlay in between.
            synchronized (mapView.overlayLock) {
                polygon = mapView.getOverlay(id);
                if (null == polygon) {
                    // An unknown id returns without requesting a render.
                    return;
                }
                polygon.setFillColor(color);
            }
            // The render is requested outside the lock, after the change is complete.
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void setPolygonPoints(String id, List<LatLng> points) {
        if (mapView == null) {
            return;
        }
        synchronized (mapView.overlayLock) {
            GLOverlay overlay = mapView.getOverlay(id);
            if (null == overlay) {
                return;
            }
            // An id can name another kind of overlay; only polygon overlays take new points.
            if (!(overlay instanceof GLPolygonOverlay)) {
                return;
            }
            GLPolygonOverlay polygon = (GLPolygonOverlay) overlay;
            polygon.setPoints(toOverlayPoints(points));
            // update() after setPoints rebuilds the overlay from the new vertices before the next
            // frame.
            polygon.update();
        }
        mapView.getMapController().requestRender();
    }

    @Override
    void setPolygonStrokeColor(String id, int color) {
        GLOverlay polygon;
        if (mapView != null) {
            synchronized (mapView.overlayLock) {
                polygon = mapView.getOverlay(id);
                if (null == polygon) {
                    return;
                }
                polygon.setStrokeColor(color);
            }
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void setPolygonStrokeWidth(String id, float width) {
        if (mapView != null) {
            // Width goes through the view's own setter, with no lookup or lock here.
            mapView.setOverlayWidth(id, width);
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void setPolygonZIndex(String id, float zIndex) {
        if (mapView != null) {
            synchronized (mapView.overlayLock) {
                GLOverlay polygon = mapView.getOverlay(id);
                if (null == polygon) {
                    return;
                }
                polygon.setZIndex(zIndex);
            }
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void setPolygonVisible(String id, boolean visible) {
        if (mapView != null) {
            synchronized (mapView.overlayLock) {
                GLOverlay polygon = mapView.getOverlay(id);
                if (null == polygon) {
                    return;
                }
                polygon.setVisible(visible);
            }
            mapView.getMapController().requestRender();
        }
    }

    /**
     * Converts LatLng to GeoPoint, skipping null inputs and points that convert to null, e.g. [a,
     * null, b] gives two points. A null or empty list yields null, not an empty list.
     */
    private ArrayList<GeoPoint> toOverlayPoints(List<LatLng> points) {
        ArrayList<GeoPoint> result = null;
        if (points != null) {
            int count = points.size();
            if (count > 0) {
                result = new ArrayList<GeoPoint>();
                for (int i = 0; i < count; i++) {
                    LatLng point = points.get(i);
                    if (point != null) {
                        GeoPoint overlayPoint = MapUtils.toGeoPoint(point);
                        if (null != overlayPoint) {
                            result.add(overlayPoint);
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    void clearPolygons() {
        if (mapView == null) {
            return;
        }
        // Removes every GLPolygonOverlay from the view, whichever call created it.
        mapView.removeOverlays(GLPolygonOverlay.class);
    }
}
