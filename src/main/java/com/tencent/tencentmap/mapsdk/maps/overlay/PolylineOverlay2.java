/*
 * Applies the engine's polyline calls to PolylineOverlay objects held by a MapView2 and passes
 * taps on them to a click listener. addPolyline builds and registers an overlay, then links it to
 * the returned Polyline so a later tap can be reported with that Polyline. Most setters look the
 * overlay up by id under the view's overlayLock and check that it is a PolylineOverlay where a
 * polyline-specific call is needed. They then change it, call refresh(), and request a render
 * outside the lock. A missing id or another kind of overlay makes such a setter return quietly,
 * with no render request.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import android.view.View;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;

import java.util.List;

public final class PolylineOverlay2 extends PolylineEngine implements MapEventFilter {

    private MapView2 mapView = null;

    /**
     * Null until set; while it is null, taps on polylines are reported as not handled.
     */
    private TencentMap.OnPolylineClickListener polylineClickListener = null;

    public PolylineOverlay2(View view) {
        mapView = (MapView2) view;
        // The filter is keyed by the PolylineOverlay class, so only the first instance created for
        // a view receives polyline events; later instances leave the existing filter in place.
        if (mapView.getEventFilter(PolylineOverlay.class) == null) {
            mapView.setEventFilter(PolylineOverlay.class, this);
        }
    }

    /**
     * 资源清理
     */
    public void release() {
        // Removes the filter for the PolylineOverlay class on this view, then drops the view so
        // later engine calls do nothing.
        mapView.removeEventFilter(PolylineOverlay.class);
        mapView = null;
    }

    @Override
    Polyline addPolyline(PolylineOptions options, PolylineWrapper polyLineWrapper) {
        Polyline line = null;
        if (mapView != null) {
            PolylineOverlay polylineOverlay = new PolylineOverlay(mapView);
            polylineOverlay.applyOptions(options);
            // refresh() runs before addOverlay so the geometry exists as soon as the view holds
            // the overlay.
            polylineOverlay.refresh();
            if (mapView.addOverlay(polylineOverlay)) {
                mapView.getMapController().requestRender();
                line = new Polyline(options, polyLineWrapper, polylineOverlay.getInstanceId());
                // Links the overlay back to its Polyline; onEvent reads this link to give the
                // listener the same object the caller got from addPolyline.
                polylineOverlay.setPolyline(line);
            }
        }
        return line;
    }

    @Override
    void removePolyline(String id) {
        if (mapView != null) {
            // The true flag is passed straight to the view's removeOverlay.
            mapView.removeOverlay(id, true);
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void setPolylineColor(String id, int color) {
        if (mapView != null) {
            synchronized (mapView.overlayLock) {
                GLOverlay overlay = mapView.getOverlay(id);
                if (null == overlay) {
                    return;
                }
                overlay.setStrokeColor(color);
                // refresh() after each change makes the overlay rebuild its drawing data; the
                // render request alone would redraw the old state.
                overlay.refresh();
            }
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void setPolylineVisible(String id, boolean visible) {

    }

    @Override
    void setPolylinePoints(String id, List<LatLng> points) {
        if (mapView != null) {
            synchronized (mapView.overlayLock) {
                GLOverlay overlay = mapView.getOverlay(id);
                if (null == overlay) {
                    return;
                }
                if (!(overlay instanceof PolylineOverlay)) {
                    return;
                }
                PolylineOverlay polylineOverlay = (PolylineOverlay) overlay;
                // Replaces the segments with ones built from the new points, and refresh then
                // rebuilds the drawing data from them.
                polylineOverlay.buildSegments(points);
                polylineOverlay.refresh();
            }
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void setPolylineDotted(String id, boolean visible) {
        if (mapView != null) {
            synchronized (mapView.overlayLock) {
                GLOverlay overlay = mapView.getOverlay(id);
                if (null == overlay) {
                    return;
                }
                overlay.setVisible(visible);
                overlay.refresh();
            }
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void setPolylineWidth(String id, float width) {
        if (mapView != null) {
            synchronized (mapView.overlayLock) {
                GLOverlay overlay = mapView.getOverlay(id);
                if (null == overlay) {
                    return;
                }
                if (!(overlay instanceof PolylineOverlay)) {
                    return;
                }
                PolylineOverlay polycylineOverlay = (PolylineOverlay) overlay;
                polycylineOverlay.setWidth(width);
                polycylineOverlay.refresh();
            }
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void setPolylineZIndex(String id, float zIndex) {
        if (mapView != null) {
            // Z order goes through the view's setter, which does its own lookup.
            mapView.setOverlayZIndex(id, zIndex);
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void clearPolylines() {
        if (mapView == null) {
            return;
        }
        // Removes every PolylineOverlay from the view, including ones added through other
        // instances.
        mapView.removeOverlays(PolylineOverlay.class);
    }

    @Override
    void setOnPolylineClickListener(TencentMap.OnPolylineClickListener clickListener) {
        // Replaces any earlier listener; passing null turns reporting off.
        polylineClickListener = clickListener;
    }

    @Override
    void setPolylineGeodesic(String id, boolean flag) {
        if (mapView != null) {
            synchronized (mapView.overlayLock) {
                GLOverlay overlay = mapView.getOverlay(id);
                if (null == overlay) {
                    return;
                }
                if (!(overlay instanceof PolylineOverlay)) {
                    return;
                }
                PolylineOverlay polycylineOverlay = (PolylineOverlay) overlay;
                polycylineOverlay.setArrow(flag);
                polycylineOverlay.refresh();
            }
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void setPolylineColorStops(String id, int[] colorStops, int[] indexOfStops) {
        if (mapView != null) {
            synchronized (mapView.overlayLock) {
                GLOverlay overlay = mapView.getOverlay(id);
                if (null == overlay) {
                    return;
                }
                if (!(overlay instanceof PolylineOverlay)) {
                    return;
                }
                PolylineOverlay polycylineOverlay = (PolylineOverlay) overlay;
                // Both arrays are passed to the overlay unchanged; the overlay decides how colors
                // map to point indices.
                polycylineOverlay.setStyleArrays(colorStops, indexOfStops);
                polycylineOverlay.refresh();
            }
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void setPolylineDash(String id, int begin, int end) {
        if (mapView != null) {
            synchronized (mapView.overlayLock) {
                GLOverlay overlay = mapView.getOverlay(id);
                if (null == overlay) {
                    return;
                }
                if (!(overlay instanceof PolylineOverlay)) {
                    return;
                }
                PolylineOverlay polycylineOverlay = (PolylineOverlay) overlay;
                polycylineOverlay.setRange(begin, end);
                polycylineOverlay.refresh();
            }
            mapView.getMapController().requestRender();
        }
    }

    @Override
    void erasePolyline(String id) {
        if (mapView != null) {
            synchronized (mapView.overlayLock) {
                GLOverlay overlay = mapView.getOverlay(id);
                if (null == overlay) {
                    return;
                }
                if (!(overlay instanceof PolylineOverlay)) {
                    return;
                }
                PolylineOverlay polycylineOverlay = (PolylineOverlay) overlay;
                // resetLayer clears the line's layer data while the overlay stays registered under
                // its id.
                polycylineOverlay.resetLayer();
                polycylineOverlay.refresh();
            }
            mapView.getMapController().requestRender();
        }
    }

    @Override
    public boolean onEvent(GLOverlay overlay, boolean click, GeoPoint point) {
        boolean isHandle = false;
        // The view calls this for overlays registered under the PolylineOverlay class, so the cast
        // holds for those events.
        PolylineOverlay polylineOverlay = (PolylineOverlay) overlay;
        if (polylineClickListener != null) {
            LatLng latLng = MapUtils.toLatLng(point);
            // The tap point is converted from GeoPoint to LatLng first, and the listener's return
            // value tells the view whether the tap was consumed.
            isHandle = polylineClickListener.onPolylineClick(polylineOverlay.getPolyline(), latLng);
        }
        return isHandle;
    }

    @Override
    void setPolylineTitle(String id, String title) {
        if (mapView != null) {
            synchronized (mapView.overlayLock) {
                GLOverlay overlay = mapView.getOverlay(id);
                if (null == overlay || !(overlay instanceof PolylineOverlay)) {
                    return;
                }
                PolylineOverlay polycylineOverlay = (PolylineOverlay) overlay;
                // The label is the only change here; the geometry is not rebuilt before the render
                // request.
                polycylineOverlay.setLabel(title);
            }
            mapView.getMapController().requestRender();
        }
    }

}
