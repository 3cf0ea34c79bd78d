// Stand-in for the Tencent map SDK's HeatDataNode: a point of a heat map and its weight.
package com.tencent.tencentmap.mapsdk.maps.model;

public class HeatDataNode {
    private final LatLng point;
    private final double value;

    public HeatDataNode(LatLng point, double value) {
        this.point = point;
        this.value = value;
    }

    public LatLng getPoint() {
        return point;
    }

    public double getValue() {
        return value;
    }
}
