// Stand-in for the Tencent map SDK's PolygonOptions: the points and style a polygon is added
// with (a new one: no points, black 1-pixel outline, no fill, visible).
package com.tencent.tencentmap.mapsdk.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * No setters here, unlike the SDK's fillColor(), strokeColor() and add(), so only the list
 * getPoints returns can change.
 */
public class PolygonOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int fillColor;
    private int strokeColor = 0xff000000;
    private float strokeWidth = 1f;
    private float zIndex;
    private boolean visible = true;

    public List<LatLng> getPoints() {
        return points;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }
}
