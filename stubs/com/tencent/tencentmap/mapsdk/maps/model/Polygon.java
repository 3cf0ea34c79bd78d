// Stand-in for the Tencent map SDK's Polygon: a handle on a polygon overlay, made with the
// options, the PolygonWrapper its changes go through and the overlay's id.
package com.tencent.tencentmap.mapsdk.maps.model;

import com.tencent.tencentmap.mapsdk.maps.overlay.PolygonWrapper;

/**
 * Has no methods here, unlike the SDK's Polygon, which offers remove(), getId() and setters.
 */
public class Polygon {
    private final PolygonOptions options;
    private final PolygonWrapper wrapper;
    private final String id;

    public Polygon(PolygonOptions options, PolygonWrapper wrapper, String id) {
        this.options = options;
        this.wrapper = wrapper;
        this.id = id;
    }
}
