// Stand-in for the Tencent map SDK's Marker: a point kept by its TencentMap (the map is not
// rendered); showInfoWindow shows the info window view over the MapView.
package com.tencent.tencentmap.mapsdk.maps.model;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public class Marker {
    private final MarkerOptions options;
    private final TencentMap map;
    private LatLng position;
    private boolean visible = true;

    /** Made by TencentMap.addMarker. */
    public Marker(MarkerOptions options, TencentMap map) {
        this.options = options;
        this.map = map;
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            map.hideInfoWindow(this);
        }
    }

    public String getTitle() {
        return options.getTitle();
    }

    public boolean isInfoWindowEnable() {
        return options.isInfoWindowEnable();
    }

    public void showInfoWindow() {
        if (visible) {
            map.showInfoWindow(this);
        }
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
