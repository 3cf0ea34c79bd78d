// Stand-in for the Tencent map engine's map model: the zoom range, the traffic switch, the line
// layers added to the map and the rotation of its camera.
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MapModel {
    private final MapController controller;
    private final List<LineSpec> layers = new CopyOnWriteArrayList<LineSpec>();
    private boolean trafficEnabled;
    private boolean zoomGesturesEnabled = true;

    MapModel(MapController controller) {
        this.controller = controller;
    }

    public int getMaxZoomLevel() {
        return MapParam.MAX_LEVEL;
    }

    public int getMinZoomLevel() {
        return MapParam.MIN_LEVEL;
    }

    public float getRotation() {
        return controller.getRotation();
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void addLayer(LineSpec layer) {
        if (!layers.contains(layer)) {
            layers.add(layer);
        }
    }

    public void removeLayer(LineSpec layer) {
        layers.remove(layer);
    }

    List<LineSpec> getLayers() {
        return layers;
    }

    /** "latitude,longitude" in degrees. */
    public String formatPoint(GeoPoint point) {
        return point.getLatitudeE6() / 1e6 + "," + point.getLongitudeE6() / 1e6;
    }
}
