// Stand-in for the Tencent map SDK's Circle: a handle on a circle overlay; its changes go to the
// overlay through the OverlayProxy that made it, by the overlay's id.
package com.tencent.tencentmap.mapsdk.maps.model;

import com.tencent.tencentmap.mapsdk.maps.overlay.OverlayProxy;

public class Circle {
    private final OverlayProxy proxy;
    private final String id;

    public Circle(CircleOptions options, OverlayProxy proxy, String id) {
        this.proxy = proxy;
        this.id = id;
    }

    public void setCenter(LatLng center) {
        proxy.setPosition(id, center);
    }

    public void setRadius(double radius) {
        proxy.setRadius(id, radius);
    }

    public void setVisible(boolean visible) {
        proxy.setVisible(id, visible);
    }

    public void remove() {
        proxy.remove(id);
    }
}
