// Stand-in for the Tencent map SDK's CircleOptions: the settings a circle is added with.
package com.tencent.tencentmap.mapsdk.maps.model;

public class CircleOptions {
    private LatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor = 0xff000000;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions fillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public CircleOptions strokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    /**
     * Fixed values here, with no setters; the SDK's CircleOptions returns what strokeWidth, zIndex
     * and visible set.
     */
    public float getStrokeWidth() {
        return 1f;
    }

    public float getZIndex() {
        return 0f;
    }

    public boolean isVisible() {
        return true;
    }
}
