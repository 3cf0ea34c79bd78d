// Stand-in for the Tencent map SDK's Polyline: a line kept by its TencentMap (not rendered), or
// a handle on a line overlay of the map's overlay code, reached through its PolylineWrapper by id.
package com.tencent.tencentmap.mapsdk.maps.model;

import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.overlay.PolylineWrapper;

/**
 * Only remove is offered here, while the SDK's Polyline also has getId, setPoints and style
 * setters.
 */
public class Polyline {
    private final PolylineOptions options;
    private final TencentMap map;
    private final PolylineWrapper wrapper;
    private final String id;

    /** Made by TencentMap.addPolyline. */
    public Polyline(PolylineOptions options, TencentMap map) {
        this.options = options;
        this.map = map;
        this.wrapper = null;
        this.id = null;
    }

    /** Made by the overlay code's polyline engine. */
    public Polyline(PolylineOptions options, PolylineWrapper wrapper, String id) {
        this.options = options;
        this.map = null;
        this.wrapper = wrapper;
        this.id = id;
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        } else {
            // the wrapper's removal (it calls the engine's removePolyline)
            wrapper.showPolyline(id);
        }
    }
}
