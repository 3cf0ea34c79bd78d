// Stand-in for the Tencent map SDK's MarkerOptions: the settings a marker is added with.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private float anchorU = 0.5f, anchorV = 1f;
    private float zIndex;
    private boolean draggable;
    private boolean infoWindowEnable = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions infoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isInfoWindowEnable() {
        return infoWindowEnable;
    }

    /**
     * isVisible, getRotation and getAlpha return fixed defaults here, since there are no visible,
     * rotation or alpha setters; the SDK's MarkerOptions returns what those setters stored.
     */
    public boolean isVisible() {
        return true;
    }

    public float getRotation() {
        return 0f;
    }

    public float getAlpha() {
        return 1f;
    }
}
