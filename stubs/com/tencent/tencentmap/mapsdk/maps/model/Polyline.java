// Stand-in for the Tencent map SDK's Polyline: a line kept by its TencentMap (not rendered).
package com.tencent.tencentmap.mapsdk.maps.model;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;

public class Polyline {
    private final PolylineOptions options;
    private final TencentMap map;

    /** Made by TencentMap.addPolyline. */
    public Polyline(PolylineOptions options, TencentMap map) {
        this.options = options;
        this.map = map;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
