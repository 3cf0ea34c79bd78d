// Stand-in for the Tencent map SDK's LatLng: a plain latitude/longitude pair.
package com.tencent.tencentmap.mapsdk.maps.model;

public class LatLng {
    /** Not final: callers adjust a point in place. */
    public double latitude;
    public double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LatLng(" + latitude + "," + longitude + ")";
    }
}
