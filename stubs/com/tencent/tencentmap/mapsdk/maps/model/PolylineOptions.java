// Stand-in for the Tencent map SDK's PolylineOptions: the points and style a line is added with.
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int color = 0xff000000;
    private float width = 10f;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    /**
     * These three return fixed values and have no setters, while the SDK's PolylineOptions returns
     * what zIndex() and visible() set.
     */
    public float getZIndex() {
        return 0f;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isArrow() {
        return false;
    }
}
