// Stand-in for the Tencent map SDK's HeatOverlay: a handle on a heat map overlay, made with the
// overlay, the provider that added it and its id.
package com.tencent.tencentmap.mapsdk.maps.model;

import com.tencent.tencentmap.mapsdk.maps.overlay.HeatOverlay2;
import com.tencent.tencentmap.mapsdk.maps.overlay.HeatOverlayProvider;

public class HeatOverlay {
    private final HeatOverlay2 overlay;
    private final HeatOverlayProvider provider;
    private final String id;

    public HeatOverlay(HeatOverlay2 overlay, HeatOverlayProvider provider, String id) {
        this.overlay = overlay;
        this.provider = provider;
        this.id = id;
    }
}
