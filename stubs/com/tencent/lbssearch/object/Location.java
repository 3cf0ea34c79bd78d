// Stand-in for the Tencent LBS search SDK's Location: a latitude/longitude pair.
package com.tencent.lbssearch.object;

public class Location {
    public float lat;
    public float lng;

    public Location(float lat, float lng) {
        this.lat = lat;
        this.lng = lng;
    }

    @Override
    public String toString() {
        return lat + "," + lng;
    }
}
